/*
 * Response type carrying an AppListData payload; its fields and accessors match
 * GetClassAppResponseData, so both can hold the same payload object.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.AppListData;

import java.io.Serializable;

public class GetClassApplicationResponseData  extends BaseResponseData  implements
        Serializable{
	private static final long serialVersionUID = 1L;
	private AppListData data;

    public AppListData getData() {
        return data;
    }

    public void setData(AppListData data) {
        this.data = data;
    }
}
