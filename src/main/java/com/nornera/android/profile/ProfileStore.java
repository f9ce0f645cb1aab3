package com.nornera.android.profile;

import android.content.Context;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.core.communication.AppIdentity;
import com.nornera.android.log.LogTags;
import com.nornera.android.private_.ConfigManager;

/**
 * Holds the context and a TTL read once, at construction, from the user applications config. Later
 * config changes are not seen. Its id (the maps key) is the app's maps registration; built from a
 * context alone, it holds the maps key and secret of the stored options.
 */
public class ProfileStore implements AppIdentity {

  private static final String logTag = LogTags.getTag(ProfileStore.class);

  private Context context;
  private long ttl;
  private String norneRaAppId;
  private String norneRaAppKey;

  public ProfileStore(Context context) {
    this.context = context;
    this.ttl = ConfigManager
        .getUserApplicationsConfig(this.context).getIntervalBetweenUploads();
    NorneRaOptions options = NorneRaOptions.getInstance(context);
    this.norneRaAppId = options.getMapsKey();
    this.norneRaAppKey = options.getMapsSecret();
  }

  public ProfileStore(Context context, String norneRaAppId, String norneRaAppKey) {
    this(context);
    this.norneRaAppId = norneRaAppId;
    this.norneRaAppKey = norneRaAppKey;
  }

  @Override
  public String getId() {
    return norneRaAppId;
  }

  /**
   * The app id sent to the backend when the app's client has none.
   */
  public String getIdentifier() {
    return norneRaAppId;
  }
}
