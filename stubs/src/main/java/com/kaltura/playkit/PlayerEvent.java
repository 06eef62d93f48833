// Stand-in for the Kaltura PlayKit class PlayerEvent, written from this app's callers.
// The events the player fires, one per Type.
package com.kaltura.playkit;

import com.kaltura.playkit.player.PKTracks;

public class PlayerEvent implements PKEvent {

    /**
     * PlayKit fires more types than these, such as PLAYING.
     */
    public enum Type {
        TRACKS_AVAILABLE,   // prepared: the media and its tracks are known (a TracksAvailable)
        CAN_PLAY,           // prepared and ready to play
        PLAY,
        PAUSE,
        SEEKED,
        ENDED,
        STOPPED,            // the prepared media was let go
        ERROR               // the media cannot be played (no playable source)
    }

    /** The TRACKS_AVAILABLE event: the tracks of the prepared media. */
    public static class TracksAvailable extends PlayerEvent {

        public final PKTracks tracksInfo;

        public TracksAvailable(PKTracks tracksInfo) {
            super(Type.TRACKS_AVAILABLE);
            this.tracksInfo = tracksInfo;
        }
    }

    public final Type type;

    public PlayerEvent(Type type) {
        this.type = type;
    }

    @Override
    public Enum<?> eventType() {
        return type;
    }
}
