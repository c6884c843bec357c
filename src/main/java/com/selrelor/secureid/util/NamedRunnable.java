/*
 * Runnable that stores a name for subclasses; its own run does nothing.
 */
package com.selrelor.secureid.util;

public class NamedRunnable implements Runnable {
    protected String name;


    public NamedRunnable(String name) {
        this.name = name;

    }

    @Override
    public void run() {

    }
}
