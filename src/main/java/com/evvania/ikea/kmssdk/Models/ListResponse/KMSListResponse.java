/*
 * Abstract base for paged list responses. It shares the protected objects list and the mTotalCount
 * field with its subclasses, which fill both in their own initWithJson using the two JSON key
 * constants defined here.
 */
package com.evvania.ikea.kmssdk.Models.ListResponse;

import com.evvania.ikea.kmssdk.Models.KMSBaseModel;

import java.util.List;

/**
 * Base object for a list of kms object response.
 */
public abstract class KMSListResponse extends KMSBaseModel {

    protected static final String JSON_OBJECTS = "objects";
    protected static final String JSON_TOTAL_COUNT = "totalCount";
    /**
     * Subclasses always assign this; it is null only if a subclass constructor leaves it unset.
     */
    protected List<? extends KMSBaseModel> objects;
    /**
     * The server-reported total, which can be larger than objects.size() when results are paged.
     */
    protected int mTotalCount=0;

    public List<? extends KMSBaseModel> getObjects() {
        return objects;
    }

    public int size() {
        // Returns 0 when objects is null, so it can be called in any state.
        return objects==null?0:objects.size();
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Prints each element's toString followed by a newline, all inside brackets.
        for (int i = 0; i < objects.size(); i++) {
            KMSBaseModel obj = objects.get(i);
            builder.append(obj.toString());
            builder.append("\n");
        }
        return builder.append("]").toString();
    }

}
