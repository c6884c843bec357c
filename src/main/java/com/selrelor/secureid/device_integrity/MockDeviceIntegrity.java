/*
 * Lets debug builds replace the real attestation with an outcome chosen by name and stored under
 * one shared-preference key. IntegrityChecker first asks shouldCallMockDeviceIntegrityTest and,
 * when it returns true, reads the same string back and maps it to an error code.
 */
package com.selrelor.secureid.device_integrity;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AppController;
import com.selrelor.view.AppPreferences;

public class MockDeviceIntegrity {

    private static final String TAG = "b";

    private static MockDeviceIntegrity instance;

    private MockDeviceIntegrity() {}

    public static MockDeviceIntegrity getInstance() {
        if (instance == null) {
            instance = new MockDeviceIntegrity();
        }
        return instance;
    }

    /**
     * True only when AppController reports debug mode and the stored value is neither empty nor
     * "Proceed based on response". In any other mode a stored value is ignored.
     */
    public boolean shouldCallMockDeviceIntegrityTest(Context context) {
        boolean isBuildDebuggable = AppController.getInstance().isDebugModeRunning();
        String mockResponseSelected = getSelectedMockSafetyNetAPIResponse(context);
        boolean isMockSafetyNetResponseSelected = !TextUtils.isEmpty(mockResponseSelected)
                && !TextUtils.equals(mockResponseSelected, "Proceed based on response");
        boolean toReturn = isBuildDebuggable && isMockSafetyNetResponseSelected;

        Logger.d(TAG, "shouldCallMockDeviceIntegrityTest : " + toReturn);
        return toReturn;
    }

    /**
     * The value should be one of the strings IntegrityChecker switches on; any other string leads
     * to error code -1 there.
     */
    public void setSelectedMockSafetNetAPIResponse(Context context, String response) {
        AppPreferences.putSharedPreference( "sp_key_mock_safety_net_api_response", response, context);
    }

    /**
     * Returns null when nothing was ever stored; String.valueOf logs that case as "null".
     */
    public String getSelectedMockSafetyNetAPIResponse(Context context) {
        String selectedMockSafetyNetAPIResponse  = AppPreferences.getSharedPreference( "sp_key_mock_safety_net_api_response", context);
        Logger.d(TAG, "SelectedMockSafetyNetAPIResponse : " + String.valueOf(selectedMockSafetyNetAPIResponse));
        return selectedMockSafetyNetAPIResponse;
    }
}
