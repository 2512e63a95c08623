/*
 * Response type carrying an AppListData payload, with the same payload type and shape as
 * GetClassApplicationResponseData, and serializable with serialVersionUID 1.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.AppListData;

import java.io.Serializable;

public class GetClassAppResponseData  extends BaseResponseData  implements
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
