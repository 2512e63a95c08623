/*
 * Declares callbacks for recording progress in percent and for the finished path with a result
 * code.
 */
package com.mirotec.client.framework.video;

public interface VideoRecordListener {
    void onProgress(int percent);
    void onFinished(String videoPath, int resultCode);
}
