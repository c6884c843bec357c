package com.selrelor.secureid.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.daab.secureid.R;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.daab.secureid.test.ScreensTestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ESignWebActivityTest {

    @Before
    public void newDevice() {
        ScreensTestHelper.newDevice();
    }

    /** Home's e-sign action: the account's organisation hands a magic link and the web view opens it. */
    @Test
    public void eSignOpensTheMagicLinkOfTheAccount() throws Exception {
        PushTestHelper push = new PushTestHelper().start();
        push.setUpAccount("9876500011", "ann@example.com");
        WebView webView = open();
        PushTestHelper.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(push.server.baseUrl() + "/esign/login?token="));
        Activity screen = (Activity) webView.getContext();
        PushTestHelper.waitFor(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Signed in to eSign as ann@example.com",
                ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    /** An account whose server can't be reached: the demo page opens instead. */
    @Test
    public void unreachableServerOpensTheDemoPage() throws Exception {
        ScreensTestHelper.addAccount("m1", "Shop", null, "bob@example.com", null);
        WebView webView = open();
        PushTestHelper.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(ESignWebViewModel.DEMO_URL, shadowOf(webView).getLastLoadedUrl());
    }

    private static WebView open() throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ESignWebActivity.startActivity(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        ESignWebActivity activity = Robolectric.buildActivity(ESignWebActivity.class, next).setup().get();
        return activity.findViewById(R.id.webView);
    }
}
