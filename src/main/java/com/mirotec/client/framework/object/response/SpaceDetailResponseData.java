/*
 * Response type whose payload is a list of SpaceItem rather than one object; setData keeps the
 * given list reference and getData returns that same reference.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.SpaceItem;

import java.io.Serializable;
import java.util.List;

public class SpaceDetailResponseData extends BaseResponseData implements
        Serializable {
    private static final long serialVersionUID = 1L;
    private List<SpaceItem> data;

    public List<SpaceItem> getData() {
        return data;
    }

    public void setData(List<SpaceItem> data) {
        this.data = data;
    }

    
}
