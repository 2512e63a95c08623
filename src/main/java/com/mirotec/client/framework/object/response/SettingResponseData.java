/*
 * Response type whose payload is a SettingData object; as with its serializable siblings,
 * serialVersionUID is pinned at 1.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.SettingData;

import java.io.Serializable;

public class SettingResponseData extends BaseResponseData implements
        Serializable {
    private static final long serialVersionUID = 1L;
    private SettingData data;

    public SettingData getData() {
        return data;
    }

    public void setData(SettingData data) {
        this.data = data;
    }

    
}
