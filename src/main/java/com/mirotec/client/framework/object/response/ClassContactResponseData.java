/*
 * Carries one ClasssDetailsInfoData under the name classData; it stands alone rather than
 * extending BaseResponseData and holds no other state.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.ClasssDetailsInfoData;

public class ClassContactResponseData{
	private ClasssDetailsInfoData classData;

	public ClasssDetailsInfoData getClassData() {
		return classData;
	}

	public void setClassData(ClasssDetailsInfoData classData) {
		this.classData = classData;
	}
	
}
