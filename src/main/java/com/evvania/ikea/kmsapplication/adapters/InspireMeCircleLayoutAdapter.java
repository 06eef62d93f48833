package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;

import com.evvania.ikea.kmsapplication.views.InspireMeCircularLayoutItem;

import java.util.LinkedList;

/**
 * Circular adapter of minute values. Each value has its own item view, kept at the same index.
 */
public class InspireMeCircleLayoutAdapter extends CircleLayoutAdapter {

    private LinkedList<Integer> dataAdapter = new LinkedList<Integer>();
    private LinkedList<InspireMeCircularLayoutItem> viewAdapter = new LinkedList<>();
    private int startingIdIndex = 0;

    private boolean isStartingIdSetten = false;

    private final Context mContext;

    public InspireMeCircleLayoutAdapter(Context context) {
        mContext = context;
    }

    /**
     * The starting index can be set only once. Later calls return false and leave it unchanged.
     */
    public boolean setStartingIndex(int startingIdIndex) {
        if (!isStartingIdSetten) {
            isStartingIdSetten = true;
            this.startingIdIndex = startingIdIndex;

            return true;
        }

        return false;
    }

    /**
     * Adds an item to the Collection
     *
     * @param text The value to be added
     */
    @Override
    public void add(Object text) {
        // Non-Integer values throw ClassCastException. Both lists grow together, so their indexes
        // stay aligned.
        Integer textNumber = (Integer) text;

        dataAdapter.add(textNumber);
        viewAdapter.add(new InspireMeCircularLayoutItem(mContext));
    }

    /**
     * Get the index in the range 0 - dataAdapter.size().
     *
     * @param position The position in the list to retrieve.
     * @return The index for the given position, or -1 if it cannot be computed.
     */
    @Override
    public Integer getRoundedIndex(Integer position) {
        // Negates the position and wraps it into 0 to size-1. Example with size 5: 2 gives 3, and
        // -7 gives 2. An empty list divides by zero, which is caught and returns -1.
        try {
            return ((position * -1) % dataAdapter.size() + dataAdapter.size()) % dataAdapter.size();
        } catch (Exception e) {
            return -1;
        }
    }


    public Integer getCurrentMinutes() {
        // The step is wrapped, shifted by startingIdIndex, then wrapped again so that a negative
        // result still falls in range.
        return dataAdapter.get(getRoundedIndex(getRoundedIndex(parent.getCurrent_step()) - startingIdIndex));
    }

    public int getCurrentIndex() {
        return getRoundedIndex(getRoundedIndex(parent.getCurrent_step()) - startingIdIndex);
    }

    /**
     * Get the item at the given position.
     *
     * @param position The position
     * @return The Element for the given position
     */
    @Override
    public InspireMeCircularLayoutItem get(int position) {
        // Item views are reused per index. setIndex records the unwrapped position.
        Integer roundedIndex = getRoundedIndex(getRoundedIndex(position) - startingIdIndex);

        Integer minutesToDisplay = dataAdapter.get(roundedIndex);
        InspireMeCircularLayoutItem layout = viewAdapter.get(roundedIndex);
        layout.setMinutes(minutesToDisplay);
        layout.setIndex(position);

        return layout;
    }

    /**
     * Get the size of the circle layout adapter
     *
     * @return The size of the circle layout adapter
     */
    public int getSize() {
        return dataAdapter.size();
    }

}
