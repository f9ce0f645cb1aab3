/*
 * Turns an ad type, a caller's AdRequest, a timeout and optional location data into the JSON
 * parameter object for one ad request. toJson first has ProfileInfo write device, app and clock
 * fields. It then adds the type, the visit-tracker flag, a screen size for full-screen or
 * notification types and the location fields. Last come the request's profile, targeting and flag
 * fields. The location data and interstitial flag are set after construction and only reach the
 * JSON if set before toJson runs, and any JSONException comes out as InvalidMappingException.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.models.Category;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.Size;
import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.profile.ProfileInfo;
import com.nornera.android.profile.UserProfile;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams {

  private LocationResult extraParams;
  private int timeout;
  private TimeUnit timeUnit;
  private final AdType adType;
  private AdRequest request;
  private boolean interstitial;

  public AdRequestParams(AdType adType, @Nullable AdRequest request) {
    // Without an explicit timeout a request waits 7 seconds.
    this(adType, request, 7, TimeUnit.SECONDS);
  }

  public AdRequestParams(AdType adType, @Nullable AdRequest request, int timeout) {
    this(adType, request, timeout, TimeUnit.SECONDS);
  }

  public AdRequestParams(@NonNull AdType adType, @Nullable AdRequest request, int timeout, TimeUnit timeUnit) {
    this.adType = adType;
    this.timeout = timeout;
    this.timeUnit = timeUnit;
    // A null request becomes an empty AdRequest, so objects built through these constructors pass
    // the request != null checks in toJson and the getters.
    this.request = request == null ? new AdRequest() : request;
  }

  public JSONObject toJson(Context context) throws InvalidMappingException {
    try {
      JSONObject params = new JSONObject();

      // Device and app profile
      ProfileInfo.populate(context, params);

      // putOpt leaves the key out when the user agent is null.
      params.putOpt("ua", UserAgent.getUserAgent(context));

      // Type
      params.put("type", adType.getFunctionalAdType(context).getValue());

      if (VisitTracker.isEnabled(context)) {
        params.put("visit_tracker", true);
      }

      // Size
      if (adType.isFullScreen() || adType.isNotification()) {
        // Full-screen and notification units are sized to the whole screen in dp; other types send
        // no unit size.
        Size size = ScreenState.getScreenSizeDp(context);
        params.put("unit_width", size.getWidth());
        params.put("unit_height", size.getHeight());
      }

      // Extra params
      if (extraParams != null) {
        extraParams.toJSON(params);
      }

      // Ad request params
      if (request != null) {
        params.putOpt("req_agent", request.getRequestAgent());

        UserProfile profile = request.getUserProfile();
        // A valid profile on the request wins; otherwise the saved profile is used if valid, and
        // with neither no profile fields are written.
        if (profile != null && profile.isValid()) {
          profile.parseToJSON(params);
        } else {
          profile = UserProfile.getSavedProfile(context);
          if (profile != null && profile.isValid()) {
            profile.parseToJSON(params);
          }
        }

        // Only categories, keywords or a query count as targeting, so a request with only tags or
        // test HTML gets no locale fields.
        boolean hasTargeting = false;

        if (!SdkVersion.isEmpty(request.getCategories())) {
          JSONArray categories = new JSONArray();
          hasTargeting = true;
          for (Category category : request.getCategories()) {
            categories.put(category.getId());
          }
          params.put("categories", categories);
        }

        if (!SdkVersion.isEmpty(request.getKeywords())) {
          JSONArray keywords = new JSONArray();
          hasTargeting = true;
          for (String keyword : request.getKeywords()) {
            keywords.put(keyword);
          }
          params.put("keywords", keywords);
        }

        if (!SdkVersion.isEmpty(request.getTags())) {
          JSONArray tags = new JSONArray();
          for (String tag : request.getTags()) {
            tags.put(tag);
          }
          params.put("tags", tags);
        }

        if (!SdkVersion.isEmptyText(request.getQuery())) {
          params.put("query", request.getQuery());
          hasTargeting = true;
        }

        if (!SdkVersion.isEmptyText(request.getTestHtml())) {
          params.put("thtml", request.getTestHtml());
        }

        // Locale
        if (hasTargeting && request.getLocale() != null) {
          LocaleParams.putLocale(request.getLocale(), params);
        }

        params.put("tagged_child", request.getTaggedForChildren());

        if (request.isNativeListConfigEnabled()) {
          // Written only when enabled, so when present the value is always true.
          params.putOpt("native_list_conf", request.isNativeListConfigEnabled());
        }


        if (request.getCreativeId() != null) {
          params.putOpt("cp_id", request.getCreativeId());
          // A creative id also writes dev as false, replacing any dev value already put into
          // params by the profile merge.
          params.putOpt("dev", false);
        }

        // The interstitial flag is written only here, so setInterstitial must be called before
        // toJson.
        params.put("inters", interstitial);
      }

      return params;
    } catch (JSONException e) {
      throw new InvalidMappingException("AdRequestParam json parser has failed", e);
    }
  }

  public void setExtraParams(LocationResult extraParams) {
    this.extraParams = extraParams;
  }

  /**
   * The int timeout is widened to long; its unit comes from getTimeUnit.
   */
  public long getTimeout() {
    return timeout;
  }

  public AdType getAdType() {
    return adType;
  }

  @Nullable
  public String getRequestAgent() {
    return request != null ? request.getRequestAgent() : null;
  }

  public TimeUnit getTimeUnit() {
    return timeUnit;
  }

  @Nullable
  public String getAdUnitId() {

    return request != null ? request.getAdUnitId() : null;
  }

  public boolean hasNativeListConfig() {
    return request != null && request.isNativeListConfigEnabled();
  }

  public boolean isInterstitial() {
    return interstitial;
  }

  public void setInterstitial(boolean interstitial) {
    this.interstitial = interstitial;
  }
}
