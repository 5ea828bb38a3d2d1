/*
 * Closes streams and JSON readers without throwing, and reads assets, files or any stream fully
 * into a String. Each reading method funnels into readStreamToString, which closes the stream it
 * is given.
 */
package ru.pririnor.cobra.utils;

import android.util.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pririnor.cobra.App;

public class IOUtils {
    /**
     * An IOException from close is passed to L.w as its message and not rethrown; a null argument
     * still throws NullPointerException, as in the other two overloads.
     */
    public static void silentClose(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            L.w(e.getMessage());
        }
    }

    public static void silentClose(OutputStream outputStream) {
        try {
            outputStream.close();
        } catch (IOException e) {
            L.w(e.getMessage());
        }
    }

    public static void silentClose(JsonReader jsonReader) {
        try {
            jsonReader.close();
        } catch (IOException e) {
            L.w(e.getMessage());
        }
    }

    public static String readAssetsToString(String fileName) throws Exception {
        return readStreamToString(App.instance.getAssets().open(fileName));
    }

    public static String readFileToString(File file) throws Exception {
        return readStreamToString(new FileInputStream(file));
    }

    /**
     * Copies one byte per read() call until read returns -1, then decodes with the platform
     * default charset. The caller's stream is closed here and cannot be reused.
     */
    public static String readStreamToString(InputStream inputStream) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int nextByte = inputStream.read();
        while (nextByte >= 0) {
            byteArrayOutputStream.write(nextByte);
            nextByte = inputStream.read();
        }
        byteArrayOutputStream.flush();
        byte[] buffer = byteArrayOutputStream.toByteArray();
        inputStream.close();
        byteArrayOutputStream.close();
        return new String(buffer);
    }
}
