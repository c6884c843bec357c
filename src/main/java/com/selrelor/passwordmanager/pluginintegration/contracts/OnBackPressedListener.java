package com.selrelor.passwordmanager.pluginintegration.contracts;

/**
 * @ClassName: OnBackPressedListener
 */
public interface OnBackPressedListener {
    /**
     * Notifies Listener of back-press.
     * @return onBackPressed is handled or not.
     */
    boolean onBackPressed();
}
