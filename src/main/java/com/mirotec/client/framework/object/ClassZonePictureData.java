/*
 * Groups pictures under a year label and a date label and decides how the label displays.
 * isShowYear and getShowTime compare subYear with the current year followed by 年. On a match only
 * subDate is shown and the year is hidden. An empty or null subYear yields false and an empty
 * string.
 */
package com.mirotec.client.framework.object;

import com.mirotec.client.framework.object.teacher.PictureInfo;
import com.mirotec.client.ui.widget.StringIntPair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClassZonePictureData {

	private String subYear;

	private String subDate;

	private String showTime;

	private List<PictureInfo> pictureInfos;

	private boolean showYear;

	private ArrayList<StringIntPair> galleryListItem;

	public String getSubYear() {
		return subYear;
	}

	public void setSubYear(String subYear) {
		this.subYear = subYear;
	}

	public String getSubDate() {
		return subDate;
	}

	public void setSubDate(String subDate) {
		this.subDate = subDate;
	}

	public List<PictureInfo> getPictureInfos() {
		return pictureInfos;
	}

	public void setPictureInfos(List<PictureInfo> pictureInfos) {
		this.pictureInfos = pictureInfos;
	}

	/**
	 * When subYear is the current year, this overwrites showYear with false, so a value given to
	 * setShowYear is lost. Otherwise the stored flag is returned as set.
	 */
	public boolean isShowYear() {
		if (("".equals(subYear)) || null == subYear) {
			return false;
		}
		if (isThisYear()) {
			showYear = false;
		}
		return showYear;
	}

	public void setShowYear(boolean showYear) {
		this.showYear = showYear;
	}

	public ArrayList<StringIntPair> getGalleryListItem() {
		return galleryListItem;
	}

	public void setGalleryListItem(ArrayList<StringIntPair> galleryListItem) {
		this.galleryListItem = galleryListItem;
	}

	/**
	 * Stores its result in showTime. In a year other than the current one, the result is subYear
	 * and subDate joined with no separator.
	 */
	public String getShowTime() {
		if (("".equals(subYear)) || null == subYear) {
			return "";
		}
		if (isThisYear()) {
			showTime = subDate;
		} else {
			showTime = subYear + subDate;
		}

		return showTime;
	}

	/**
	 * Called only after the null/empty checks above, since subYear.equals would throw on null. The
	 * match is exact, so any other formatting of subYear counts as a different year.
	 */
	private boolean isThisYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		String nowTime = calendar.get(Calendar.YEAR) + "年";
		if (subYear.equals(nowTime)) {
			return true;
		} else {
			return false;
		}
	}

}
