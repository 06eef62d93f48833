// Stand-in for the Kaltura PlayKit class PKTracks, written from this app's callers.
// The tracks of the prepared media (see PlayerEvent.TracksAvailable), with the index of the one selected in each
// list.
package com.kaltura.playkit.player;

import java.util.List;

public class PKTracks {

    private final List<VideoTrack> mVideoTracks;
    private final List<AudioTrack> mAudioTracks;
    private final List<TextTrack> mTextTracks;
    private final int mDefaultVideoTrackIndex;
    private final int mDefaultAudioTrackIndex;
    private final int mDefaultTextTrackIndex;

    public PKTracks(List<VideoTrack> videoTracks, List<AudioTrack> audioTracks, List<TextTrack> textTracks,
                    int defaultVideoTrackIndex, int defaultAudioTrackIndex, int defaultTextTrackIndex) {
        mVideoTracks = videoTracks;
        mAudioTracks = audioTracks;
        mTextTracks = textTracks;
        mDefaultVideoTrackIndex = defaultVideoTrackIndex;
        mDefaultAudioTrackIndex = defaultAudioTrackIndex;
        mDefaultTextTrackIndex = defaultTextTrackIndex;
    }

    public List<VideoTrack> getVideoTracks() {
        return mVideoTracks;
    }

    public List<AudioTrack> getAudioTracks() {
        return mAudioTracks;
    }

    public List<TextTrack> getTextTracks() {
        return mTextTracks;
    }

    public int getDefaultVideoTrackIndex() {
        return mDefaultVideoTrackIndex;
    }

    public int getDefaultAudioTrackIndex() {
        return mDefaultAudioTrackIndex;
    }

    public int getDefaultTextTrackIndex() {
        return mDefaultTextTrackIndex;
    }
}
