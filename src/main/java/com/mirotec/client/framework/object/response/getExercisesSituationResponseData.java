/*
 * Declares a class with no fields or methods that does not extend BaseResponseData.
 */
package com.mirotec.client.framework.object.response;

public class getExercisesSituationResponseData {
	
}
