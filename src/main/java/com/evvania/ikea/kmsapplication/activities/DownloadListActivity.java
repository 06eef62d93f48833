/*
 * Shows the saved downloads as a vertical list under a toolbar with a back arrow. onCreate builds
 * the toolbar and the RecyclerView once. onResume re-reads the list from the DownloadListHolder
 * singleton and attaches a fresh DownloadListAdapter, so coming back to this screen shows
 * downloads added or removed elsewhere.
 */
package com.evvania.ikea.kmsapplication.activities;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.adapters.DownloadListAdapter;
import com.evvania.ikea.kmsapplication.data.DownloadListHolder;
import com.evvania.ikea.kmsapplication.utils.Utils;
import com.evvania.ikea.kmssdk.Models.KMSEntry;

import java.util.ArrayList;

public class DownloadListActivity extends KMSActivity {

    private Toolbar mToolbar;

    private RecyclerView mRecyclerView;

    private DownloadListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private ArrayList<KMSEntry> mEntryList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_entry_list);

        //Set App Color
        Utils.setStatusBarColor(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Initialize and associate back button to the Toolbar
        mToolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.back_icon, null));
        mToolbar.setTitle(getString(R.string.my_downloads));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation arrow acts exactly like the system back key.
                onBackPressed();
            }
        });

        //Initialize RecyclerView fields
        mRecyclerView = (RecyclerView) findViewById(R.id.entries_recycler_view);
        // This tells the RecyclerView that adapter changes never change its own size, so item
        // updates do not force a re-layout of the view itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is reloaded on every resume, not only in onCreate, so changes made while this
        // screen was in the background are picked up.
        mEntryList = DownloadListHolder.getInstance().getDownloadList(this);

        // A new adapter replaces the previous one each time rather than updating it in place.
        mAdapter = new DownloadListAdapter(this, mEntryList);
        mRecyclerView.setAdapter(mAdapter);
    }
}
