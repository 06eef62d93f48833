/*
 * Contract for a controller that receives a player and media config and reacts to orientation
 * changes, container taps, and application resume and pause.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.Player;

public interface PlayerControlsControllerInterface {
    void setPlayer(Player player, PKMediaConfig mediaConfig);
    void handleScreenOrientationChange(boolean isLandscape);
    void handleContainerClick();
    void onApplicationResumed();
    void onApplicationPaused();
}
