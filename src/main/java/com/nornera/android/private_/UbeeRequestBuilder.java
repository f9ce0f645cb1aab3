package com.nornera.android.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

/**
 * Builds ubee:// request URIs.
 */
public class UbeeRequestBuilder
{

  /**
   * Builds a ubee:// URI for the given path and parameters.
   *
   * @param path The path of the request.
   * @param parameters The parameters (if any).
   * @return The resulting URI string.
   */
  public static String request(@NonNull UbeePath path, @Nullable Map<String, Object> parameters)
      throws UnsupportedEncodingException, JSONException {
    return UriBuilder.build("ubee://" + path, parameters);
  }

}
