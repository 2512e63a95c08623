/*
 * Response type whose payload is a NotificationIndexData, held beside the inherited base fields;
 * it implements Serializable with serialVersionUID fixed at 1.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.NotificationIndexData;

import java.io.Serializable;

public class NotificationHeadPageResponseData extends BaseResponseData implements
        Serializable {
    private static final long serialVersionUID = 1L;
    private NotificationIndexData data;

    public NotificationIndexData getData() {
        return data;
    }

    public void setData(NotificationIndexData data) {
        this.data = data;
    }

}
