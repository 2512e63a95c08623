/*
 * Holds one class's attendance counts, its class and grade details and an admin flag, and supplies
 * an ordering for lists of these. amHeadTeacher delegates to class_info, and ClassComparator uses
 * it to put head-teacher classes first, then sorts the rest by class name with a locale collator.
 */
package com.mirotec.client.framework.object.response;

import com.mirotec.client.framework.object.ClasssDetailsForAttendance;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

public class AttendanceClassState {

	int total;
	int attendance;
	int absence;
	int submit_leave;
	int noleave_num;
	int late_num;
	ClasssDetailsForAttendance class_info;
	int grade_id;
	String grade_name;
	int is_admin;

	public int getSubmit_leave() {
		return submit_leave;
	}

	public void setSubmit_leave(int submit_leave) {
		this.submit_leave = submit_leave;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getAttendance() {
		return attendance;
	}

	public void setAttendance(int attendance) {
		this.attendance = attendance;
	}

	public int getAbsence() {
		return absence;
	}

	public void setAbsence(int absence) {
		this.absence = absence;
	}

	public int getNoleave_num() {
		return noleave_num;
	}

	public void setNoleave_num(int noleave_num) {
		this.noleave_num = noleave_num;
	}

	public int getLate_num() {
		return late_num;
	}

	public void setLate_num(int late_num) {
		this.late_num = late_num;
	}

	public ClasssDetailsForAttendance getClass_info() {
		return class_info;
	}

	public void setClass_info(ClasssDetailsForAttendance class_info) {
		this.class_info = class_info;
	}

	public int getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public int getIs_admin() {
		return is_admin;
	}

	public void setIs_admin(int is_admin) {
		this.is_admin = is_admin;
	}

	/**
	 * Delegates to class_info, so class_info must be set first; a null value throws
	 * NullPointerException here and in every comparison that reaches this call.
	 */
	public boolean amHeadTeacher() {
		return class_info.amHeadTeacher();
	}

	/**
	 * Orders class states for display: first by head-teacher status, then by collated class name.
	 */
	public static class ClassComparator implements Comparator<AttendanceClassState> {

		/**
		 * Created once per comparator from the default locale, so the name order follows that
		 * locale.
		 */
		Collator collator;

		public ClassComparator() {
			collator = Collator.getInstance();
		}

		/**
		 * For example, if the first class is a head-teacher class and the second is not, the
		 * result is -1 and the first sorts earlier; if both are, or neither is, the class names
		 * decide.
		 */
		@Override
		public int compare(AttendanceClassState classs, AttendanceClassState classs1) {
			if (classs.amHeadTeacher() && !classs1.amHeadTeacher())
				return -1;
			else if (!classs.amHeadTeacher() && classs1.amHeadTeacher())
				return 1;
			// 班主任的班级排在前面，其余按班级名称的本地排序规则比较
			CollationKey key1 = collator.getCollationKey(classs.getClass_info().getName());
			CollationKey key2 = collator.getCollationKey(classs1.getClass_info().getName());
			// The sign of the result follows the collation order of the two names, and equal names
			// give 0.
			return key1.compareTo(key2);
		}

	}
}
