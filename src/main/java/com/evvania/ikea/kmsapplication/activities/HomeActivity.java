/*
 * Builds the main screen from the portal config: the colored toolbar and title, a tab pager of two
 * or three fragments, and toolbar icons that open the user, subscriptions and settings screens. On
 * a fresh start, not a restore, deep-link extras copied in by LoadingActivity open an entry, a
 * channel or a playlist. onAttachFragment keeps mHomeFragment pointing at the HomeFragment the
 * fragment manager actually attaches, so activity and permission results forwarded to it reach the
 * live instance. The user icon and subscriptions button are refreshed in onRestart.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evvania.ikea.kmsapplication.KMSApplication;
import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.HomeFragmentPagerAdapter;
import com.evvania.ikea.kmsapplication.fragments.HomeFragment;
import com.evvania.ikea.kmsapplication.fragments.InspireMeFragment;
import com.evvania.ikea.kmsapplication.fragments.SearchFragment;
import com.evvania.ikea.kmsapplication.services.EntryDataFetcher;
import com.evvania.ikea.kmsapplication.utils.MediaPicker;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSConfig;
import com.evvania.ikea.kmssdk.Models.KMSEntry;
import com.evvania.ikea.kmssdk.Models.KMSUserAccess;

import java.util.ArrayList;

/**
 * The main screen: the home, search and inspire-me tabs, the user icon, subscriptions and settings in the toolbar
 */
public class HomeActivity extends KMSActivity {

    private ImageView mUserIcon;
    private ImageView mSubscriptionButton;
    private HomeFragment mHomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Utils.setStatusBarColor(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Utils.getAppColor(this));
        setSupportActionBar(toolbar);
        // Requires the config to be loaded before this screen opens.
        getSupportActionBar().setTitle(KMS.getInstance(this).getConfig().getTitle());

        // the tabs' fragments (HomeFragment, SearchFragment, InspireMeFragment) are added to the adapter here
        HomeFragmentPagerAdapter pagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), this);
        // When fragments are restored, onAttachFragment has already set mHomeFragment during
        // super.onCreate, and reusing that instance keeps a single home fragment.
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
        }
        pagerAdapter.addFragment(mHomeFragment);
        pagerAdapter.addFragment(new SearchFragment());
        // The inspire-me tab is added only when the config does not hide it, so there are two or
        // three tabs.
        if (!KMS.getInstance(this).getConfig().isHideInspireMe()) {
            pagerAdapter.addFragment(new InspireMeFragment());
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Utils.getAppColor(this));
        // Custom tab views are set after setupWithViewPager, because that call creates the tabs
        // from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }

        mUserIcon = (ImageView) findViewById(R.id.user_icon);
        mUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MyPageActivity.class));
            }
        });
        mSubscriptionButton = (ImageView) findViewById(R.id.subscriptions_button);
        mSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MySubscriptionsActivity.class));
            }
        });
        findViewById(R.id.icon_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
            }
        });
        setUserIcon();
        setSubscriptionButton();

        // Acts on the link only on first creation, so recreating the activity does not open it
        // again.
        if (savedInstanceState == null) {
            handleDeepLink(getIntent());
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof HomeFragment) {
            mHomeFragment = (HomeFragment) fragment;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from the user's page, where the user may have signed in
        setUserIcon();
        setSubscriptionButton();
    }

    public void setUserIcon() {
        KMSUserAccess userAccess = KMS.getInstance(this).getUserAccess();
        mUserIcon.setImageResource(userAccess.isUserLoggedIn() ? R.drawable.user_icon_logged_in : R.drawable.user_icon);
    }

    public void setSubscriptionButton() {
        KMSConfig config = KMS.getInstance(this).getConfig();
        KMSUserAccess userAccess = KMS.getInstance(this).getUserAccess();
        // The subscriptions button shows only when the portal enables channel subscription and the
        // user is signed in.
        boolean showSubscriptions = config.isChannelSubscriptionEnabled() && userAccess.isUserLoggedIn();
        mSubscriptionButton.setVisibility(showSubscriptions ? View.VISIBLE : View.GONE);
    }

    private void handleDeepLink(Intent intent) {
        // an entry opens in the player (a notification names its channel too), a channel on its page, a playlist in the player
        if (!intent.getBooleanExtra("isDeepLink", false)) {
            return;
        }
        String entryId = intent.getStringExtra("entryId");
        String channelId = intent.getStringExtra("channelId");
        String playlistId = intent.getStringExtra("playlistId");
        // Only the first non-empty id is used, in the order entry, channel, playlist.
        if (!TextUtils.isEmpty(entryId)) {
            openEntry(entryId);
        } else if (!TextUtils.isEmpty(channelId)) {
            Intent channelIntent = new Intent(this, ChannelPageActivity.class);
            channelIntent.putExtra(ChannelPageActivity.PARAM_IS_DEEP_LINK, true);
            channelIntent.putExtra(ChannelPageActivity.PARAM_CHANNEL_ID, channelId);
            startActivity(channelIntent);
        } else if (!TextUtils.isEmpty(playlistId)) {
            Utils.playPlaylist((KMSApplication) getApplication(), this, playlistId);
        }
    }

    /** Fetches the entry of a deep link and opens the player on it */
    private void openEntry(String entryId) {
        // The fetcher's cache is cleared before this entry is fetched.
        EntryDataFetcher.getInstance().clearCache();
        EntryDataFetcher.getInstance().fetchData(this, entryId, new EntryDataFetcher.EntryNotifyDataInterface() {
            @Override
            public void DataLoadCompleted(KMSEntry entry) {
                ArrayList<KMSEntry> entries = new ArrayList<>();
                entries.add(entry);
                ((KMSApplication) getApplication()).setPlaylistData(entries, null, 0, "", "", false);
                playPlaylist();
            }

            @Override
            public void DataLoadFailed(boolean isAccessForbidden) {
                // The player does not open when the entry cannot be fetched; an alert is shown
                // instead.
                Utils.generateAlert(HomeActivity.this, R.string.link_is_unavailable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the user access controller first, before the codes below are
        // checked.
        KMS.getInstance(this).getUserAccessController().onActivityResult(requestCode, resultCode, data);
        // the home tab starts the media chooser, the upload screens and (its subscriptions row) the channel list
        // through this activity
        if (requestCode == HomeFragment.GET_MEDIA_INTENT) {
            MediaPicker.getMediaUriFromResult(this, resultCode, data);
        } else if (requestCode == HomeFragment.UPLOAD_MEDIA_INTENT || requestCode == 1) {
            // Requires mHomeFragment to be set, as onCreate or onAttachFragment ensure.
            mHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the home fragment.
        mHomeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
