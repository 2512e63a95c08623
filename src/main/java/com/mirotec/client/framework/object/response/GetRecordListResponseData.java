/*
 * Response type carrying a RecordData payload; it is Serializable with serialVersionUID fixed at
 * 1, so field changes do not alter the declared version.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.RecordData;

import java.io.Serializable;

public class GetRecordListResponseData extends BaseResponseData  implements
        Serializable{

	private static final long serialVersionUID = 1L;
	private RecordData data;

    public RecordData getData() {
        return data;
    }

    public void setData(RecordData data) {
        this.data = data;
    }

}
