/*
 * Failure listener for the dynamic link lookup; it only logs a warning with the exception under
 * HomeActivity's log tag.
 */
package com.selrelor.secureid.secureid;

import com.google.android.gms.tasks.OnFailureListener;
import com.selrelor.logging.Logger;

final class HomeActivity$4
        implements OnFailureListener {
    final HomeActivity homeActivity;

    HomeActivity$4(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onFailure(Exception exception) {
        Logger.w(HomeActivity.logTag, "getDynamicLink:onFailure", exception);
    }
}
