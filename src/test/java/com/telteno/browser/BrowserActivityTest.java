package com.telteno.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telteno.ms.reputation.WebReputationServiceTest;
import com.telteno.ms.telteno_pc.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.EngineHolder;
import app.core.ParentalControlDb;
import app.core.ReputationStandInServer;

/** The built-in safe browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void viewIntentOpensTheAddressInATab() {
        WebView page = open("http://example.test/");
        assertEquals("http://example.test/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void searchesAreSafeUnderParentalControl() {
        ParentalControlDb.getInstance().setParentalControlEnabled(true);
        WebView page = open("https://www.bing.com/search?q=x&adlt=off");
        assertEquals("https://www.bing.com/search?q=x&adlt=strict", shadowOf(page).getLastLoadedUrl());
    }

    @Test(timeout = 60000)
    public void harmfulPageIsReplacedByTheBlockPage() throws Exception {
        ReputationStandInServer server = new ReputationStandInServer();
        try {
            server.setRating("malware.test", Collections.singletonMap("safe", -80), 3600000);
            WebReputationServiceTest.startProtection(RuntimeEnvironment.getApplication(), server);
            // A browser of an earlier test may have started the engine; it starts again, bound to
            // this test's reputation service, with the next page.
            EngineHolder.getInstance().shutdown();
            final WebView page = open("http://malware.test/x");
            final WebViewClient client = shadowOf(page).getWebViewClient();

            // The web view asks for the page on its own network thread.
            FutureTask<WebResourceResponse> load = new FutureTask<WebResourceResponse>(() ->
                    client.shouldInterceptRequest(page, mainFrameRequest("http://malware.test/x")));
            new Thread(load).start();
            while (!load.isDone()) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            WebResourceResponse blockPage = load.get();
            assertNotNull(blockPage);
            String html = read(blockPage.getData());
            assertTrue(html, html.contains("http://malware.test<"));
            assertTrue(html, html.contains(page.getContext().getString(R.string.BROWSING_PROTECTION_HEADING)));
            assertTrue(server.ratedUrls.contains("http://malware.test/x"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void resendingAFormAsksFirstEachTime() {
        WebView page = open("http://shop.test/order");
        WebViewClient client = shadowOf(page).getWebViewClient();
        final List<Integer> delivered = new ArrayList<Integer>();
        Handler target = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.add(msg.what);
            }
        };

        client.onFormResubmission(page, Message.obtain(target, 1), Message.obtain(target, 2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getContext().getString(R.string.browserFrameFormResubmitMessage),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(2), delivered);

        ShadowAlertDialog.reset();
        client.onFormResubmission(page, Message.obtain(target, 1), Message.obtain(target, 2));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(2, 1), delivered);
    }

    @Test
    public void goingBackFromACertificateWarningCancelsThePage() {
        WebView page = open("https://expired.test/");
        final List<String> answers = new ArrayList<String>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };

        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler,
                new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://expired.test/"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getContext().getString(R.string.ssl_warnings_header), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("cancel"), answers);
    }

    @Test
    public void siteLoginUsesTheAccountOnThePhone() {
        WebView page = open("https://mail.example.test/");
        Account account = new Account("ann@example.test", "com.example");
        AccountManager accounts = AccountManager.get(page.getContext());
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "weblogin:service=mail", "https://mail.example.test/login?t=1");

        shadowOf(page).getWebViewClient().onReceivedLoginRequest(page, "com.example", "ann@example.test", "service=mail");
        ShadowLooper.idleMainLooper();
        assertEquals("https://mail.example.test/login?t=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void allowedPopupOpensInANewTab() {
        WebView page = open("http://shop.test/");
        final List<WebView> delivered = new ArrayList<WebView>();
        final WebView.WebViewTransport transport = page.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.add(transport.getWebView());
            }
        }, 0, transport);

        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, false, created));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getContext().getString(R.string.popup_window_attempt), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, delivered.size());
        assertNotNull(delivered.get(0));
        assertTrue(delivered.get(0) != page);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreenTabStripShowsEachTabAndATapSelectsIt() {
        WebView first = open("http://example.test/");
        Activity activity = (Activity) first.getContext();
        activity.findViewById(R.id.newtab).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertTrue(tabs.getChildAt(1).isActivated());
        tabs.getChildAt(0).performClick();
        assertTrue(tabs.getChildAt(0).isActivated());
        assertEquals(first, findWebView(activity.getWindow().getDecorView()));
    }

    private static WebView open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        Activity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return findWebView(activity.getWindow().getDecorView());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebResourceRequest mainFrameRequest(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1;) {
            out.write(chunk, 0, n);
        }
        return out.toString("UTF-8");
    }
}
