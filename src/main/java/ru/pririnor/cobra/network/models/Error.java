/*
 * Describes a failed command with an integer code, a raw message, a user-facing message and an
 * optional causing exception. JSONNetworkCmd fills the code and user text from a server error
 * object. Command.parseResponse fills the text and the exception when parsing fails.
 */
package ru.pririnor.cobra.network.models;

import android.text.TextUtils;

import ru.pririnor.cobra.App;

public class Error {
    /**
     * The code stays 0 unless setCode is called.
     */
    private int code;
    private String message;
    private String humanReadableMessage;
    private Exception exception;

    public Error() {}

    public Error(Exception exception) {
        this.exception = exception;
    }

    public Error(String humanReadableMessage, Exception exception) {
        this.exception = exception;
        this.humanReadableMessage = humanReadableMessage;
    }

    public Error(int humanReadableMessageId, Exception exception) {
        this.exception = exception;
        // The string resource is resolved immediately through App.instance, so the application
        // instance must exist before this constructor is used.
        this.humanReadableMessage = App.instance.getString(humanReadableMessageId);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * For example, null text with an exception whose message is "timeout" returns "timeout". Null
     * text with no exception returns null.
     */
    public String getHumanReadableMessage() {
        // Falls back to the exception's message when the user-facing text is null or empty and
        // there is an exception.
        return TextUtils.isEmpty(humanReadableMessage) && exception != null ? exception.getMessage() : humanReadableMessage;
    }

    public void setHumanReadableMessage(String humanReadableMessage) {
        this.humanReadableMessage = humanReadableMessage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
