/*
 * Shows tracks in a RecyclerView as radio buttons with single selection. The adapter keeps the
 * chosen index and that track's unique id, and each tap updates both and rebinds every row so only
 * the chosen one stays checked. Callers read the result through getTrackItemId and
 * getLastTrackSelection.
 */
package com.evvania.ikea.kmsapplication.playkit.localplayer;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvania.ikea.kmsapplication.R;

import java.util.List;

public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {

    private List<TrackItem> trackItems;
    private int lastTrackSelection;
    private String selectedItemUniqueId;
    private final int mAppColor;

    public TracksAdapter(List<TrackItem> trackList, int lastSelection, int appColor) {

        this.trackItems = trackList;
        this.lastTrackSelection = lastSelection;
        // lastSelection must be a valid index into trackList, since the selected id is read from
        // it right away.
        this.selectedItemUniqueId = trackList.get(lastSelection).getUniqueId();
        mAppColor = appColor;
    }

    @Override
    public TracksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.track_selection_row_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Checked state comes from lastTrackSelection rather than the button's own state, so
        // recycled rows show the right selection.
        holder.radioButton.setChecked((position == lastTrackSelection));
        holder.radioButton.setText(trackItems.get(position).getTrackDescription());
    }

    @Override
    public int getItemCount() {
        return trackItems.size();
    }

    public String getTrackItemId() {
        return selectedItemUniqueId;
    }

    public int getLastTrackSelection() {
        return lastTrackSelection;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatRadioButton radioButton;

        public ViewHolder(View itemView) {

            super(itemView);

            radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.rbTrackItem);
            radioButton.setHighlightColor(mAppColor);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    lastTrackSelection = getAdapterPosition();
                    selectedItemUniqueId = trackItems.get(lastTrackSelection).getUniqueId();
                    // Every row is rebound so the previously checked button turns off.
                    notifyItemRangeChanged(0, trackItems.size());
                }
            });
        }
    }
}
