/*
 * Response type whose payload is an InitialPassword object, added to the inherited base fields; it
 * is Serializable with serialVersionUID fixed at 1.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.InitialPassword;

import java.io.Serializable;

public class InitialPasswordResponseData extends BaseResponseData implements
        Serializable {
    private static final long serialVersionUID = 1L;
    private InitialPassword data;

    public InitialPassword getData() {
        return data;
    }

    public void setData(InitialPassword data) {
        this.data = data;
    }

}
