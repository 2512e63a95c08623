/*
 * Response type carrying an AlbumData payload on top of the inherited base fields; data stays null
 * until setData is called.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.AlbumData;

import java.io.Serializable;

public class GetAlbumPicturesResponseData extends BaseResponseData  implements
        Serializable{
    private static final long serialVersionUID = 1L;
    private AlbumData data;
    public AlbumData getData() {
        return data;
    }
    public void setData(AlbumData data) {
        this.data = data;
    }
	
}
