/*
 * A search bar that inflates its layout, tints the cursor with the app color, and routes cancel
 * taps, text edits, IME search or done actions, and the hardware Enter key to an optional
 * SearchListener. Text passed to the listener is lowercased, and every callback is skipped while
 * no listener is set.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

public class KMSSearchView extends RelativeLayout {
    private EditText mSearchEditText;
    private View mSearchCancel;
    private SearchListener mSearchListener;

    public KMSSearchView(Context context) {
        super(context);
        initView(context);
    }

    public KMSSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KMSSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface SearchListener {
        /**
         * count is the TextWatcher's number of characters just inserted, not the total length. For
         * example, typing one letter gives 1, and a deletion gives 0.
         */
        void onTextChangedListener(String searchData, int count);

        void onEnterPressed(String searchData);

        void onCancelPressedListener();
    }

    public void setSearchListener(SearchListener mSearchListener) {
        this.mSearchListener = mSearchListener;
    }

    /**
     * The layout is attached directly to this view, so findViewById works right after inflating.
     * initSearchView must run after both lookups.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.search_view_layout, this, true);
        mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
        Utils.setCursorColor(mSearchEditText, Utils.getAppColor(getContext()));
        mSearchCancel = findViewById(R.id.cancel_search_icon);
        initSearchView();
    }

    public void setHint(String hint) {
        mSearchEditText.setHint(hint);
    }

    private void initSearchView() {
        // The listener hears the cancel first. Clearing the text then triggers onTextChanged,
        // which hides the cancel icon and reports an empty query with count 0.
        mSearchCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSearchListener != null) {
                    mSearchListener.onCancelPressedListener();
                }
                mSearchEditText.setText("");
            }
        });


        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cancel icon is shown only while the field has text.
                if (s.length() == 0) {
                    mSearchCancel.setVisibility(View.GONE);
                } else {
                    mSearchCancel.setVisibility(View.VISIBLE);
                }
                if (mSearchListener != null) {
                    // The query is lowercased with the default locale, matching how onEnterPressed
                    // reports it.
                    String searchData = s.toString().toLowerCase();
                    mSearchListener.onTextChangedListener(searchData, count);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // Only the search and done actions are consumed and reported. Other IME actions return
        // false so the default handling runs.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mSearchListener != null) {
                        mSearchListener.onEnterPressed(mSearchEditText.getText().toString()
                                .toLowerCase());
                    }
                    return true;
                }
                return false;
            }
        });


        // Handles a hardware Enter on key down only. Key-up events and all other keys return false
        // and pass through.
        mSearchEditText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mSearchListener != null) {
                        mSearchListener.onEnterPressed(mSearchEditText.getText().toString()
                                .toLowerCase());
                    }
                    return true;
                }
                return false;

            }
        });
    }

    /**
     * Sets which action key the keyboard shows, but only IME_ACTION_SEARCH and IME_ACTION_DONE
     * reach onEnterPressed.
     */
    public void setImeOptions(int op) {
        mSearchEditText.setImeOptions(op);
    }

    /**
     * Unlike the cancel icon, this skips onCancelPressedListener. It still fires onTextChanged
     * with an empty query.
     */
    public void clearText() {
        mSearchEditText.setText("");
    }
}
