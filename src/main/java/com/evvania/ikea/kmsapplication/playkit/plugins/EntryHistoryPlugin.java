/*
 * Bridges PlayKit player events to a HistoryApiHelper that tracks how far the user has watched an
 * entry. onLoad keeps the player, context and message bus, builds the helper from the JSON plugin
 * config, then subscribes to six player event types that each map to one helper call. The helper
 * reads the live playback position through a callback into the player rather than a stored value.
 * A config update stops the current helper and builds a new one, and an application pause stops
 * sampling. The player decorator only delegates to the wrapped player.
 */
package com.evvania.ikea.kmsapplication.playkit.plugins;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.kaltura.playkit.MessageBus;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.PKPlugin;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerDecorator;
import com.kaltura.playkit.PlayerEvent;
import com.evvania.ikea.kmsapplication.utils.HistoryApiHelper;

import org.json.JSONObject;

/**
 * This class is responsible for calling history API periodically
 */

public class EntryHistoryPlugin extends PKPlugin {

    private static final String TAG = EntryHistoryPlugin.class.getSimpleName();
    /**
     * Player, context and message bus are all assigned in onLoad, so every other method assumes
     * onLoad has already run.
     */
    private Player player;
    private Context context;
    /**
     * Replaced by a new instance on each config update; event handlers always use whichever
     * instance is current.
     */
    private HistoryApiHelper mHistoryApiHelper;
    private MessageBus messageBus;

    /**
     * PlayKit creates plugin instances through this factory; getName supplies the name the plugin
     * is identified by.
     */
    public static final Factory factory = new Factory() {
        @Override
        public PKPlugin newInstance() {
            return new EntryHistoryPlugin();
        }

        @Override
        public String getName() {
            return "EntryHistory";
        }

        @Override
        public String getVersion() {
            return "";
        }

        // Nothing is prepared ahead of loading.
        @Override
        public void warmUp(Context context) {

        }
    };

    /**
     * Fields must be assigned before initHistoryApiHelper, because it reads this.player and
     * this.context.
     */
    @Override
    protected void onLoad(Player player, Object config, MessageBus messageBus, Context context) {
        Log.i(TAG, "Loading");
        this.player = player;
        this.context = context;
        this.messageBus = messageBus;

        initHistoryApiHelper(config);
        subscribeToPlayerEvents();
    }

    private void initHistoryApiHelper(Object config) {
        // Config must be a JSONObject: any other type throws ClassCastException, and null fails on
        // the first optString call.
        JSONObject pluginConfig = (JSONObject) config;

        // optString returns an empty string for a missing key, so absent settings reach the helper
        // as "" rather than null.
        final String userId  = pluginConfig.optString("userId");
        final String entryId = pluginConfig.optString("entryId");
        final String categoryId = pluginConfig.optString("categoryId");
        final String playerKs = pluginConfig.optString("playerKs");
        final String serviceUrl = pluginConfig.optString("serviceUrl");
        // Duration is read at load time; the player's duration is passed to the helper again on
        // TRACKS_AVAILABLE.
        long entryDuration    = this.player.getDuration();

        // Context must be an Activity or the cast throws. The listener queries the player on each
        // call, so the helper always gets the current position.
        mHistoryApiHelper = new HistoryApiHelper(userId,playerKs, entryId,categoryId,serviceUrl,entryDuration, (Activity) context, new HistoryApiHelper.PlayerPositionListener() {
            @Override
            public long getPlayerCurrentPosition() {
                return player.getCurrentPosition();
            }
        });
    }

    private void subscribeToPlayerEvents() {
        // Only the six types listed at the end are delivered; the instanceof check and default
        // branch ignore anything else.
        messageBus.listen(new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                if (event instanceof PlayerEvent) {
                    PlayerEvent playerEvent = (PlayerEvent) event;

                    switch (playerEvent.type) {

                        case STOPPED:
                            mHistoryApiHelper.stopEntrySampling();
                            break;
                        case PAUSE:
                            // The position at the moment of pausing is passed along with the
                            // pause.
                            mHistoryApiHelper.onPlayerPause(player.getCurrentPosition());
                            break;
                        case PLAY:
                            mHistoryApiHelper.onPlayerPlay();
                            break;
                        case ENDED:
                            mHistoryApiHelper.onPlayerEnded();
                            break;
                        case TRACKS_AVAILABLE:
                            // Duration is narrowed from long to int milliseconds, which holds up
                            // to 2,147,483,647 ms (about 24.8 days).
                            mHistoryApiHelper.onPlayerReady((int) player.getDuration());
                            break;
                        case SEEKED:
                            mHistoryApiHelper.onPlayerSeeked();
                            break;
                        default:
                            break;
                    }
                }
            }
        }, PlayerEvent.Type.SEEKED, PlayerEvent.Type.TRACKS_AVAILABLE, PlayerEvent.Type.ENDED, PlayerEvent.Type.PAUSE, PlayerEvent.Type.PLAY,PlayerEvent.Type.STOPPED);

    }

    @Override
    protected void onUpdateMedia(PKMediaConfig mediaConfig) {
        Log.d(TAG,"onUpdateMedia");
    }

    @Override
    protected void onUpdateConfig(Object config) {
        Log.d(TAG,"onUpdateConfig");
        // The old helper is stopped before its reference is replaced, since nothing else keeps a
        // handle to it.
        mHistoryApiHelper.stopEntrySampling();
        initHistoryApiHelper(config);
    }

    @Override
    protected void onApplicationPaused() {
        Log.d(TAG,"onApplicationPaused");
        // onApplicationResumed below does not restart sampling; only later player events reach the
        // helper again.
        mHistoryApiHelper.stopEntrySampling();

    }

    /**
     * Public hook for code holding the plugin; throws NullPointerException if called before
     * onLoad.
     */
    public void stopHistorySampling(){
        mHistoryApiHelper.stopEntrySampling();
    }

    @Override
    protected void onApplicationResumed() {
        Log.d(TAG,"onApplicationResumed");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
    }

    @Override
    protected PlayerDecorator getPlayerDecorator() {
        // Every override just calls super, so the plugin adds no behavior to player calls.
        return new PlayerDecorator() {
            @Override
            public void prepare(@NonNull PKMediaConfig mediaConfig) {
                super.prepare(mediaConfig);
            }

            @Override
            public long getDuration() {
                return super.getDuration();
            }

            @Override
            public long getCurrentPosition() {
                return super.getCurrentPosition();
            }

            @Override
            public void seekTo(long position) {
                super.seekTo(position);
            }

            @Override
            public void play() {
                super.play();
            }

            @Override
            public void pause() {
                super.pause();
            }

            @Override
            public void replay() {
                super.replay();
            }

            @Override
            public void setVolume(float volume) {
                super.setVolume(volume);
            }

            @Override
            public boolean isPlaying() {
                return super.isPlaying();
            }

            @Override
            public long getBufferedPosition() {
                return super.getBufferedPosition();
            }

            @Override
            public void changeTrack(String uniqueId) {
                super.changeTrack(uniqueId);
            }
        };
    }
}
