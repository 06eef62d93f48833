package com.evvania.ikea.kmsapplication.adapters;

import com.evvania.ikea.kmsapplication.views.CircleLayout;
import com.evvania.ikea.kmsapplication.views.InspireMeCircularLayoutItem;

/**
 * What a {@link CircleLayout} asks of its adapter: the item view at each position round the circle. Positions go on
 * past either end of the data (the circle has no ends), so {@link #getRoundedIndex(Integer)} brings them back into it.
 */
public abstract class CircleLayoutAdapter {

    /** The circle this adapter fills; it knows the current step, i.e. which position is picked */
    protected CircleLayout parent;

    /**
     * Until this is called, parent is null.
     */
    public void setParent(CircleLayout circleLayout) {
        parent = circleLayout;
    }

    /**
     * Adds an item to the data.
     *
     * @param item The value to be added
     */
    public abstract void add(Object item);

    /**
     * Brings a position round the circle back into the range of the data.
     *
     * @param position Any position round the circle
     * @return The index of the data shown at that position
     */
    public abstract Integer getRoundedIndex(Integer position);

    /**
     * The item view shown at the given position round the circle.
     *
     * @param position The position
     * @return The item view for that position
     */
    public abstract InspireMeCircularLayoutItem get(int position);
}
