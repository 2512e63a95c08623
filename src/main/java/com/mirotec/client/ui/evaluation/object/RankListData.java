/*
 * Response holder that adds a single Rank payload, kept in data, to what BaseResponseData
 * provides.
 */
package com.mirotec.client.ui.evaluation.object;

import com.mirotec.client.framework.object.response.BaseResponseData;

public class RankListData extends BaseResponseData {

    private Rank data;

    public Rank getData() {
        return data;
    }

    public void setData(Rank data) {
        this.data = data;
    }
}
