/*
 * Android Handler that also stores a command name, given at construction and returned unchanged by
 * getCommand; it adds no message handling of its own.
 */
package com.selrelor.secureid.maclock;

import android.os.Handler;

public final class CommandHandler extends Handler {
    private String command;
    /**
     *
     * @param command - command name
     */
    public CommandHandler(String command) {
        this.command = command;
    }

    /**
     *
     * @return command name
     */
    public final String getCommand() {
        return command;
    }
}
