/*
 * A WebView that puts every load under one timeout and one error path. loadUrl fetches the page
 * through ContentFetcher, and the HTML comes back on the main thread through loadDataInternal; the
 * loadData variants go straight there. A private WebViewClient, installed at construction,
 * forwards callbacks to the client given to setWebViewClient, and it passes on a page finish only
 * if the shared DelayedTask is cancelled in time. Fetch failures, missing network, WebView errors
 * and timeouts all go through reportError, which stops loading on the main thread and calls the
 * user client's onReceivedError. On Android 4.4 only, a hidden one-pixel WebView stays in the
 * window until destroy.
 */
package com.nornera.android.core.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.exception.AdvertisementRequestException;
import com.nornera.android.log.LogTags;
import com.nornera.android.private_.DelayedTask;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.private_.ContentFetcher;
import com.nornera.android.private_.ConnectionException;
import com.nornera.android.private_.RequestTimeoutException;
import com.nornera.android.private_.AuthenticationException;
import com.nornera.android.private_.NetworkUtils;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NorneRaWebView extends WebView
{
  /**
   * Client given to setWebViewClient. When null, plain callbacks are dropped and the
   * should-methods fall back to WebViewClient defaults.
   */
  protected WebViewClient userWebViewClient;

  /**
   * Cleared just before each data load and set at the first onPageFinished, so later finish
   * callbacks for the same load are ignored.
   */
  protected boolean loadFinished;

  /**
   * Timeout task shared by every load. Whether it has executed decides if loadDataInternal and
   * fetch failures still act.
   */
  protected DelayedTask timer;

  /**
   * In seconds; starts at 0, and DelayedTask schedules no zero delay, so there is no timeout until
   * setLoadTimeout is called.
   */
  private int loadTimeout;

  public static final String TAG = LogTags.getTag(NorneRaWebView.class);

  /**
   * Non-null until destroy. It only holds a hidden view on API 19.
   */
  protected HiddenWebViewHelper hiddenWebViewHelper;

  public NorneRaWebView(Context context)
  {
    super(context);
    initialize();
  }

  public NorneRaWebView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize();
  }

  public NorneRaWebView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  /**
   * Every constructor calls this. It uses super.setWebViewClient, because this class's
   * setWebViewClient only stores the user client, so the forwarding client installed here is never
   * replaced.
   */
  private void initialize()
  {
    hiddenWebViewHelper = new HiddenWebViewHelper();
    hiddenWebViewHelper.attach(getContext());

    timer = new DelayedTask();

    loadTimeout = 0;
    super.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url)
      {
        if (!loadFinished)
        {
          loadFinished = true;
          // cancelIfNotRun sits on the left of the &&, so the timer is cancelled even when no user
          // client is set. The user client hears of the finish only when that call returns true.
          if (timer.cancelIfNotRun() && userWebViewClient != null) userWebViewClient.onPageFinished(view, url);
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        // WebView's own errors take the same path as timeouts, so they also cancel the timer and
        // stop loading.
        reportError(errorCode, description, failingUrl);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        if (userWebViewClient != null) userWebViewClient.onPageStarted(view,url,favicon);
      }

      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
      {
        if (userWebViewClient != null) userWebViewClient.onReceivedClientCertRequest(view, request);
      }

      @Override
      public void onFormResubmission(WebView view, Message dontResend, Message resend)
      {
        if (userWebViewClient != null) userWebViewClient.onFormResubmission(view, dontResend, resend);
      }

      @Override
      public void onLoadResource(WebView view, String url)
      {
        if (userWebViewClient != null) userWebViewClient.onLoadResource(view, url);
      }

      @Override
      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
      {
        if (userWebViewClient != null) userWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
      }

      @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
      @Override
      public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
      {
        if (userWebViewClient != null) userWebViewClient.onReceivedLoginRequest(view, realm, account, args);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
      {
        if (userWebViewClient != null) userWebViewClient.onReceivedSslError(view, handler, error);
      }

      @Override
      public void onScaleChanged(WebView view, float oldScale, float newScale)
      {
        if (userWebViewClient != null) userWebViewClient.onScaleChanged(view, oldScale, newScale);
      }

      @Override
      public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
      {
        if (userWebViewClient != null) userWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
      }

      @Override
      public void onUnhandledKeyEvent(WebView view, KeyEvent event)
      {
        if (userWebViewClient != null) userWebViewClient.onUnhandledKeyEvent(view, event);
      }

      @Override
      public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
      {
        return (userWebViewClient != null) ? userWebViewClient.shouldOverrideKeyEvent(view, event) : super.shouldOverrideKeyEvent(view, event);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        return (userWebViewClient != null) ? userWebViewClient.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
      }

      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
      {
        return (userWebViewClient != null) ? userWebViewClient.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, request);
      }

      @TargetApi(Build.VERSION_CODES.HONEYCOMB)
      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url)
      {
        return (userWebViewClient != null) ? userWebViewClient.shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, url);
      }
    });

    // A blank chrome client, installed directly on the superclass.
    super.setWebChromeClient(new WebChromeClient() {
    });
  }

  @Override
  public void loadUrl(final String url)
  {
    this.loadUrl(url, null);
  }

  @Override
  public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders)
  {
    // The timer starts before the fetch, so the timeout covers both the network fetch and the
    // rendering.
    startLoadTimeout(url);

    // The WebView never requests url itself. The fetched HTML is loaded as data with url as its
    // base URL.
    ContentFetcher.fetchContent(getContext(), url, new ConfigCallback<String>() {
      @Override
      public void onSuccess(final String html)
      {
        // The fetch callback is posted to the main thread because WebView methods must be called
        // there.
        ThreadUtils.runOnMainThread(new Runnable() {
          @Override
          public void run()
          {
            loadDataInternal(url, html, "text/html", "UTF-8", null);
          }
        });
      }

      @Override
      public void onFailure(NorneRaException exception)
      {
        // Once the timeout has fired, a late fetch failure is dropped, because the timeout has
        // already been reported.
        if (!timer.isExecuted()) reportError(errorCodeFor(exception), exception.getMessage(), url);
      }
    });
  }

  /**
   * Maps a fetch failure to a WebViewClient error code. For example, a RequestTimeoutException
   * gives ERROR_TIMEOUT, and any exception type not listed gives ERROR_UNKNOWN.
   */
  private static int errorCodeFor(NorneRaException exception)
  {
    if (exception instanceof RequestTimeoutException) return WebViewClient.ERROR_TIMEOUT;
    if (exception instanceof AdvertisementRequestException) return WebViewClient.ERROR_BAD_URL;
    if (exception instanceof ConnectionException) return WebViewClient.ERROR_CONNECT;
    if (exception instanceof AuthenticationException) return WebViewClient.ERROR_AUTHENTICATION;
    return WebViewClient.ERROR_UNKNOWN;
  }

  @Override
  public void loadData(final String data, final String mimeType, final String encoding)
  {
    // Goes through loadDataWithBaseURL with a null base and history URL, so it gets the same
    // timeout.
    this.loadDataWithBaseURL(null, data, mimeType, encoding, null);
  }

  @Override
  public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding, final String historyUrl)
  {
    startLoadTimeout(baseUrl);
    // The timer is restarted before loading, so a timeout left over from an earlier load no longer
    // applies.
    loadDataInternal(baseUrl, data, mimeType, encoding, historyUrl);
  }

  /**
   * Shared by direct data loads and by HTML fetched in loadUrl.
   */
  private void loadDataInternal(final String baseUrl, final String data, final String mimeType, final String encoding, final String historyUrl)
  {
    if (!timer.isExecuted()) // nothing is loaded once the timeout has fired
    {
      // The network is checked even for local data. Without a network the load is reported as
      // ERROR_CONNECT and never started.
      if (!NetworkUtils.isNetworkAvailable(getContext()))
      {
        reportError(WebViewClient.ERROR_CONNECT, "Network unavailable", baseUrl);
      }
      else
      {
        loadFinished = false;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
      }
    }
  }

  public int getLoadTimeout()
  {
    return loadTimeout;
  }

  /**
   * No range check: 0 or a negative value means no timeout.
   */
  public void setLoadTimeout(int timeoutInSeconds)
  {
    // Read each time a load starts, so a change applies from the next load on.
    loadTimeout = timeoutInSeconds;
  }

  @Override
  public void setWebViewClient(WebViewClient client)
  {
    // Only stores the client. The forwarding client from initialize stays installed, and passing
    // null stops the forwarding.
    userWebViewClient = client;
  }

  /**
   * Returns false without running anything if JavaScript is disabled. true only means the script
   * was submitted.
   */
  public boolean executeJavascript(@NonNull String script)
  {
    boolean result = false;
    if (getSettings().getJavaScriptEnabled())
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      {
        // No result callback is passed, so the script's value is discarded.
        evaluateJavascript(script, null);
      }
      else super.loadUrl("javascript:" + script);
      // The fallback uses super.loadUrl, which skips this class's fetch and timeout path.
      result = true;
    }
    return result;
  }

  protected void setTimeoutTimer(@NonNull DelayedTask timer)
  {
    // Only replaces the reference. A task still pending on the old timer is not cancelled.
    this.timer = timer;
  }

  /**
   * Any pending timeout from an earlier load is cancelled first, so it cannot report against the
   * new load. With loadTimeout 10, the task fires after 10 seconds and reports "Request timeout:
   * 10 seconds" unless onPageFinished or reportError cancels it first.
   */
  private void startLoadTimeout(final String url)
  {
    if (timer.isScheduled()) timer.cancel();
    timer.reset();
    timer.schedule(new Runnable() {
      @Override
      public void run()
      {
        reportError(WebViewClient.ERROR_TIMEOUT, "Request timeout: " + getLoadTimeout() + " seconds", url);
      }
    }, getLoadTimeout(), TimeUnit.SECONDS);
  }

  /**
   * Called by the timeout task, by fetch failures, by the network check and by WebView errors. It
   * cancels the timer, then stops loading and informs the user client on the main thread.
   */
  private void reportError(final int errorCode, final String description, final String failingUrl)
  {
    timer.cancel();
    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run()
      {
        try
        {
          // Failures while stopping are swallowed, so the user client is still told of the error.
          stopLoading();
        }
        catch(Throwable th)
        {
        }

        if (userWebViewClient != null)
        {
          userWebViewClient.onReceivedError(NorneRaWebView.this, errorCode, description, failingUrl);
        }
      }
    });
  }

  @Override
  public void destroy()
  {
    // A pending load timeout would otherwise stop and report on the destroyed view.
    timer.cancel();
    //Clear HiddenWebViewHelper
    try
    {
      // The field is nulled after detaching, so a second destroy does not detach again.
      if (hiddenWebViewHelper != null)
      {
        hiddenWebViewHelper.detach();
        hiddenWebViewHelper = null;
      }
    }
    catch (Throwable th)
    {
      //Do nothing
    }
    super.destroy();
  }

  //Auxiliary class that keeps a hidden one-pixel WebView attached to the window on Android 4.4
  private static class HiddenWebViewHelper
  {
    private WebView webView;
    private WindowManager windowManager;

    /**
     * Does anything only on API 19 exactly. On other versions both fields stay null, and detach
     * does nothing. The WebView is built on the application context and loads an empty page. It is
     * added top-left at 1x1, transparent and unable to take focus or touches.
     */
    public void attach(@NonNull Context context)
    {
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
      {
        this.webView = new WebView(context.getApplicationContext());
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.windowManager.addView(this.webView, layoutParams);
      }
    }

    /**
     * isAttachedToWindow needs API 19, but webView is non-null only when attach ran on API 19.
     */
    @SuppressLint("NewApi")
    public void detach()
    {
      if (this.webView != null)
      {
        // The view is removed only if it is still attached, then destroyed.
        if (this.webView.isAttachedToWindow()) this.windowManager.removeViewImmediate(this.webView);
        this.webView.destroy();
        this.webView = null;
        this.windowManager = null;
      }
    }
  }
}
