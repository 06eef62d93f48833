// Stand-in for the Kaltura PlayKit IMA plugin class IMAConfig, written from this app's callers.
// The ads plugin's config: the ad tag to request, debug mode, the video types the ads may come in.
package com.kaltura.playkit.plugins.ima;

import java.util.List;

public class IMAConfig {

    private String mAdTagUrl;
    private boolean mDebugMode;
    private List<String> mVideoMimeTypes;

    public IMAConfig setAdTagURL(String adTagUrl) {
        mAdTagUrl = adTagUrl;
        return this;
    }

    public IMAConfig enableDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        return this;
    }

    public IMAConfig setVideoMimeTypes(List<String> videoMimeTypes) {
        mVideoMimeTypes = videoMimeTypes;
        return this;
    }
}
