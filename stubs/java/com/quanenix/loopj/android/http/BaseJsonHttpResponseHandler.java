// Replacement for the relocated android-async-http BaseJsonHttpResponseHandler: the real one plus a service constructor and onSuccessCallback.
// Every reply of the app passes here, so each parsed BaseResponseData also goes to the app's error and status handlers.
package com.quanenix.loopj.android.http;

import android.app.Service;

import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.BaseResponseHandler;
import com.mirotec.client.network.StatusResponseHandler;

import org.apache.http.Header;

public abstract class BaseJsonHttpResponseHandler<JSON_TYPE> extends com.loopj.android.http.BaseJsonHttpResponseHandler<JSON_TYPE> {

    private final Service service;

    /** service: the one that made the request (a CommunicationService or the IMService); each subclass keeps its own. */
    public BaseJsonHttpResponseHandler(Service service) {
        this.service = service;
    }

    /** Runs after onSuccess with the same arguments: onSuccess stores the reply, this reports it to the caller. */
    public abstract void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, JSON_TYPE response);

    /** Parses on the thread the reply is delivered on, then calls onSuccess, the app's error code and status
     *  handlers (with the service as their context) and onSuccessCallback. */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        String raw = body == null ? null : getResponseString(body, getCharset());
        JSON_TYPE data;
        try {
            data = raw == null ? null : parseResponse(raw, false);
        } catch (Throwable t) {
            onFailure(statusCode, headers, t, raw, null);
            return;
        }
        onSuccess(statusCode, headers, raw, data);
        if (data instanceof BaseResponseData) {
            BaseResponseHandler.createHandler(service).handleData((BaseResponseData) data);
            StatusResponseHandler.createStatusHandler(service).handleData((BaseResponseData) data);
        }
        onSuccessCallback(statusCode, headers, raw, data);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        String raw = body == null ? null : getResponseString(body, getCharset());
        JSON_TYPE data = null;
        try {
            data = raw == null ? null : parseResponse(raw, true);
        } catch (Throwable ignored) {
        }
        onFailure(statusCode, headers, error, raw, data);
    }
}
