/*
 * Holds one student's attendance fields plus the category and pinyin values used for sorting, and
 * supplies PinyinComparator to order such items. The comparator reads only category and pinyin, so
 * both should be set before sorting. All the other fields have no effect on the order.
 */
package com.mirotec.client.framework.object;

import com.mirotec.client.framework.object.response.AttendanceRecode;

import java.util.Comparator;
import java.util.List;

/**
 * A student line of the attendance screens, with the category letter and pinyin it is sorted by.
 */
public class StudentAttendanceItem {
	private String category;
	private String comment;
	private String header;
	private int id;
	private String message;
	private String name;
	/**
	 * The recode list is kept by reference and is null until it is set.
	 */
	private List<AttendanceRecode> recode;
	private int state;
	private String time;
	/**
	 * teacherEdited defaults to false.
	 */
	private boolean teacherEdited;
	private String pinyin;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AttendanceRecode> getRecode() {
		return recode;
	}

	public void setRecode(List<AttendanceRecode> recode) {
		this.recode = recode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isTeacherEdited() {
		return teacherEdited;
	}

	public void setTeacherEdited(boolean teacherEdited) {
		this.teacherEdited = teacherEdited;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * Returns a new comparator on each call. The comparator holds no state and ignores this item,
	 * so any instance orders any list the same way.
	 */
	public PinyinComparator getPinyinComparator() {
		return new PinyinComparator();
	}

	/**
	 * Orders students by index letter and pinyin; names filed under "#" come last.
	 */
	public static class PinyinComparator implements Comparator<StudentAttendanceItem> {
		@Override
		public int compare(StudentAttendanceItem o1, StudentAttendanceItem o2) {
			// A null category gives false here, so it counts as not "#". For example, "#" against
			// "B" makes other1 true and other2 false, and the method returns 1, so the "#" item
			// sorts after. Two "#" items, or two non-"#" items, fall through to the pinyin
			// comparison.
			boolean other1 = "#".equals(o1.getCategory());
			boolean other2 = "#".equals(o2.getCategory());
			if (other1 != other2) {
				return other1 ? 1 : -1;
			}
			// A null pinyin counts as the empty string, so it sorts before any non-empty pinyin.
			// For example, null against "a" compares "" with "a" and gives a negative result.
			String p1 = o1.getPinyin() == null ? "" : o1.getPinyin();
			String p2 = o2.getPinyin() == null ? "" : o2.getPinyin();
			// String.compareTo compares UTF-16 code units and is case-sensitive, so "Zhang" sorts
			// before "li" because uppercase codes are lower. Equal pinyin returns 0, with no
			// tie-break on name.
			return p1.compareTo(p2);
		}
	}
}
