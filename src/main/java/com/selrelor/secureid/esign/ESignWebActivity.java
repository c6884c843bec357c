/*
 * Opens a screen whose only content is one fragment, created once and put into the root content
 * view, and offers that fragment each Back press before the activity handles it.
 */
package com.selrelor.secureid.esign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selrelor.passwordmanager.pluginintegration.contracts.OnBackPressedListener;

/**
 * Hosts ESignWebFragment, the e-sign web app. Back goes to the web page's history first.
 */
public class ESignWebActivity extends AppCompatActivity {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ESignWebActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After recreation the fragment manager brings back the fragment
        // it already had, and adding another would leave two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ESignWebFragment.Companion.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A fragment returning true has used up the Back press; otherwise the default behaviour
        // finishes the activity.
        if (fragment instanceof OnBackPressedListener && ((OnBackPressedListener) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
