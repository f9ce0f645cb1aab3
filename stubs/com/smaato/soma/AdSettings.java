// Stand-in for the Smaato ad SDK's ad request settings, kept in public fields.
package com.smaato.soma;

public class AdSettings {
    public int publisherId, adspaceId;
    public AdDimension adDimension;

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(int adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }
}
