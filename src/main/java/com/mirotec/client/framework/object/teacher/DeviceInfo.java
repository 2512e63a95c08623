package com.mirotec.client.framework.object.teacher;

/**
 * A row of the device table: the push client id.
 */
public class DeviceInfo {
	private int deviceId;
	private String device_token;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getDevice_token() {
		return device_token;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}
}
