/*
 * Reports whether a back press was consumed inside the activity's fragments; true means consumed,
 * and false tells the caller to run the default back action.
 */
package com.selrelor.passwordmanager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;
import com.selrelor.passwordmanager.util.CommonUtils;

import java.util.List;

public class BackPressHandler {

    private static final String logTag = "pswd_mgr:  " + BackPressHandler.class.getSimpleName();

    public static boolean handleBackPress(AppCompatActivity activity) {
        Logger.d(logTag, "onBackPressed activity: " + activity);
        boolean onBackPressed = false;
        boolean callSuperBackPress = false;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof OnBackPressedListener) {
                // The first listener returning true ends the loop, so later fragments are neither
                // asked nor checked for the lifecycle tag.
                onBackPressed = ((OnBackPressedListener) fragment).onBackPressed();
                if (onBackPressed) {
                    break;
                }
            }

            String fragmentTag = fragment.getTag();
            if ("SupportLifecycleFragmentImpl".equals(fragmentTag)) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                callSuperBackPress = true;
            }
        }

        // With more than two fragments and nothing consumed, one back-stack entry is popped; the
        // result is false only if a SupportLifecycleFragmentImpl fragment was removed, so the
        // default back then runs too.
        if (!onBackPressed && fragments.size() > 2) {
            activity.getSupportFragmentManager().popBackStack();
            CommonUtils.hideKeyboard(activity);
            return !callSuperBackPress;
        }
        return onBackPressed;
    }
}
