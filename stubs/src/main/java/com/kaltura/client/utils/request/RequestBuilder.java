// Stand-in for the Kaltura client library class RequestBuilder, written from this app's callers.
// The one builder behind every service's nested builder: it holds the service, the action, the parameters and
// the class of the result (which is how the answer is parsed); the wire format is in APIOkRequestsExecutor.
package com.kaltura.client.utils.request;

import com.kaltura.client.Client;
import com.kaltura.client.types.ApiObject;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RequestBuilder<T> {

    private final Class<?> mResultType;
    private final String mService;
    private final String mAction;
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private OnCompletion<Response<T>> mCompletion;
    private String mSessionId;

    protected RequestBuilder(Class<?> resultType, String service, String action) {
        mResultType = resultType;
        mService = service;
        mAction = action;
    }

    protected void addParam(String name, Object value) {
        mParams.put(name, value);
    }

    public RequestBuilder<T> setCompletion(OnCompletion<Response<T>> completion) {
        mCompletion = completion;
        return this;
    }

    /** The session (ks) of this request, instead of the client's. */
    public RequestBuilder<T> setSessionId(String sessionId) {
        mSessionId = sessionId;
        return this;
    }

    public RequestElement<T> build(Client client) {
        String endpoint = client.getConnectionConfiguration().getEndpoint();
        if (endpoint != null && endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        String url = endpoint + "/api_v3/service/" + mService + "/action/" + mAction;
        JSONObject body = new JSONObject();
        try {
            body.put("ks", mSessionId != null ? mSessionId : client.getKs());
            for (Map.Entry<String, Object> param : mParams.entrySet()) {
                body.put(param.getKey(), ApiObject.toJsonValue(param.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("cannot send the parameters of " + mService + "/" + mAction, e);
        }
        return new RequestElement<>(url, body.toString(), client.getConnectionConfiguration().getConnectTimeout(),
                mResultType, mCompletion);
    }
}
