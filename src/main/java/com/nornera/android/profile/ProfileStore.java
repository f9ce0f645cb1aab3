package com.nornera.android.profile;

import android.content.Context;

import com.nornera.android.log.LogTags;
import com.nornera.android.private_.ConfigManager;

/**
 * Holds the context and a TTL read once, at construction, from the user applications config. Later
 * config changes are not seen.
 */
public class ProfileStore {

  private static final String logTag = LogTags.getTag(ProfileStore.class);

  private Context context;
  private long ttl;

  public ProfileStore(Context context) {
    this.context = context;
    this.ttl = ConfigManager
        .getUserApplicationsConfig(this.context).getIntervalBetweenUploads();
  }
}
