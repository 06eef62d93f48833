// Stand-in for the Kaltura PlayKit KAVA plugin class KavaAnalyticsConfig, written from this app's callers.
// The analytics plugin's config: where to report, and the partner, player, session, app, playlist and referrer
// the reports are about.
package com.kaltura.playkit.plugins.kava;

public class KavaAnalyticsConfig {

    private String mBaseUrl;
    private int mPartnerId;
    private int mUiConfId;
    private String mKs;
    private String mApplicationVersion;
    private String mPlaylistId;
    private String mReferrer;

    public KavaAnalyticsConfig setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return this;
    }

    public KavaAnalyticsConfig setPartnerId(int partnerId) {
        mPartnerId = partnerId;
        return this;
    }

    public KavaAnalyticsConfig setUiConfId(int uiConfId) {
        mUiConfId = uiConfId;
        return this;
    }

    public KavaAnalyticsConfig setKs(String ks) {
        mKs = ks;
        return this;
    }

    public KavaAnalyticsConfig setApplicationVersion(String applicationVersion) {
        mApplicationVersion = applicationVersion;
        return this;
    }

    public KavaAnalyticsConfig setPlaylistId(String playlistId) {
        mPlaylistId = playlistId;
        return this;
    }

    public KavaAnalyticsConfig setReferrer(String referrer) {
        mReferrer = referrer;
        return this;
    }
}
