package com.mirotec.client.network.listener;

/**
 * Receives the err_code of a related-info sync (1008 when no reply came).
 */
public interface DataSyncListener {
	void onSyncResult(int errorCode);
}
