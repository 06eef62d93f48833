// Stand-in for GravitySnapHelper (com.github.rubensousa:gravitysnaphelper, support-library flavour), written from this
// app's calls only: the served versions are built on androidx.
package com.github.rubensousa.gravitysnaphelper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a horizontal list's items by their start edge (Gravity.START) or, for any other gravity, by their centre as
 * LinearSnapHelper does; scrolls the list to a position with that item snapped.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final int mGravity;
    private RecyclerView mRecyclerView;

    public GravitySnapHelper(int gravity) {
        mGravity = gravity;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Only START gets its own snapping here; END, TOP and BOTTOM fall back to centre snapping,
        // unlike the library, which snaps those edges too.
        if (mGravity != Gravity.START) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        return new int[]{layoutManager.getDecoratedLeft(targetView) - layoutManager.getPaddingLeft(), 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (mGravity != Gravity.START) {
            return super.findSnapView(layoutManager);
        }
        // the first item whose larger part is still in view
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int width = layoutManager.getDecoratedMeasuredWidth(child);
            if (layoutManager.getDecoratedRight(child) - layoutManager.getPaddingLeft() >= width / 2) {
                return child;
            }
        }
        return null;
    }

    public boolean smoothScrollToPosition(int position) {
        return scrollTo(position, true);
    }

    public boolean scrollToPosition(int position) {
        return scrollTo(position, false);
    }

    private boolean scrollTo(int position, boolean smooth) {
        if (mRecyclerView == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (smooth) {
            mRecyclerView.smoothScrollToPosition(position);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
        return true;
    }
}
