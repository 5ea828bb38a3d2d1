/*
 * An ArrayList of commands tagged with an integer code that is fixed at construction. The varargs
 * constructor adds the commands in the order given.
 */
package ru.pririnor.cobra.network.models;

import java.util.ArrayList;
import java.util.Arrays;

public class CommandList extends ArrayList<Command> {
    private static final long serialVersionUID = -9003340384723460336L;
    private final int code;

    public CommandList(int code, Command... commands) {
        this.addAll(Arrays.asList(commands));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
