package com.evvania.ikea.kmsapplication.activities;

import android.os.Bundle;

import com.evvania.ikea.kmsapplication.R;

/**
 * The user's whole view history, last watched first, a page at a time: the entry list of the history (the "more"
 * of the History row).
 */
public class MyHistoryEntryListActivity extends EntryListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras go onto the intent before super.onCreate, which reads them to pick this list
        // and its title.
        getIntent().putExtra(LIST_TYPE, TYPE_MY_HISTORY);
        getIntent().putExtra(PARAM_PLAYLIST_NAME, getString(R.string.my_history_title));
        super.onCreate(savedInstanceState);
    }
}
