/*
 * Response type carrying a DataData payload; its fields and accessors mirror CommonResponseData,
 * so both hold the same payload type.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.DataData;

import java.io.Serializable;

public class LoginResponseData extends BaseResponseData implements
        Serializable {
    private static final long serialVersionUID = 1L;
    private DataData data;

    public DataData getData() {
        return data;
    }

    public void setData(DataData data) {
        this.data = data;
    }

    
}
