/*
 * Response holder that adds a single ThroughInfo payload, kept in data, to what BaseResponseData
 * provides.
 */
package com.mirotec.client.ui.evaluation.object;

import com.mirotec.client.framework.object.response.BaseResponseData;

public class ThroughData extends BaseResponseData {

    private ThroughInfo data;

    public ThroughInfo getData() {
        return data;
    }

    public void setData(ThroughInfo data) {
        this.data = data;
    }
}
