// Stand-in for the Kaltura client library class RequestElement, written from this app's callers.
// A built request: the URL (from the client's endpoint), the JSON body (with the ks), the connect timeout, how to
// read the answer, and the completion to call. APIOkRequestsExecutor sends it.
package com.kaltura.client.utils.request;

import com.kaltura.client.types.ApiObject;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestElement<T> {

    private final String mUrl;
    private final String mBody;
    private final int mConnectTimeout;
    private final Class<?> mResultType;
    private final OnCompletion<Response<T>> mCompletion;

    RequestElement(String url, String body, int connectTimeout, Class<?> resultType, OnCompletion<Response<T>> completion) {
        mUrl = url;
        mBody = body;
        mConnectTimeout = connectTimeout;
        mResultType = resultType;
        mCompletion = completion;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getBody() {
        return mBody;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    @SuppressWarnings("unchecked")
    public Response<T> parseResponse(String text) {
        try {
            JSONObject answer = new JSONObject(text);
            JSONObject error = answer.optJSONObject("error");
            if (error != null) {
                // In this stub a server error becomes a plain Exception reading "code: message".
                // The Kaltura client gives an APIException that carries the code.
                return new Response<>(null, new Exception(error.optString("code") + ": " + error.optString("message")));
            }
            if (!answer.has("result")) {
                throw new JSONException("the answer holds neither result nor error");
            }
            Object result = mResultType == Void.class ? null : ApiObject.fromJsonValue(answer.get("result"), mResultType);
            if (result != null && !mResultType.isInstance(result)) {
                throw new JSONException("the result is not a " + mResultType.getSimpleName());
            }
            return new Response<>((T) result, null);
        } catch (JSONException e) {
            return new Response<>(null, e);
        }
    }

    public void onComplete(Response<T> response) {
        if (mCompletion != null) {
            mCompletion.onComplete(response);
        }
    }
}
