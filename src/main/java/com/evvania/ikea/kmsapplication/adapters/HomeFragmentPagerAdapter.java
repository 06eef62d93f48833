/*
 * Supplies a ViewPager with fragments in the order given to addFragment and builds custom tab
 * views whose icon and content description come from two parallel arrays indexed by tab position.
 * Fragments must be added before the pager asks for its count. getTabView only accepts positions 0
 * to 2; a higher position throws ArrayIndexOutOfBoundsException.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evvania.ikea.kmsapplication.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final Context mContext;

    /**
     * Index i here pairs with nameResId[i] to form one tab.
     */
    private int[] imageResId = {
            R.drawable.home_icon_selector,
            R.drawable.search_icon_selector,
            R.drawable.inspire_icon_selector
    };

    private int[] nameResId = {
            R.string.home,
            R.string.search,
            R.string.inspire_me_button
    };

    public HomeFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }

    /**
     * Inflates a new view on each call with a null root; the name string is used only as the
     * icon's content description.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_tab, null);

        ImageView image = (ImageView) view.findViewById(R.id.tab_image_view);
        image.setImageResource(imageResId[position]);
        image.setContentDescription(mContext.getString(nameResId[position]));

        return view;
    }
}
