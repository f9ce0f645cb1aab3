// Stand-in for the Smaato ad SDK's user targeting settings, kept in public fields.
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
    public boolean coppa;
    public String keywordList, searchQuery;

    public void setCOPPA(boolean coppa) {
        this.coppa = coppa;
    }

    public void setKeywordList(String keywordList) {
        this.keywordList = keywordList;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
