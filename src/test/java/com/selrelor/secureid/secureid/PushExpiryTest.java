/*
 * Checks the two ways an open approve prompt expires. Setup creates a login request, delivers its
 * push, launches the notification handler and then the prompt, and confirms the request is
 * PENDING. The request and prompt fields carry that state into each test. One test delivers the
 * host's dismissal payload as a second push. The other advances the main looper's virtual clock
 * past the prompt's time limit.
 */
package com.selrelor.secureid.secureid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.selrelor.secureid.app.pushnotifications.NotificationIntentHandlerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppTask;

import java.time.Duration;
import java.util.Collections;

/** An open approve prompt closed by the server's dismissal push, and one left unanswered for 60 s: both expire. */
@RunWith(AppTestRunner.class)
public class PushExpiryTest {
    private final PushTestHelper host = new PushTestHelper();
    private JSONObject request;
    private PinScreenLauncherActivity prompt;

    @Before
    public void setUp() throws Exception {
        host.start();
        host.setUpAccount("9876543210", "member@example.com");
        Robolectric.buildActivity(FragmentActivity.class).setup();
        request = host.request("9876543210", "login", "Sign in to the portal", null);
        PushTestHelper.deliver(request.getJSONObject("push"));
        host.launchNext(NotificationIntentHandlerActivity.class);
        prompt = host.launchNext(PinScreenLauncherActivity.class);
        assertEquals("PENDING", PushTestHelper.txnStatus(request));
    }

    @Test
    public void dismissPushClosesThePromptTask() throws Exception {
        // Android lists the prompt's own task (started with the request's category) among the app's tasks.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        // The fake task's base intent is the prompt's own intent, so the app can match this task
        // to the request when it looks through its app tasks.
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseIntent = prompt.getIntent();
        shadowOf(task).setTaskInfo(info);
        ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        // This is the only task registered with the activity manager's shadow.
        am.setAppTasks(Collections.singletonList(task));
        // The host's stored record of the request carries the dismissal push payload.
        PushTestHelper.deliver(host.get("/local/requests?request_no=" + request.getString("request_no")).getJSONObject("dismiss_push"));
        shadowOf(Looper.getMainLooper()).idle();
        // The whole task must be finished and removed, not just the activity, and the request must
        // be marked EXPIRED.
        assertTrue(shadowOf(task).isFinishedAndRemoved());
        assertEquals("EXPIRED", PushTestHelper.txnStatus(request));
    }

    @Test
    public void unansweredPromptExpiresAfterSixtySeconds() {
        // At 59 s of virtual time the request is still PENDING. One more second reaches 60 s,
        // which finishes the prompt and marks the request EXPIRED, so the timeout must lie between
        // 59 and 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("PENDING", PushTestHelper.txnStatus(request));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(prompt.isFinishing());
        assertEquals("EXPIRED", PushTestHelper.txnStatus(request));
    }
}
