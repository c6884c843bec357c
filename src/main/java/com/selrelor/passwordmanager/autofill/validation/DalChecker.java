/*
 * Contract for checking a DalRequest asynchronously, reporting either a linked flag or an
 * exception through DalCheckCallback.
 */
package com.selrelor.passwordmanager.autofill.validation;

public interface DalChecker {
    void checkValid(DalRequest dalRequest, DalCheckCallback dalCheckCallback);

    interface DalCheckCallback {
        void onDalCheckSuccess(boolean linked, DalRequest dalRequest);
        void onDalCheckFailure(Exception e, DalRequest dalRequest);
    }
}
