package com.evvania.ikea.kmssdk.Controllers;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.evvania.ikea.kmssdk.Models.KMSComment;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.KMSUrlParamsBuilder;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSCommentsList;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Controller for managing calls regarding KMS Comments
 */

public class KMSCommentsController extends KMSBaseController {

    /**
     * These constants are query parameter names understood by the comments endpoint.
     */
    private final String PATH_KMSAPI_COMMENTS = "/kmsapi/comments/";
    private final String ENTRY_ID = "entryid";
    private final String PARENT_ID = "parentid";
    private final String BODY = "body";
    private final String CATEGORY_ID = "categoryId";
    private final String ADD_TIME = "addtime";
    private final String COMMENT_ID = "commentId";
    private final String CREATED_AT = "createdat";

    /**
     * Interface that defines what methods the activities/fragments should implement in order to get the response from
     * add comment call
     */
    public interface OnAddCommentListener {

        /**
         * Method to implement in order to get the response from add comment call
         *
         * @param KMSComment the KMSComment object returned
         */
        void onAddCommentCompleted(KMSComment comment);

        void onAddCommentFailed();
    }

    /**
     * Interface that defines what methods the activities/fragments should implement in order to get the response from
     * list comments call
     */
    public interface OnListCommentsListener {

        /**
         * Method to implement in order to get the response from  list comments call
         *
         * @param response the KMSCommentsList object returned
         */
        void onListCommentsCompleted(KMSCommentsList response);

        void onListCommentsFailed();
    }

    /**
     * Interface that defines what methods the activities/fragments should implement in order to get the response from
     * delete comment call
     */
    public interface OnDeleteCommentsListener {

        /**
         * Method to implement in order to get the response from  delete comment call
         *
         * @param response the response string
         */
        void onDeleteCommentsCompleted(String response);

        void onDeleteCommentsFailed();
    }

    /**
     * Interface that defines what methods the activities/fragments should implement in order to get the response from
     * delete comment call
     */
    public interface OnDeleteCommentListener {

        /**
         * Method to implement in order to get the response from  delete comment call
         *
         * @param response the response string
         */
        void onDeleteCommentCompleted(String response);

        void onDeleteCommentFailed();
    }

    public KMSCommentsController(Context context, String kmsInstanceUrl, String kmsOriginalUrl) {
        super(context, kmsInstanceUrl, kmsOriginalUrl);
    }

    /**
     * Add a comment
     *
     * @param entryId
     * @param parentId
     * @param body
     * @param categoryId
     * @param addTimestamp - time stamp occurring at the moment of adding the comment. If given, the service will calc
     *                     the difference between this value and the video's current time.
     * @param addListener  The listener the method to call when the http request is complete
     */
    public boolean addComment(String entryId, String parentId, String body, String categoryId, long addTimestamp, final OnAddCommentListener addListener) {

        // Returns false without calling the listener when entryId or body is empty. Returns false
        // and calls onAddCommentFailed if building the request throws. true only means the request
        // was queued.
        final OnAddCommentListener commentListener = addListener;

        try {
            if (TextUtils.isEmpty(entryId) || TextUtils.isEmpty(body))
                return false;

            KMSUrlParamsBuilder builder = new KMSUrlParamsBuilder();

            builder.addParam(ENTRY_ID, entryId);
            // The body is free text placed in the query string, so it is URL-encoded as UTF-8
            // here. The other values are added as given.
            builder.addParam(BODY, URLEncoder.encode(body, "utf-8"));

            if (!TextUtils.isEmpty(parentId)) {
                builder.addParam(PARENT_ID, parentId);
            }
            if (!TextUtils.isEmpty(categoryId)) {
                builder.addParam(CATEGORY_ID, categoryId);
            }
            // Zero or a negative value leaves out the timestamp, so the service does not compute
            // the offset from the video's current time.
            if (addTimestamp > 0) {
                builder.addParam(ADD_TIME, String.valueOf(addTimestamp));
            }

            StringBuilder url = new StringBuilder();

            url.append(mKmsInstanceURL).append(PATH_KMSAPI_COMMENTS).append(builder.getUrlParams());

            // This is a POST whose data travels entirely in the query string, with no request
            // body.
            executeUrl(url.toString(), Request.Method.POST, new OnHttpRequestListener() {

                @Override
                public void onHttpRequestCompleted(JSONObject jsonResponse) {

                    KMSComment comment = new KMSComment();
                    comment.initWithJson(jsonResponse);

                    commentListener.onAddCommentCompleted(comment);
                }

                @Override
                public void onHttpRequestFailed(VolleyError error) {
                    commentListener.onAddCommentFailed();
                }
            });

        } catch (Exception e) {
            addListener.onAddCommentFailed();
            return false;
        }
        return true;
    }

    /**
     * Returns false and never calls the listener when entryId is empty. createdAt <= 0, an empty
     * categoryId and pageSize <= 0 are simply left out of the filter.
     */
    public boolean getCommentsList(String entryId, long createdAt, String categoryId, final int pageSize, final OnListCommentsListener commentsListener) {

        KMSFilter filter = new KMSFilter();

        if (TextUtils.isEmpty(entryId)) {
            return false;
        }

        filter.setEntryId(entryId);
        if (createdAt > 0) {
            filter.addParam(CREATED_AT, String.valueOf(createdAt));
        }
        if (!TextUtils.isEmpty(categoryId)) {
            filter.addParam(CATEGORY_ID, categoryId);
        }
        if (pageSize > 0) {
            filter.setPage(pageSize);
        }

        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_COMMENTS).append(filter.getUrlParams());


        executeUrl(url.toString(), Request.Method.GET, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {

                KMSCommentsList response = new KMSCommentsList();
                response.initWithJson(jsonResponse);
                commentsListener.onListCommentsCompleted(response);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                commentsListener.onListCommentsFailed();
            }
        });

        return true;
    }

    /**
     * Delete a KMSComment with the given id
     *
     * @param commentId
     * @param listener  The listener the method to call when the http request is complete
     */
    public boolean deleteComment(String commentId, final OnDeleteCommentsListener listener) {

        // Returns false without calling the listener when commentId is empty.
        if (TextUtils.isEmpty(commentId))
            return false;

        KMSUrlParamsBuilder builder = new KMSUrlParamsBuilder();
        builder.addParam(COMMENT_ID, commentId);

        StringBuilder url = new StringBuilder();
        url.append(mKmsInstanceURL).append(PATH_KMSAPI_COMMENTS).append(builder.getUrlParams());


        // This DELETE sends the comment id as a query parameter, not as a path segment.
        executeUrl(url.toString(), Request.Method.DELETE, new OnHttpRequestListener() {

            @Override
            public void onHttpRequestCompleted(JSONObject jsonResponse) {
                // an empty response body is reported as a null object
                String response = jsonResponse != null ? jsonResponse.toString() : null;

                listener.onDeleteCommentsCompleted(response);
            }

            @Override
            public void onHttpRequestFailed(VolleyError error) {
                listener.onDeleteCommentsFailed();
            }
        });

        return true;
    }
}
