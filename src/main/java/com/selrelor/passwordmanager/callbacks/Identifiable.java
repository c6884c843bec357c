/*
 * Gives an object a string identifier through a single getter.
 */
package com.selrelor.passwordmanager.callbacks;

public interface Identifiable {
    String getId();
}
