/*
 * Callback through which a tapped app entry is passed on.
 */
package com.selrelor.passwordmanager.credentials;

import com.selrelor.passwordmanager.model.AppDetails;

public interface AppClickListener {
    void onAppClicked(AppDetails app);
}
