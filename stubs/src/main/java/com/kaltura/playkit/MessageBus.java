// Stand-in for the Kaltura PlayKit class MessageBus, written from this app's callers.
// Carries the player's events to the listeners of their types, on the main looper (so a listener added right after
// the call that fires an event still gets it).
package com.kaltura.playkit;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBus {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<Enum<?>, List<PKEvent.Listener>> mListeners = new HashMap<>();

    public void listen(PKEvent.Listener listener, Enum<?>... types) {
        for (Enum<?> type : types) {
            List<PKEvent.Listener> listeners = mListeners.get(type);
            if (listeners == null) {
                listeners = new ArrayList<>();
                mListeners.put(type, listeners);
            }
            listeners.add(listener);
        }
    }

    void post(final PKEvent event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<PKEvent.Listener> listeners = mListeners.get(event.eventType());
                if (listeners != null) {
                    for (PKEvent.Listener listener : new ArrayList<>(listeners)) {
                        listener.onEvent(event);
                    }
                }
            }
        });
    }

    /** Drops every listener, once the events posted so far are delivered. */
    void removeListeners() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListeners.clear();
            }
        });
    }
}
