/*
 * Response holder that adds a single QuestionsInfo payload, kept in data, to what BaseResponseData
 * provides.
 */
package com.mirotec.client.ui.evaluation.object;

import com.mirotec.client.framework.object.response.BaseResponseData;

public class QuestionsData extends BaseResponseData {

    private QuestionsInfo data;

    public QuestionsInfo getData() {
        return data;
    }

    public void setData(QuestionsInfo data) {
        this.data = data;
    }
}
