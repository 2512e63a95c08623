/*
 * Base for status handlers; createStatusHandler stores the context in a static field, separate
 * from BaseResponseHandler's, and returns a FamilyStatusChecker.
 */
package com.mirotec.client.network;

import android.content.Context;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.response.BaseResponseData;
import com.mirotec.client.network.callback.ApiCallback;

public abstract class StatusResponseHandler<JSON_TYPE> {

    protected static Context context;

    public static StatusResponseHandler<BaseResponseData> createStatusHandler(Context context) {
        StatusResponseHandler.context = context;
        return new FamilyStatusChecker();
    }

    public abstract void handleData(JSON_TYPE data);

    /**
     * Sets the network flag true first, then on the main handler asks the facade for related info
     * with the current verify and no callback.
     */
    protected void forceRelogin() {
        EdugateApplication.setNetworkAvailable(true);
        EdugateApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                CommunicationFacade.getRelatedInfo(EdugateApplication.getVerify(context), (ApiCallback) null);
            }
        });
    }
}
