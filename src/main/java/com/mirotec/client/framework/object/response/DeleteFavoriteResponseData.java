/*
 * Response type that adds no payload field beyond those inherited from BaseResponseData.
 */
package com.mirotec.client.framework.object.response;

public class DeleteFavoriteResponseData extends BaseResponseData{

	public DeleteFavoriteResponseData() {
		super();
		
	}

}
