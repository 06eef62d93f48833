/*
 * Supplies fragments to a ViewPager in the order they are added, and getCount follows the list's
 * size. getTabView builds a custom tab view whose title comes from a fixed two-entry array:
 * channels at position 0 and categories at position 1.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;

import java.util.ArrayList;
import java.util.List;

public class PublishFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList ;
    private final Context mContext;

    public PublishFragmentPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mFragmentList = new ArrayList<>();
        mContext =  context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * No change notification is sent, so fragments need to be added before the pager reads the
     * count.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }
    /**
     * Tab titles by position. getTabView accepts only 0 or 1, and any other position throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] textResId = new int[]{
            R.string.channels_tab,
            R.string.category_tab
    };
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.publish_tab, null);
        TextView title = view.findViewById(R.id.tab_text_view);
        title.setText(view.getContext().getString(textResId[position]));

        return view;
    }
}
