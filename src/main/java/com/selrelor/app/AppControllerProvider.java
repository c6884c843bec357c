package com.selrelor.app;

/**
 * Supplies the AppHooks implementation the app works with.
 */
public interface AppControllerProvider {

    /**
     * @return An instance of AppHooks
     */
    AppHooks getAppController();
}
