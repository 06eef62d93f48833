// Stand-in for the Kaltura PlayKit interface PKEvent, written from this app's callers.
// An event of the player or of a plugin; listeners subscribe to event types (see MessageBus).
package com.kaltura.playkit;

public interface PKEvent {

    interface Listener {
        void onEvent(PKEvent event);
    }

    Enum<?> eventType();
}
