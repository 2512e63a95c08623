/*
 * Response type carrying a BasicData payload in addition to the inherited base fields; it is
 * Serializable with serialVersionUID 1.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.BasicData;

import java.io.Serializable;

public class SetBasicInfoResponseData extends BaseResponseData implements
        Serializable {
    private static final long serialVersionUID = 1L;
    private BasicData data;

    public BasicData getData() {
        return data;
    }

    public void setData(BasicData data) {
        this.data = data;
    }

    
}
