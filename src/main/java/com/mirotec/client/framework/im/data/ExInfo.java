/*
 * Carries the extension fields of one message: a present name and id, optional image, voice and
 * video payloads, and a list of @-mention entries. Each field is package-visible and reached
 * through a getter and setter that store and return the reference as given. Any field not set
 * stays null.
 */
package com.mirotec.client.framework.im.data;

import java.io.Serializable;
import java.util.List;

/**
 * 消息的扩展信息，主要用在图片和录音消息中
 */
public class ExInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * presentName and presentId are independent strings; nothing here keeps them in step.
	 */
	String presentName;
	String presentId;
	ImageData imgs;
	VoiceData voice;
	VideoData video;

	/**
	 * 消息中 @数据
	 * */
	List<AtData> im_at;

	public String getPresentName() {
		return presentName;
	}

	public void setPresentName(String presentName) {
		this.presentName = presentName;
	}

	public String getPresentId() {
		return presentId;
	}

	public void setPresentId(String presentId) {
		this.presentId = presentId;
	}

	public ImageData getImgs() {
		return imgs;
	}

	public void setImgs(ImageData imgs) {
		this.imgs = imgs;
	}

	public VoiceData getVoice() {
		return voice;
	}

	public void setVoice(VoiceData voice) {
		this.voice = voice;
	}

    public VideoData getVideo() {
        return video;
    }

    public void setVideo(VideoData video) {
        this.video = video;
    }

	public List<AtData> getIm_at() {
		return im_at;
	}

	public void setIm_at(List<AtData> im_at) {
		this.im_at = im_at;
	}

}
