/*
 * Tests NorneRaWebView, which fetches an address itself and loads the body as data with that
 * address as base, reporting failures through onReceivedError. startPages serves a loopback HTTP
 * server on a free port whose status depends on the path; webView installs a client that collects
 * each error code into errors. waitForErrors polls until a number of errors have arrived or time
 * runs out, and each test compares the whole list, so both a missing error and an extra one fail
 * it.
 */
package com.nornera.android.core.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorneRaWebViewTest {

    final List<Integer> errors = new ArrayList<>();
    HttpServer pages;
    String base;

    /** A web server: page.html is a page, login.html needs a login, anything else is missing. */
    @Before public void startPages() throws IOException {
        // Port 0 binds a free port; base is built from the port actually bound.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] page = "<p>Shop</p>".getBytes("UTF-8");
                // Every path gets the same body; only the status differs: 200, 401 for the login
                // page, 404 otherwise.
                exchange.sendResponseHeaders(path.equals("/page.html") ? 200 : path.equals("/login.html") ? 401 : 404,
                        page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        pages.start();
        base = "http://127.0.0.1:" + pages.getAddress().getPort() + "/";
    }

    @After public void stopPages() {
        pages.stop(0);
    }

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
        // Ends at the deadline without failing; the caller's assertion on errors decides.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && errors.size() < count; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test public void aFetchedPageIsLoadedAsDataWithItsAddressAsBase() throws Exception {
        NorneRaWebView view = webView(5);
        view.loadUrl(base + "page.html");
        ShadowWebView.LoadDataWithBaseURL loaded = null;
        for (int i = 0; i < 250 && loaded == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            loaded = shadowOf(view).getLastLoadDataWithBaseURL();
        }
        assertEquals(base + "page.html", loaded.baseUrl);
        assertEquals("<p>Shop</p>", loaded.data);
        assertEquals("[]", errors.toString());
    }

    @Test public void aServerThatDoesNotAnswerGivesOneTimeoutError() throws Exception {
        // The connection waits in the backlog: it is never accepted, so no answer comes.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The load timeout is one second while the wait allows five, so the timeout error comes
        // from the view and not from the wait.
        webView(1).loadUrl("http://127.0.0.1:" + silent.getLocalPort() + "/ad.html");
        waitForErrors(1, 5000);
        assertEquals("[" + WebViewClient.ERROR_TIMEOUT + "]", errors.toString());
        // The fetch then fails on the reset connection; the load has already reported its error.
        silent.close();
        // A further half second passes with nothing new: after its timeout error the load reports
        // no second error.
        waitForErrors(2, 500);
        assertEquals("[" + WebViewClient.ERROR_TIMEOUT + "]", errors.toString());
    }

    @Test public void aBadAddressAClosedPortALoginAndAMissingPageGiveTheirErrors() throws Exception {
        // Binding and closing at once leaves a local port with nothing listening, which gives
        // ERROR_CONNECT.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        String[] addresses = {"not an address", "http://127.0.0.1:" + closed.getLocalPort() + "/ad.html",
                base + "login.html", base + "missing.html"};
        for (int i = 0; i < addresses.length; i++) {
            // A new view is used for each address, and waiting for i + 1 errors keeps the list in
            // address order: a malformed address and a 404 both give ERROR_BAD_URL, and a 401
            // gives ERROR_AUTHENTICATION.
            webView(0).loadUrl(addresses[i]);
            waitForErrors(i + 1, 5000);
        }
        assertEquals("[" + WebViewClient.ERROR_BAD_URL + ", " + WebViewClient.ERROR_CONNECT + ", "
                + WebViewClient.ERROR_AUTHENTICATION + ", " + WebViewClient.ERROR_BAD_URL + "]", errors.toString());
    }
}
