/*
 * Wires the three track buttons and the panel to an OnTracksDialogEventListener, and builds the
 * list dialog that the listener then asks for. A button click passes that button's index in
 * mSelectionButtons, while a click on the panel itself passes -1. showTracksSelectionDialog lists
 * the items in a new RecyclerView and, on OK, hands the adapter's track id and last selection back
 * to the listener.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

import java.util.List;

/**
 * The track selection panel of the controls (tracks_selection_layout): a button per track type (0 video, 1 audio,
 * 2 text) that asks the {@link TracksController} for that type's tracks, and the dialog that lists them.
 */
class TracksView {

    private final Context mContext;
    private final RelativeLayout mView;
    private final Button[] mSelectionButtons;
    private TracksController.OnTracksDialogEventListener mListener;

    TracksView(Context context, RelativeLayout view) {
        mContext = context;
        mView = view;
        mSelectionButtons = new Button[]{view.findViewById(R.id.video_tracks_button),
                view.findViewById(R.id.audio_tracks_button), view.findViewById(R.id.text_tracks_button)};
        for (int i = 0; i < mSelectionButtons.length; i++) {
            // A final copy of the loop index, since the anonymous listener can only capture
            // effectively final locals; each button thus reports its own index, e.g. the audio
            // button reports 1.
            final int trackType = i;
            mSelectionButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read at click time, so setOnTracksDialogEventListener must be
                    // called before the first click.
                    mListener.showTracksSelectionDialog(trackType);
                }
            });
        }
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.showTracksSelectionDialog(-1);
            }
        });
        // The panel starts hidden until toggleDialogVisibility(true) is called.
        toggleDialogVisibility(false);
    }

    /**
     * trackType indexes mSelectionButtons, so only 0, 1 and 2 are valid here and in
     * showTracksSelectionDialog.
     */
    void setSelectionButtonEnabled(int trackType, boolean enabled) {
        mSelectionButtons[trackType].setEnabled(enabled);
    }

    void setOnTracksDialogEventListener(TracksController.OnTracksDialogEventListener listener) {
        mListener = listener;
    }

    void toggleDialogVisibility(boolean isVisible) {
        mView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    void showTracksSelectionDialog(int trackType, List<TrackItem> trackItems, int selectedIndex) {
        // A new adapter and RecyclerView are made on each call, so the dialog shows the items and
        // selectedIndex passed now.
        final TracksAdapter adapter = new TracksAdapter(trackItems, selectedIndex, Utils.getAppColor(mContext));
        RecyclerView recyclerView = new RecyclerView(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // The dialog's title is the text of the button for this track type.
        new TracksDialog(mContext, mSelectionButtons[trackType].getText().toString(), recyclerView,
                new TracksDialog.OnDialogListener() {
                    @Override
                    public void onDialogOkCallback() {
                        // The adapter's values are read when OK is pressed, so they hold the
                        // user's choice in the dialog.
                        mListener.onTrackSelected(adapter.getTrackItemId(), adapter.getLastTrackSelection());
                    }
                }).show();
    }
}
