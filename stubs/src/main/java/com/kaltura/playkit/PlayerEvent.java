// Stand-in for the Kaltura PlayKit class PlayerEvent, written from this app's callers.
// The events the player fires, one per Type.
package com.kaltura.playkit;

public class PlayerEvent implements PKEvent {

    public enum Type {
        TRACKS_AVAILABLE,   // prepared: the media is known
        CAN_PLAY,           // prepared and ready to play
        PLAY,
        PAUSE,
        SEEKED,
        ENDED,
        STOPPED,            // the prepared media was let go
        ERROR               // the media cannot be played (no playable source)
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
