/*
 * Fetches weather data and passes it straight to CommunicationService with 1097, keeping nothing
 * locally. onSuccess does nothing, so onSuccessCallback carries the result. Server-side errors
 * still go through handleObjectResult, with -1 in place of the results. Transport failures use
 * executeCallback with 1008 or -1.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.response.GetWeatherResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class WeatherResponseHandler extends BaseJsonHttpResponseHandler<GetWeatherResponseData> {

	private CommunicationService service;
	
	public WeatherResponseHandler(CommunicationService service) {
		super(service);
		this.service = service;
	}

	@Override
	protected GetWeatherResponseData parseResponse(String rawJsonData, boolean isFailure) {
		GetWeatherResponseData response = JSON.parseObject(rawJsonData, GetWeatherResponseData.class);
		// The raw reply is logged under STMC after it is mapped.
		Log.d("STMC", "rawJsonData:" + rawJsonData);
		return response;
	}
	
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, GetWeatherResponseData response) {
		notifyWeather(statusCode, headers, rawJsonResponse, response);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetWeatherResponseData response) {
		ignoreSuccess(statusCode, headers, rawJsonResponse, response);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetWeatherResponseData errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
	}
	
	/**
	 * Left empty: no weather data is stored.
	 */
	public void ignoreSuccess(int statusCode, Header[] headers, String rawJsonResponse, GetWeatherResponseData response) {
		
	}
	
	public void notifyWeather(int statusCode, Header[] headers, String rawJsonResponse, GetWeatherResponseData response) {
		if(response.getErr_code() == 0) {
			// Only the results part of the reply is passed on, not the whole response object.
			service.handleObjectResult(1097, response.getErr_code(), response.getResults());
		} else {
			// The -1 is autoboxed to an Integer and sent as the result object, so listeners get an
			// Integer rather than the results type on this path.
			service.handleObjectResult(1097, response.getErr_code(), -1);
		}
	}

	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GetWeatherResponseData errorResponse) {
		// With no body, the parsed err_msg, or else the network-unavailable text, is shown in a
		// Toast and 1008 is sent. With a body, -1 is sent without a Toast.
		if (rawJsonData == null) {
			if(errorResponse != null && !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}
			service.executeCallback(1097, 1008);
		} else {
			service.executeCallback(1097, -1);
		}
	}
}
