package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.content.Context;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.data.RichMediaContentData;
import com.evvania.ikea.kmsapplication.data.RichMediaSourceData;
import com.evvania.ikea.kmsapplication.data.ThumbExpandedCuePointData;
import com.evvania.ikea.kmsapplication.dialogs.RichMediaBottomSheetDialog;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Joins an entry's rich media (its chapters and slides, and its other sources) to the local player: the rich-media
 * controls over the player ({@link RichMediaControlsView}) and the bottom sheet of the cue points
 * ({@link RichMediaBottomSheetDialog}). A cue point or a source the user picks goes to the listener, and the player's
 * position marks the current cue point.
 */
public class RichMediaController implements RichMediaControlsView.RichMediaControlsViewListener,
        RichMediaBottomSheetDialog.RichMediaBottomSheetListener {

    /**
     * Told what the user picked: a cue point to go to, or another source to play.
     */
    public interface RichMediaControllerListener {
        void onCuePointItemClick(@NotNull ThumbExpandedCuePointData thumbCuePoint);
        void onSwitchSourceClick(@NotNull RichMediaSourceData sourceData);
    }

    private final KMSEntry mEntry;
    private final RichMediaContentData mRichMediaContentData;
    private final RichMediaControllerListener mListener;
    private final RichMediaControlsView mControlsView;
    private RichMediaBottomSheetDialog mBottomSheetDialog;
    /**
     * The index in getCuePoints() of the current cue point, kept so a sheet made later opens on
     * it.
     */
    private int mCurrentCuePointPosition;

    public RichMediaController(Context context, KMSEntry entry, RichMediaContentData richMediaContentData,
                               RichMediaControllerListener listener) {
        mEntry = entry;
        mRichMediaContentData = richMediaContentData;
        mListener = listener;
        mControlsView = new RichMediaControlsView(context, null, 0, entry, richMediaContentData, this);
    }

    public RichMediaControlsView getControlsView() {
        return mControlsView;
    }

    /**
     * Marks the cue point the player's position (ms) is in: the last one that starts at or before it.
     */
    public void updateCurrentCuePoint(long position) {
        List<ThumbExpandedCuePointData> cuePoints = mRichMediaContentData.getCuePoints();
        int current = 0;
        // The last index whose start is at or before the position wins. With starts of 0, 10000
        // and 20000 ms, position 15000 marks index 1. With none that early, or no cue points at
        // all, index 0 is marked.
        for (int i = 0; i < cuePoints.size(); i++) {
            Integer startTime = cuePoints.get(i).getThumbCuePoint().getStartTime();
            // A cue point without a start time is never marked current.
            if (startTime != null && startTime <= position) {
                current = i;
            }
        }
        mCurrentCuePointPosition = current;
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.updateCurrentCuePoint(current);
        }
    }

    public void handlePortraitEntryFullScreen(boolean isPortrait) {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.handlePortraitEntryFullScreen(isPortrait);
        }
    }

    public void dismiss() {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
        }
    }

    @Override
    public void showRichMediaBottomSheet(boolean show) {
        mControlsView.show(show);
        if (!show) {
            // the switch-source icon, hidden while the sheet is open, is back
            mControlsView.showSwitchSourceIcon(true);
            if (mBottomSheetDialog != null) {
                mBottomSheetDialog.dismiss();
            }
            return;
        }
        // With no cue points there is nothing to list, so no sheet opens.
        if (mRichMediaContentData.getCuePoints().isEmpty()) {
            return;
        }
        // The sheet is made once, on the activity current at that moment, and reused. It opens on
        // the cue point already marked.
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new RichMediaBottomSheetDialog(KMSApplication.get().getCurrentActivity(), mEntry, 0,
                    mRichMediaContentData, this, this);
            mBottomSheetDialog.updateCurrentCuePoint(mCurrentCuePointPosition);
        }
        mBottomSheetDialog.show();
    }

    @Override
    public void switchToSource(@NotNull RichMediaSourceData clickedSource) {
        mListener.onSwitchSourceClick(clickedSource);
    }

    @Override
    public boolean showSwitchSourceIcon(boolean show) {
        mControlsView.showSwitchSourceIcon(show);
        // Returns the state it was asked for.
        return show;
    }

    @Override
    public void onMultiSourceSwitchClick(boolean isOpened) {
        // the sources list opens over the slide or video; the player's controls stay as they are
    }

    @Override
    public void onItemSelected(int position) {
        // Remembered before the listener hears, so a sheet made later opens on it. The position
        // must be a valid index into getCuePoints().
        mCurrentCuePointPosition = position;
        mListener.onCuePointItemClick(mRichMediaContentData.getCuePoints().get(position));
    }

    @Override
    public void switchToMode(ThumbExpandedCuePointData thumbExpandedCuePointData) {
        mControlsView.switchToModeForCuePoint(thumbExpandedCuePointData);
    }

    @Override
    public void updateSlideImage(@NotNull String url) {
        mControlsView.updateSlideImage(url);
    }
}
