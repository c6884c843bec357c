package com.selrelor.app;

/**
 * Supplies the AppController2 implementation the app works with.
 */
public interface AppControllerProvider {

    /**
     * @return An instance of AppController2
     */
    AppController2 getAppController();
}
