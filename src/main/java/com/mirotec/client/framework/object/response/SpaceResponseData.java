/*
 * Response type carrying a single SpaceData payload, where SpaceDetailResponseData carries a list;
 * it is Serializable with serialVersionUID 1.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.SpaceData;

import java.io.Serializable;

public class SpaceResponseData extends BaseResponseData implements
        Serializable {
    private static final long serialVersionUID = 1L;
    private SpaceData data;

    public SpaceData getData() {
        return data;
    }

    public void setData(SpaceData data) {
        this.data = data;
    }

    
}
