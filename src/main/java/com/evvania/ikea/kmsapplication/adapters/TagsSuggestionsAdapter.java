/*
 * Supplies tag-name suggestions for a text field. The filter asks the KMS search controller for
 * tags matching the typed text, and publishResults stores the returned tag list, which getCount
 * and getItem then read. getCount reports zero until a search has stored a list, and each new
 * search cancels outstanding search requests before asking for tags.
 */
package com.evvania.ikea.kmsapplication.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.evvania.ikea.kmssdk.Controllers.KMSSearchController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSTag;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSTagList;

public class TagsSuggestionsAdapter extends ArrayAdapter<String> {

    protected static final String TAG = "TagsSuggestionsAdapter";

    private KMSTagList mTagList = null;

    public TagsSuggestionsAdapter(Context context)
    {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public int getCount() {
        if(mTagList == null)
        {
            return 0;
        }
        else {
            return mTagList.getObjects().size();
        }
    }

    @Override
    public String getItem(int index) {

        // Expects mTagList to be set; callers index only below getCount, which is zero before the
        // first results arrive.
        return ((KMSTag) mTagList.getObjects().get(index)).getName();
    }

    @Override
    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Text shorter than three characters sends no request and returns null results:
                // "ab" keeps the old list and invalidates the view, while "abc" triggers a search.
                if(constraint.length() >= 3) {


                    KMSSearchController mSearchController = KMS
                            .getInstance(getContext()).getSearchController();
                    mSearchController.cancelAllRequests();
                    // getTags returns its result directly; this is possible because Filter runs
                    // performFiltering off the UI thread.
                    KMSTagList results = mSearchController.getTags(
                            constraint.toString());

                    FilterResults filterResults = new FilterResults();

                    filterResults.values = results;
                    filterResults.count = results.getObjects().size();
                    return  filterResults;

                }
                return null;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results)
            {
                // A null result leaves the stored list as it was, while an empty non-null result
                // replaces it, so getCount drops to zero and the view is invalidated.
                if(results != null)
                {
                    mTagList = (KMSTagList) results.values;
                }
                if(results != null && results.count > 0)
                {
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
