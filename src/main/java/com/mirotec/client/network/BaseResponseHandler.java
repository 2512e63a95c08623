/*
 * Base for handlers of parsed server responses; createHandler stores the context in a static field
 * shared by all handlers and returns an ErrorResponseHandler.
 */
package com.mirotec.client.network;

import android.content.Context;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.framework.object.response.BaseResponseData;

public abstract class BaseResponseHandler<JSON_TYPE> {

    protected static Context context;

    public static BaseResponseHandler<BaseResponseData> createHandler(Context c){
        context = c;
        return new ErrorResponseHandler();
    }

    public abstract void handleData( JSON_TYPE data);

    /**
     * True when the stored verify token is null or empty.
     */
    public boolean isTokenMissing() {
        String token = EdugateApplication.getVerify(context);
        if (token == null || token.isEmpty()) {
            return true;
        }
        return false;
    }
}
