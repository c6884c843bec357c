/*
 * Tests the e-sign web screen: a magic link from the account's server is loaded with a signed-in
 * snackbar, an unreachable server falls back to the demo page, download links go to
 * DownloadManager and the file chooser result goes back to the page. Each test starts from a new
 * device and opens the screen through open(), which launches ESignWebActivity from a plain
 * activity and returns its web view. The download and chooser tests drive the web view's listener
 * and chrome client directly instead of loading real pages.
 */
package com.selrelor.secureid.esign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.daab.secureid.R;
import com.daab.secureid.test.AccountTestHelper;
import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PushTestHelper;
import com.daab.secureid.test.ScreensTestHelper;
import com.daab.secureid.test.SetupTestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
public class ESignWebActivityTest {

    @Before
    public void newDevice() {
        // A new device per test keeps accounts and preferences from one test out of the next.
        ScreensTestHelper.newDevice();
    }

    /** Home's e-sign action: the account's organisation hands a magic link and the web view opens it. */
    @Test
    public void eSignOpensTheMagicLinkOfTheAccount() throws Exception {
        PushTestHelper push = new PushTestHelper().start();
        push.setUpAccount("9876500011", "ann@example.com");
        WebView webView = open();
        // The URL is loaded asynchronously after the magic link comes back, so the test waits for
        // any loaded URL before checking its prefix.
        PushTestHelper.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(push.server.baseUrl() + "/esign/login?token="));
        Activity screen = (Activity) webView.getContext();
        // The snackbar appears after the sign-in result, so its view is waited for by Material's
        // snackbar_text id.
        PushTestHelper.waitFor(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Signed in to eSign as ann@example.com",
                ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    /** An account whose server can't be reached: the demo page opens instead. */
    @Test
    public void unreachableServerOpensTheDemoPage() throws Exception {
        AccountTestHelper.setUp("bob@example.com", AccountTestHelper.PIN);
        // With the server stopped the magic-link request fails, which is the case that loads
        // DEMO_URL.
        SetupTestHelper.stopServer();
        WebView webView = open();
        PushTestHelper.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(ESignWebViewModel.DEMO_URL, shadowOf(webView).getLastLoadedUrl());
    }

    /** A download link on the page: the web view's download listener hands it to DownloadManager, saved as Downloads/sid-esign. */
    @Test
    public void downloadLinkIsSavedToDownloads() throws Exception {
        AccountTestHelper.setUp("bob@example.com", AccountTestHelper.PIN);
        WebView webView = open();
        String url = SetupTestHelper.server().baseUrl() + "/esign/documents/contract.pdf";
        // Calls the listener as the web view would for a 40-byte PDF sent as an attachment named
        // contract.pdf.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "SecureID test", "attachment; filename=\"contract.pdf\"", "application/pdf", 40);
        DownloadManager manager = webView.getContext().getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        // DownloadManager's part: fetch the URI with the request's headers into its destination
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // The request's headers are replayed so the server sees the same request the app built.
        for (Pair<String, String> header : request.getRequestHeaders()) connection.setRequestProperty(header.first, header.second);
        File saved = new File(request.getDestination().getPath());
        try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(saved.toPath())) {
            in.transferTo(out);
        }
        // The destination is Downloads/sid-esign, not the attachment's own name contract.pdf.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sid-esign"), saved);
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("e-sign document contract.pdf"));
    }

    /** A file input on the page: the chrome client starts the chooser and the picked file goes back to the page. */
    @Test
    public void pickedFileIsHandedToThePage() throws Exception {
        AccountTestHelper.setUp("bob@example.com", AccountTestHelper.PIN);
        WebView webView = open();
        AtomicReference<Uri[]> handed = new AtomicReference<>();
        // The callback stores whatever URIs the page is handed, so the test can read them after
        // the result is delivered.
        ValueCallback<Uri[]> callback = handed::set;
        // A true return means the chrome client took the request and will call the callback later.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new PdfChooserParams()));
        Activity screen = (Activity) webView.getContext();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri picked = Uri.fromFile(new File(screen.getCacheDir(), "id-card.pdf"));
        // Delivers a successful result with the picked file's URI as the chooser's data.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling the main looper runs the result handling that passes the URI to the callback.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(picked, handed.get()[0]);
    }

    /** What the web view hands for <input type="file" accept="application/pdf">. */
    private static class PdfChooserParams extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"application/pdf"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf");
        }
    }

    /**
     * Uses a plain activity as the caller, takes the intent ESignWebActivity.startActivity
     * started, builds the e-sign screen from it and returns its webView.
     */
    private static WebView open() throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ESignWebActivity.startActivity(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        ESignWebActivity activity = Robolectric.buildActivity(ESignWebActivity.class, next).setup().get();
        return activity.findViewById(R.id.webView);
    }
}
