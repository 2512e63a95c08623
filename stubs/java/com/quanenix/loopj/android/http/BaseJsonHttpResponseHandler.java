// Replacement for the relocated android-async-http BaseJsonHttpResponseHandler: the real one plus a service constructor and onSuccessCallback.
package com.quanenix.loopj.android.http;

import android.app.Service;

import org.apache.http.Header;

public abstract class BaseJsonHttpResponseHandler<JSON_TYPE> extends com.loopj.android.http.BaseJsonHttpResponseHandler<JSON_TYPE> {

    /** service: the one that made the request (a CommunicationService or the IMService); each subclass keeps its own. */
    public BaseJsonHttpResponseHandler(Service service) {
    }

    /** Runs after onSuccess with the same arguments: onSuccess stores the reply, this reports it to the caller. */
    public abstract void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, JSON_TYPE response);

    /** Parses on the thread the reply is delivered on, then calls onSuccess and onSuccessCallback. */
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
