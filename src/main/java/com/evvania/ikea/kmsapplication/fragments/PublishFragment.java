/*
 * Abstract base for the publish screens. It inflates the subclass's layout from getLayoutId() into
 * mContainer and fills the shared recent heading, legend labels and no-results text from string
 * resources. Subclasses call super.onCreateView first and then look up their own views in
 * mContainer. On attach the host context is cast to OnCategoryCheckedListener and stored for
 * subclasses to notify.
 */
package com.evvania.ikea.kmsapplication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;

public abstract class PublishFragment extends Fragment {
    /**
     * Assigned in onAttach, so it is null until the fragment is attached.
     */
    protected OnCategoryCheckedListener mCategoryCheckedListener = null;

    protected TextView mLegendPublic;
    protected TextView mLegend;
    protected TextView mLegendPublicText;
    private TextView mLegendOpen;
    protected TextView mLegendOpenText;
    protected TextView mLegendRestricted;
    protected TextView mLegendRestrictedText;
    protected TextView mLegendPrivate;
    protected TextView mLegendPrivateText;
    protected TextView mLegendModerated;
    protected TextView mLegendModeratedText;
    protected TextView mLegendShared;
    protected TextView mLegendSharedText;
    protected TextView mNoResults;
    protected TextView mRecent;

    protected View mContainer;

    @Override
    public void onAttach(Context context) {
        // The host context must implement OnCategoryCheckedListener, otherwise this cast throws
        // ClassCastException during attach.
        mCategoryCheckedListener = (OnCategoryCheckedListener) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mContainer = inflater.inflate(getLayoutId(), container, false);

        // Every layout returned by getLayoutId() must contain all of these ids, because setText is
        // called on each view below without a null check.
        mRecent = (TextView) mContainer.findViewById(R.id.publish_recent);

        mLegendPublic = (TextView) mContainer.findViewById(R.id.legend_public);
        mLegend = (TextView) mContainer.findViewById(R.id.legend);
        mLegendPublicText = (TextView) mContainer.findViewById(R.id.legend_public_text);

        mLegendOpen = (TextView) mContainer.findViewById(R.id.legend_open);
        mLegendOpenText = (TextView) mContainer.findViewById(R.id.legend_open_text);

        mLegendRestricted = (TextView) mContainer.findViewById(R.id.legend_restricted);
        mLegendRestrictedText = (TextView) mContainer.findViewById(R.id.legend_restricted_text);

        mLegendPrivate = (TextView) mContainer.findViewById(R.id.legend_private);
        mLegendPrivateText = (TextView) mContainer.findViewById(R.id.legend_private_text);

        mLegendModerated = (TextView) mContainer.findViewById(R.id.legend_moderated);
        mLegendModeratedText = (TextView) mContainer.findViewById(R.id.legend_moderated_text);

        mLegendShared = (TextView) mContainer.findViewById(R.id.legend_shared_repository);
        mLegendSharedText = (TextView) mContainer.findViewById(R.id.legend_shared_repository_text);

        mNoResults = (TextView) mContainer.findViewById(R.id.no_results);

        mRecent.setText(getString(R.string.recent));

        mLegendPublic.setText(getString(R.string.legend_public));
        mLegend.setText(getString(R.string.legend));
        mLegendPublicText.setText(getString(R.string.legend_public_text));

        mLegendOpen.setText(getString(R.string.legend_open));
        mLegendOpenText.setText(getString(R.string.legend_open_text));

        mLegendRestricted.setText(getString(R.string.legend_restricted));
        mLegendRestrictedText.setText(getString(R.string.legend_restricted_text));

        mLegendPrivate.setText(getString(R.string.legend_private));
        mLegendPrivateText.setText(getString(R.string.legend_private_text));

        mLegendModerated.setText(getString(R.string.legend_moderated));
        mLegendModeratedText.setText(getString(R.string.legend_moderated_text));

        mLegendShared.setText(getString(R.string.legend_shared_repository));
        mLegendSharedText.setText(getString(R.string.legend_shared_repository_text));

        mNoResults.setText(getString(R.string.we_couldn_t_find_anything));

        return mContainer;
    }

    /**
     * Called once per onCreateView to pick the layout that subclasses populate further.
     */
    protected abstract int getLayoutId();

    /**
     * The callback carries no data, so the receiver has to query the fragment (for example
     * getSelectedChannels) to learn the current selection.
     */
    public interface OnCategoryCheckedListener {
        void onCategoryChecked();
    }
}
