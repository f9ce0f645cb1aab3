/*
 * A WebView that runs one ad creative through a small state machine: loading, default, expanded,
 * resized, hidden. The WebViewClient set in the constructor moves loading to default on the first
 * page finish, reports load errors, and sends every navigation to handleUrl, which either opens an
 * outside app or parses a bridge command for runCommand. Expand and resize move the view into a
 * container over the activity's content, and close restores it from the saved home fields. After
 * each state or size change, updateMraid pushes state and geometry to the creative, and failed
 * commands go back to it through mraid._error.
 */
package com.nornera.android.core.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nornera.android.R;
import com.nornera.android.ads.AdError;
import com.nornera.android.models.Size;
import com.nornera.android.private_.BitmapStorage;
import com.nornera.android.private_.CalendarSupport;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.CustomClosePosition;
import com.nornera.android.private_.DimensionUtils;
import com.nornera.android.private_.ImageDownloader;
import com.nornera.android.private_.MraidCommand;
import com.nornera.android.private_.MraidFeature;
import com.nornera.android.private_.MraidScript;
import com.nornera.android.private_.MraidSupport;
import com.nornera.android.private_.Orientation;
import com.nornera.android.private_.OrientationProperties;
import com.nornera.android.private_.PlacementType;
import com.nornera.android.private_.ScreenState;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.private_.UbeePath;
import com.nornera.android.private_.UbeeRequestBuilder;
import com.nornera.android.private_.ViewportState;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one ad creative. Its links open outside the app; an MRAID creative loads with the bridge
 * script's base address, and the commands it sends as "ubee://mraid?command=..." are carried out.
 */
public class AdWebView extends NorneRaWebView
{

    /**
     * What the host of the ad hears, on the main thread.
     */
    public interface AdListener
    {

        /**
         * The creative has loaded and shows.
         */
        void onAdShown(AdWebView view);

        /**
         * Called from onReceivedError with NETWORK_ERROR and a message of the description followed
         * by the error code in parentheses, such as "... (-2)".
         */
        void onAdFailed(AdWebView view, AdError error);

        /**
         * Called by open only after startActivity succeeds, so it covers plain links, OPEN,
         * PLAY_VIDEO and calendar events.
         */
        void onAdLeftApplication(AdWebView view);

        /**
         * The ad asked to close from its default state: the host takes it away.
         */
        void onAdClosed(AdWebView view);
    }

    /**
     * These strings are sent as the creative's "state". LOADING lasts until the first page finish;
     * EXPANDED and RESIZED hold while the view sits in the container.
     */
    private static final String LOADING = "loading";
    private static final String DEFAULT = "default";
    private static final String EXPANDED = "expanded";
    private static final String RESIZED = "resized";
    private static final String HIDDEN = "hidden";

    private final PlacementType placementType;
    private final AdListener listener;
    private final ViewportState viewport;
    /**
     * Stays at its defaults until SET_ORIENTATION_PROPERTIES replaces it whole.
     */
    private OrientationProperties orientationProperties = new OrientationProperties();
    private String state = LOADING;
    /**
     * Set by loadAd; while false, updateMraid sends nothing.
     */
    private boolean mraid;
    /**
     * Each place that shows the close button reads this flag, so it also holds for a button set or
     * created later.
     */
    private boolean customClose;
    /**
     * Either the host's button or the one moveToContainer creates; cleared when close leaves the
     * container.
     */
    private View closeButton;

    /**
     * Where the view sits in its default state, while expanded or resized.
     */
    private ViewGroup home;
    /**
     * homeParams and homeOrientation are captured once, on the first move into the container, and
     * restored by close.
     */
    private ViewGroup.LayoutParams homeParams;
    private int homeOrientation;
    /**
     * Non-null exactly while expanded or resized; close uses it to choose between going home and
     * hiding.
     */
    private FrameLayout container;

    public AdWebView(Context context, PlacementType placementType, AdListener listener)
    {
        super(context);
        this.placementType = placementType;
        this.listener = listener;
        this.viewport = new ViewportState(context);
        // JavaScript must run for the bridge script and for the mraid._set and mraid._error calls.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Only the first finish changes state and notifies the host; a later page, such as
                // an expand URL, just refreshes the creative.
                boolean first = LOADING.equals(state);
                if (first) {
                    // The state must leave LOADING before updateMraid, which ignores that state,
                    // so the creative learns its state before onAdShown.
                    state = DEFAULT;
                }
                updateMraid();
                if (first) {
                    AdWebView.this.listener.onAdShown(AdWebView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                AdWebView.this.listener.onAdFailed(AdWebView.this,
                        new AdError(AdError.NETWORK_ERROR, description + " (" + errorCode + ")"));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true keeps every navigation out of this view, so no link ever loads
                // inside the ad.
                handleUrl(url);
                return true;
            }
        });
    }

    /**
     * Shows the creative's HTML.
     */
    public void loadAd(String html)
    {
        // Without the bridge script the page loads with no base address, and updateMraid never
        // talks to it.
        mraid = MraidScript.containsMraidScript(html);
        loadDataWithBaseURL(mraid ? MraidScript.getBaseUrl() : null, html, "text/html", "UTF-8", null);
    }

    /**
     * The host's close button, hidden while the ad draws its own (useCustomClose).
     */
    public void setCloseButton(View closeButton)
    {
        this.closeButton = closeButton;
        // The current flag is applied at once, so a button set after useCustomClose starts out
        // hidden.
        closeButton.setVisibility(customClose ? View.GONE : View.VISIBLE);
    }

    /**
     * A close button with the SDK's art; a click closes the ad as MRAID close does.
     */
    public Button newCloseButton()
    {
        Button button = new Button(getContext());
        button.setText("Close");
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.ilm_interstitial_ad_close_button);
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Goes through the same close as the MRAID command: in the container the ad
                // returns home, otherwise it hides and the host hears.
                close();
            }
        });
        return button;
    }

    /**
     * A bridge command runs; any other address opens outside the app.
     */
    private void handleUrl(String url)
    {
        Uri uri = Uri.parse(url);
        // Kept empty until the command is read, so a failure before that reports an empty action.
        String command = "";
        try {
            // Anything not starting with the bridge's MRAID request opens outside the app. If no
            // app handles it, open throws, and the error goes to the creative.
            if (!url.startsWith(UbeeRequestBuilder.request(UbeePath.MRAID, null))) {
                open(new Intent(Intent.ACTION_VIEW, uri));
                return;
            }
            Map<String, Object> params = new HashMap<>();
            // Each query name maps to its first value as a string.
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            // A missing command becomes the text "null", which is also the action in any error
            // report.
            command = String.valueOf(params.get("command"));
            runCommand(MraidCommand.fromName(command), params);
        } catch (Exception e) {
            // Every failure, whether bad parameters, wrong state or no app to open, reaches the
            // creative as mraid._error; the host is not told.
            fireError(e.getMessage(), command);
        }
    }

    private void runCommand(MraidCommand command, Map<String, Object> params) throws Exception
    {
        switch (command) {
            case CLOSE:
                close();
                break;
            case EXPAND:
                // Unlike the other URL commands, expand needs no url; without one the current
                // creative just fills the screen.
                expand((String) params.get("url"));
                break;
            case RESIZE:
                resize(params);
                break;
            case OPEN:
            case PLAY_VIDEO:
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(required(params, "url"))));
                break;
            case USE_CUSTOM_CLOSE:
                // Only "true" (in any case) turns custom close on; a missing value turns it off.
                customClose = Boolean.parseBoolean((String) params.get("useCustomClose"));
                if (closeButton != null) {
                    closeButton.setVisibility(customClose ? View.GONE : View.VISIBLE);
                }
                break;
            case SET_ORIENTATION_PROPERTIES:
                orientationProperties = OrientationProperties.fromMap(params);
                // The new properties only take effect now for an interstitial or an expanded ad.
                applyOrientation();
                break;
            case STORE_PICTURE:
                storePicture(required(params, "url"));
                break;
            case CREATE_CALENDAR_EVENT:
                // Malformed event text makes the JSONObject constructor throw, which handleUrl
                // reports.
                createCalendarEvent(new JSONObject(required(params, "event")));
                break;
            default:
                throw new IllegalArgumentException("Unknown command");
        }
    }

    /**
     * Throws IllegalArgumentException naming the missing parameter. Parameters parsed from the
     * query are always strings, so the cast holds.
     */
    private static String required(Map<String, Object> params, String name)
    {
        Object value = params.get(name);
        if (value == null) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return (String) value;
    }

    /**
     * Expanded or resized, the ad goes back to its default state; else it is hidden and the host
     * hears of it.
     */
    private void close()
    {
        if (container != null) {
            // The view leaves the container and the container leaves the content before the view
            // goes back to its saved parent, because a view can have only one parent.
            container.removeView(this);
            ((ViewGroup) container.getParent()).removeView(container);
            home.addView(this, homeParams);
            container = null;
            // The container's button went with it. Until a new one is set, useCustomClose touches
            // no button.
            closeButton = null;
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(homeOrientation);
            }
            // Back in DEFAULT, updateMraid records the home spot as the default position again.
            state = DEFAULT;
            updateMraid();
        } else if (!HIDDEN.equals(state)) {
            state = HIDDEN;
            updateMraid();
            listener.onAdClosed(this);
        }
    }

    private void expand(String url)
    {
        // Only an inline ad in default or resized state may expand, so an expanded ad cannot
        // expand again.
        checkInline("expand");
        // The container fills the content view with zero margins, and its close button sits top
        // right.
        moveToContainer(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0,
                Gravity.TOP | Gravity.RIGHT);
        state = EXPANDED;
        // Runs after the state becomes EXPANDED, because applyOrientation acts only in that state
        // (for inline ads).
        applyOrientation();
        if (url != null) {
            // The URL loads into this view; the next page finish refreshes the creative without
            // calling onAdShown again.
            loadUrl(url);
        }
        updateMraid();
    }

    /**
     * Moves the ad by offsetX/offsetY from its default position and gives it width x height (dp).
     */
    private void resize(Map<String, Object> params)
    {
        checkInline("resize");
        // Offsets count from the scaled default position. For a default at (10, 50), offsetX 5,
        // offsetY -20, width 300 and height 50, the dp rect is (15, 30, 315, 80), which rectDpToPx
        // turns into pixels.
        Rect from = viewport.getDefaultPositionScaled();
        // A non-numeric value makes parseInt throw NumberFormatException, which reaches
        // handleUrl's catch.
        int left = from.left + Integer.parseInt(required(params, "offsetX"));
        int top = from.top + Integer.parseInt(required(params, "offsetY"));
        Rect resized = new Rect();
        DimensionUtils.rectDpToPx(getContext(), new Rect(left, top,
                left + Integer.parseInt(required(params, "width")), top + Integer.parseInt(required(params, "height"))), resized);
        viewport.setResizePosition(resized);
        String position = (String) params.get("customClosePosition");
        // A missing position places the close button top right, and the position value is used as
        // the button's gravity in the container.
        moveToContainer(resized.width(), resized.height(), resized.left, resized.top,
                position == null ? CustomClosePosition.TOP_RIGHT.getValue()
                        : CustomClosePosition.parseOrDefault(position, CustomClosePosition.TOP_RIGHT).getValue());
        state = RESIZED;
        updateMraid();
    }

    private void checkInline(String command)
    {
        // An interstitial always fails here, as does an inline ad that is expanded, hidden or
        // still loading.
        if (placementType != PlacementType.INLINE || !(DEFAULT.equals(state) || RESIZED.equals(state))) {
            throw new IllegalStateException("Cannot " + command + " an " + placementType + " ad in state " + state);
        }
    }

    /**
     * Takes the ad out of its host into a container over the screen's content, with a close
     * button, at the given place (px).
     */
    private void moveToContainer(int width, int height, int left, int top, int closeGravity)
    {
        // The container is built only once, so a second resize, or an expand after a resize, only
        // changes its layout, and close still returns to the first parent.
        if (container == null) {
            ViewGroup content = getContent();
            home = (ViewGroup) getParent();
            homeParams = getLayoutParams();
            if (getContext() instanceof Activity) {
                homeOrientation = ((Activity) getContext()).getRequestedOrientation();
            }
            // The view must leave its host before it can be added to the container.
            home.removeView(this);
            container = new FrameLayout(getContext());
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Added last to the activity's content view, so it draws over the host's views.
            content.addView(container);
            // Replaces any host button in the field; the host's own button stays where it was.
            closeButton = newCloseButton();
            container.addView(closeButton);
        }
        // Sizes and margins are in px; expand passes MATCH_PARENT with zero margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        container.setLayoutParams(params);
        closeButton.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, closeGravity));
        closeButton.setVisibility(customClose ? View.GONE : View.VISIBLE);
    }

    private ViewGroup getContent()
    {
        // When the view is not in an activity's window, no content view is found and this throws.
        // updateMraid treats that as off screen.
        View content = getRootView().findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            throw new IllegalStateException("The ad is not on screen");
        }
        return (ViewGroup) content;
    }

    /**
     * The orientation properties hold for an interstitial and an expanded ad.
     */
    private void applyOrientation()
    {
        // Needs an Activity context, and applies only to interstitials and expanded ads; default
        // and resized inline ads leave the orientation alone.
        if (getContext() instanceof Activity && (placementType == PlacementType.INTERSTITIAL || EXPANDED.equals(state))) {
            Orientation forced = orientationProperties.forceOrientation;
            int requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            // A forced orientation wins. Otherwise, with changes not allowed, the current one is
            // locked (a landscape device gets SCREEN_ORIENTATION_LANDSCAPE); else it stays
            // unspecified.
            if (forced != null && forced != Orientation.NONE) {
                requested = forced.getValue();
            } else if (!orientationProperties.allowOrientationChange) {
                requested = ScreenState.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            ((Activity) getContext()).setRequestedOrientation(requested);
        }
    }

    private void open(Intent intent)
    {
        // NEW_TASK lets a context that is not an activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Turned into IllegalArgumentException, which handleUrl reports, and
            // onAdLeftApplication is then skipped.
            throw new IllegalArgumentException("No app opens " + intent.getData());
        }
        listener.onAdLeftApplication(this);
    }

    private boolean supports(MraidFeature feature)
    {
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        // A feature absent from the map counts as unsupported.
        return Boolean.TRUE.equals(MraidSupport.getSupportedFeatures(activity, this).get(feature));
    }

    /**
     * Downloads the picture and saves it under the external storage's pictures folder.
     */
    private void storePicture(String url)
    {
        // Checked before the toast, so an unsupported request shows nothing.
        if (!supports(MraidFeature.STORE_PICTURE)) {
            throw new IllegalStateException("Storing pictures is not supported");
        }
        toast(R.string.ilm_store_image_toast_downloading);
        ImageDownloader.download(getContext(), url, url, new ConfigCallback<Bitmap>()
        {
            @Override
            public void onSuccess(Bitmap bitmap)
            {
                // Each file is named "ad_" plus the current time in ms, with ".png".
                BitmapStorage.saveBitmap(bitmap, Environment.DIRECTORY_PICTURES, "ad_" + System.currentTimeMillis() + ".png",
                        Bitmap.CompressFormat.PNG, new BitmapStorage.SaveCallback()
                        {
                            @Override
                            public void onException(NorneRaException exception)
                            {
                                // A save failure takes the download-failure path: the failure
                                // toast and mraid._error with STORE_PICTURE as the action.
                                onFailure(exception);
                            }

                            @Override
                            public void onSaved(String path)
                            {
                                // toast posts to the main thread, so callbacks may call it from
                                // any thread.
                                toast(R.string.ilm_store_image_toast_successful);
                            }
                        });
            }

            @Override
            public void onFailure(NorneRaException error)
            {
                toast(R.string.ilm_store_image_toast_failure);
                fireError(error.getMessage(), MraidCommand.STORE_PICTURE.toString());
            }
        });
    }

    /**
     * The event's summary, description, location, and start and end (ms), into the calendar app.
     */
    private void createCalendarEvent(JSONObject event)
    {
        if (!supports(MraidFeature.CALENDAR)) {
            throw new IllegalStateException("Calendar events are not supported");
        }
        // The title falls back to the description when summary is absent, and optLong gives 0 for
        // a missing or non-numeric start or end.
        open(CalendarSupport.newInsertIntent()
                .putExtra(CalendarContract.Events.TITLE, event.optString("summary", event.optString("description")))
                .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("description"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.optLong("start"))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.optLong("end")));
    }

    private void toast(final int message)
    {
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new size changes the positions the creative was given, so they are sent again.
        updateMraid();
    }

    /**
     * Sends the MRAID creative its state, placement, sizes (dp) and supported features.
     */
    private void updateMraid()
    {
        // Non-MRAID creatives, and any creative still loading, get nothing.
        if (!mraid || LOADING.equals(state)) {
            return;
        }
        try {
            View content = getContent();
            int[] contentAt = new int[2];
            int[] at = new int[2];
            content.getLocationInWindow(contentAt);
            getLocationInWindow(at);
            // Position is relative to the content view, in px. With the content at (0, 75) in the
            // window and a 300 x 250 ad at (20, 275), current is (20, 200, 320, 450).
            Rect current = new Rect(at[0] - contentAt[0], at[1] - contentAt[1], 0, 0);
            current.right = current.left + getWidth();
            current.bottom = current.top + getHeight();
            viewport.setMaxSize(content.getWidth(), content.getHeight());
            viewport.setCurrentPosition(current);
            // The default position is recorded only in DEFAULT, so the container's position never
            // replaces the spot that resize offsets count from.
            if (DEFAULT.equals(state)) {
                viewport.setDefaultPosition(current);
            }
            JSONObject supports = new JSONObject();
            Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
            for (Map.Entry<MraidFeature, Boolean> feature : MraidSupport.getSupportedFeatures(activity, this).entrySet()) {
                supports.put(feature.getKey().toString(), feature.getValue());
            }
            JSONObject properties = new JSONObject()
                    .put("state", state)
                    .put("placementType", placementType.toString())
                    .put("viewable", isShown())
                    .put("maxSize", toJson(viewport.getScreenSize()))
                    .put("screenSize", toJson(ScreenState.getScreenSizeDp(getContext())))
                    .put("defaultPosition", toJson(viewport.getDefaultPositionScaled()))
                    .put("currentPosition", toJson(viewport.getCurrentPositionScaled()))
                    .put("supports", supports);
            // The JSON text of the object serves as a JavaScript object literal argument.
            executeJavascript("mraid._set(" + properties + ")");
        } catch (JSONException | IllegalStateException e) {
            // Off screen there is nothing to tell; the next layout sends the state.
        }
    }

    private static JSONObject toJson(Size size) throws JSONException
    {
        // The casts cut off fractions, so a width of 411.6 is sent as 411.
        return new JSONObject().put("width", (int) size.width).put("height", (int) size.height);
    }

    private static JSONObject toJson(Rect rect) throws JSONException
    {
        return new JSONObject().put("x", rect.left).put("y", rect.top).put("width", rect.width()).put("height", rect.height());
    }

    private void fireError(final String message, final String action)
    {
        // The WebView must be called on the main thread, and quote turns both strings into
        // JavaScript string literals.
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                executeJavascript("mraid._error(" + JSONObject.quote(message) + ", " + JSONObject.quote(action) + ")");
            }
        });
    }
}
