package com.nornera.android.core.views;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorneRaWebViewTest {

    final List<Integer> errors = new ArrayList<>();

    NorneRaWebView webView(int timeoutSeconds) {
        NorneRaWebView view = new NorneRaWebView(RuntimeEnvironment.getApplication());
        view.setLoadTimeout(timeoutSeconds);
        view.setWebViewClient(new WebViewClient() {
            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errors.add(errorCode);
            }
        });
        return view;
    }

    void waitForErrors(int count, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && errors.size() < count; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test public void aServerThatDoesNotAnswerGivesOneTimeoutError() throws Exception {
        // The connection waits in the backlog: it is never accepted, so no answer comes.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        webView(1).loadUrl("http://127.0.0.1:" + silent.getLocalPort() + "/ad.html");
        waitForErrors(1, 5000);
        assertEquals("[" + WebViewClient.ERROR_TIMEOUT + "]", errors.toString());
        // The fetch then fails on the reset connection; the load has already reported its error.
        silent.close();
        waitForErrors(2, 500);
        assertEquals("[" + WebViewClient.ERROR_TIMEOUT + "]", errors.toString());
    }

    @Test public void aBadAddressAndAClosedPortGiveTheirErrors() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        webView(0).loadUrl("not an address");
        waitForErrors(1, 5000);
        webView(0).loadUrl("http://127.0.0.1:" + closed.getLocalPort() + "/ad.html");
        waitForErrors(2, 5000);
        assertEquals("[" + WebViewClient.ERROR_BAD_URL + ", " + WebViewClient.ERROR_CONNECT + "]", errors.toString());
    }
}
