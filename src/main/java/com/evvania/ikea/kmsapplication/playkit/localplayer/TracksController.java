/*
 * Drives the track-selection dialog for the local player. Once a player is attached, it listens
 * for the tracks-available event, stores the reported tracks and their default indices, and
 * enables a selection button only for a type with more than one track. When the view asks to show
 * a type, that type's tracks become labelled items, shown with the last chosen position
 * preselected. Picking an item records its position under the type last opened and asks the player
 * to change to the item's unique id. The track list is filled only by that event, and the buttons
 * stay disabled until it arrives.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.player.AudioTrack;
import com.kaltura.playkit.player.PKTracks;
import com.kaltura.playkit.player.TextTrack;
import com.kaltura.playkit.player.VideoTrack;
import com.evvania.ikea.kmsapplication.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class TracksController {
    /**
     * Built once in the constructor and handed to the tracks view, so dialog requests and item
     * picks from the view are handled by this controller.
     */
    private OnTracksDialogEventListener onTracksDialogEventListener;
    // Track types: 0 = video, 1 = audio, 2 = text, -1 = none
    private int currentTrackType = -1;

    private static final String AUTO_TRACK_DESCRIPTION = "Auto";

    private TracksView tracksView;
    private BaseControlsView controlsView;
    private PKTracks tracks;
    private PlayerControlsController controlsClickListener;
    private Player player;

    /**
     * These are positions within each type's list, not unique ids. They are reset to the player's
     * default indices on every tracks-available event and passed to the view as the preselected
     * item.
     */
    private int lastVideoTrackSelection = 0;
    private int lastAudioTrackSelection = 0;
    private int lastTextTrackSelection = 0;

    /**
     * The listener is created before inflation because inflateTracksDialog hands it to the view.
     * controlsView must already contain the stub with id viewStub.
     */
    TracksController(BaseControlsView controlsView) {
        onTracksDialogEventListener = getOnTracksDialogEventListener();
        this.controlsView = controlsView;
        inflateTracksDialog();
    }

    public void setPlayer(Player player) {
        this.player = player;
        subscribeToTracksAvailableEvent();
    }

    /**
     * Drops the track list and the controls listener, then hides the dialog.
     */
    void destroyController() {
        tracks = null;
        controlsClickListener = null;
        toggleTrackSelectionDialogVisibility(false);
    }

    private void inflateTracksDialog() {
        ViewStub tracksSelectionViewStub = (ViewStub) controlsView.findViewById(R.id.viewStub);
        tracksSelectionViewStub.setLayoutResource(R.layout.tracks_selection_layout);

        RelativeLayout view = (RelativeLayout) tracksSelectionViewStub.inflate();
        tracksView = new TracksView(controlsView.getContext(), view);
        // All three buttons start disabled and are enabled in toggleSelectionButtonState only
        // after tracks arrive.
        tracksView.setSelectionButtonEnabled(0, false);
        tracksView.setSelectionButtonEnabled(1, false);
        tracksView.setSelectionButtonEnabled(2, false);
        tracksView.setOnTracksDialogEventListener(onTracksDialogEventListener);
    }

    private void subscribeToTracksAvailableEvent() {
        player.addEventListener(new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                // The cast holds because this listener is registered for TRACKS_AVAILABLE alone.
                PlayerEvent.TracksAvailable tracksAvailable = (PlayerEvent.TracksAvailable) event;
                tracks = tracksAvailable.tracksInfo;
                // Each new track set resets the remembered selections to the defaults, so a choice
                // made for earlier media is not carried into a new dialog.
                lastVideoTrackSelection = tracks.getDefaultVideoTrackIndex();
                lastAudioTrackSelection = tracks.getDefaultAudioTrackIndex();
                lastTextTrackSelection = tracks.getDefaultTextTrackIndex();
                toggleSelectionButtonState();
            }
        }, PlayerEvent.Type.TRACKS_AVAILABLE);

    }

    /**
     * Builds one item per track of the given type, in list order. An item's position therefore
     * equals the track's index and matches the stored selections. Any other type gives an empty
     * list.
     */
    private List<TrackItem> createTrackItems(int trackType) {
        List<TrackItem> trackItems = new ArrayList<>();
        switch (trackType) {
            case 0:
                List<VideoTrack> videoTracks = tracks.getVideoTracks();
                for (int i = 0; i < videoTracks.size(); i++) {
                    VideoTrack videoTrack = videoTracks.get(i);
                    // Adaptive video is labelled Auto and a fixed rendition by its bitrate, for
                    // example 2500000 bits becomes 2.50Mbit.
                    if (videoTrack.isAdaptive()) {
                        trackItems.add(new TrackItem(videoTrack.getUniqueId(), AUTO_TRACK_DESCRIPTION));
                    } else {
                        trackItems.add(new TrackItem(videoTrack.getUniqueId(), buildBitrateString(videoTrack.getBitrate())));
                    }
                }
                break;
            case 1:
                List<AudioTrack> audioTracks = tracks.getAudioTracks();
                for (int i = 0; i < audioTracks.size(); i++) {
                    AudioTrack audioTrack = audioTracks.get(i);
                    if (audioTrack.isAdaptive()) {
                        trackItems.add(new TrackItem(audioTrack.getUniqueId(), buildLanguageString(audioTrack.getLanguage())));
                    } else {
                        trackItems.add(new TrackItem(audioTrack.getUniqueId(), buildLanguageString(audioTrack.getLanguage())));
                    }
                }
                break;
            case 2:
                List<TextTrack> textTracks = tracks.getTextTracks();
                for (int i = 0; i < textTracks.size(); i++) {
                    TextTrack textTrack = textTracks.get(i);
                    if (textTrack.isAdaptive()) {
                        trackItems.add(new TrackItem(textTrack.getUniqueId(), AUTO_TRACK_DESCRIPTION));
                    } else {
                        trackItems.add(new TrackItem(textTrack.getUniqueId(), buildLanguageString(textTrack.getLanguage())));
                    }
                }
                break;

        }

        return trackItems;
    }

    public void toggleTrackSelectionDialogVisibility(boolean dialogVisibility) {
        tracksView.toggleDialogVisibility(dialogVisibility);
    }

    private OnTracksDialogEventListener getOnTracksDialogEventListener() {

        return new OnTracksDialogEventListener() {
            @Override
            public void showTracksSelectionDialog(int trackType) {
                List<TrackItem> trackItems;
                int selectedItemPositionIndex;

                switch (trackType) {
                    case 0:
                        currentTrackType = 0;
                        selectedItemPositionIndex = lastVideoTrackSelection;
                        trackItems = createTrackItems(trackType);
                        break;
                    case 1:
                        currentTrackType = 1;
                        selectedItemPositionIndex = lastAudioTrackSelection;
                        trackItems = createTrackItems(trackType);
                        break;
                    case 2:
                        currentTrackType = 2;
                        selectedItemPositionIndex = lastTextTrackSelection;
                        trackItems = createTrackItems(trackType);
                        break;

                    case -1:
                        // Type -1 is a close request: it is forwarded to the controls listener as
                        // a close event and nothing is opened.
                        controlsClickListener.onControlsEvent(new BaseControlsView.PlayerControlsEvents.ControlsEvent(BaseControlsView.PlayerControlsEvents.ControlsEvent.ButtonClickEvent.CLOSE_TRACK_SELECTION_DIALOG));
                        return;
                    default:
                        return;
                }

                // With one or zero items there is nothing to choose, so the no-track message is
                // shown instead of the dialog.
                if (trackItems.size() > 1) {
                    tracksView.showTracksSelectionDialog(currentTrackType, trackItems, selectedItemPositionIndex);
                } else {
                    showMessage(R.string.no_track_to_dispaly);
                }

            }

            @Override
            public void onTrackSelected(String trackUniqueId, int trackSelectionIndex) {
                // The index is stored under the type set when the dialog was last opened, not
                // under a type passed with the pick.
                switch (currentTrackType) {
                    case 0:
                        lastVideoTrackSelection = trackSelectionIndex;
                        break;
                    case 1:
                        lastAudioTrackSelection = trackSelectionIndex;
                        break;
                    case 2:
                        lastTextTrackSelection = trackSelectionIndex;
                        break;
                    case -1:
                        return;

                }

                // The track is changed by its unique id; the index only drives the preselection
                // next time.
                player.changeTrack(trackUniqueId);
            }
        };
    }

    private void toggleSelectionButtonState() {
        // A button is enabled only when its type has more than one track, the same threshold
        // showTracksSelectionDialog uses.
        tracksView.setSelectionButtonEnabled(0, tracks.getVideoTracks().size() > 1);
        tracksView.setSelectionButtonEnabled(1, tracks.getAudioTracks().size() > 1);
        tracksView.setSelectionButtonEnabled(2, tracks.getTextTracks().size() > 1);
    }

    /**
     * Anchors the snackbar on the play/pause icon inside the controls view; nothing is shown when
     * controlsView is null.
     */
    private void showMessage(int messageRes) {
        if (controlsView != null) {
            ImageView playPauseIcon = controlsView.findViewById(R.id.icon_play_pause);
            Snackbar.make(playPauseIcon, controlsView.getContext().getString(messageRes), Snackbar.LENGTH_LONG).show();
        }
    }

    private static String buildBitrateString(long bits) {
        // -1 gives an empty label. Otherwise bits are divided by one million and shown with two
        // decimals, for example 800000 gives 0.80Mbit.
        return bits == -1 ? "" : String.format("%.2fMbit", bits / 1000000f);
    }

    private static String buildLanguageString(String language) {
        // Maps a language code to its display name in the device's default locale, for example
        // "en" gives "English" on an English device. An empty name or the code "und" gives n/a.
        String displayLanguage = new Locale(language).getDisplayLanguage();
        return TextUtils.isEmpty(displayLanguage) || "und".equals(language) ? "n/a" : displayLanguage;
    }

    public void setControlsClickListener(PlayerControlsController controlsClickListener) {
        this.controlsClickListener = controlsClickListener;
    }

    /**
     * Callbacks handed to the tracks view. showTracksSelectionDialog handles types 0 to 2, plus -1
     * as a close request, and ignores any other value.
     */
    interface OnTracksDialogEventListener {

        void showTracksSelectionDialog(int trackType);

        void onTrackSelected(String trackUniqueId, int trackSelectionIndex);
    }
}
