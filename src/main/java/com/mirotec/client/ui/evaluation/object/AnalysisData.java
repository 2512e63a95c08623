/*
 * Response holder that adds a single AnalysisInfo payload, kept in data, to what BaseResponseData
 * provides.
 */
package com.mirotec.client.ui.evaluation.object;

import com.mirotec.client.framework.object.response.BaseResponseData;

public class AnalysisData extends BaseResponseData {

    private AnalysisInfo data;

    public AnalysisInfo getData() {
        return data;
    }

    public void setData(AnalysisInfo data) {
        this.data = data;
    }
}
