/*
 * Holds one class's IDs, name, logo, blackboard text, flags and school name, plus a set of related
 * child IDs. initRelatedChild fills that set from the local database through DBHelper, so
 * setClassId must come first. The nested ClassComparator orders ClassInfo objects by class name
 * with locale-aware collation.
 */
package com.mirotec.client.framework.object.teacher;

import android.content.Context;

import com.mirotec.client.database.im.DBHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

public class ClassInfo {

	private int class_id;
	private int class_user_id;
	private int class_school_id;
	private String class_name;
	private String class_logo;
	/**
	 * The is_ and is flags are stored as ints; nothing here restricts them to 0 or 1.
	 */
	private int is_class_teacher;
	private int is_kindergarten;
	private String class_black_board;

	private String class_album_num;
	private String class_type;

	/**
	 * Public and mutable, so callers can read and change it directly. As a HashSet it keeps each
	 * child ID once and iterates in no defined order.
	 */
	public HashSet<Integer> childSet = new HashSet<Integer>();

	private String grade;
	private int isCharger;
	
	private int isHead;
	
	private String schoolName;
	
    public String getSchoolName() {
		return schoolName;
	}
	
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setClassId(int id)
    {
        this.class_id = id;
    }
    public int getClassId()
    {
        return this.class_id;
    }
    public void setClassSchoolId(int id)
    {
        this.class_school_id = id;
    }
    public int getClassSchoolId()
    {
        return this.class_school_id;
    }
    public void setClassUserId(int id)
    {
        this.class_user_id = id;
    }
    public int getClassUserId()
    {
        return this.class_user_id;
    }
    public void setIsKinderGarten(int isKG)
    {
        this.is_kindergarten = isKG;
    }
    public int getIsKinderGarten()
    {
        return this.is_kindergarten;
    }
    public void setClassName(String name)
    {
        this.class_name = name;
    }
    public String getClassName()
    {
        return this.class_name;
    }
    public void setIsClassTeacher(int isTeacher)
    {
        this.is_class_teacher = isTeacher;
    }
    public int getIsClassTeacher()
    {
        return this.is_class_teacher;
    }
    public void setClassBlackBoard(String blackboard)
    {
        this.class_black_board = blackboard;
    }
    public String getClassBlackBoard()
    {
        return this.class_black_board;
    }
    public void setClassLogo(String logo)
    {
        this.class_logo = logo;
    }
    public String getClassLogo()
    {
        return this.class_logo;
    }
    public void setClassType(String classType)
    {
        this.class_type = classType;
    }
    public String getClassType()
    {
        return this.class_type;
    }

    public String getClass_album_num() {
        return class_album_num;
    }

    public void setClass_album_num(String class_album_num) {
        this.class_album_num = class_album_num;
    }

    public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getIsCharger() {
		return isCharger;
	}

	public void setIsCharger(int isCharger) {
		this.isCharger = isCharger;
	}
	
	public void initRelatedChild(Context context)
	    {
	        // Wraps the single class_id in a list because DBHelper.getAllChildsByClassIds takes a
	        // list of class IDs.
	        ArrayList<Integer> classIdList = new ArrayList<Integer>();
	        classIdList.add(class_id);
	        // Adds to the existing set without clearing it, so calling again after changing
	        // class_id keeps the old class's children too; repeated IDs collapse into one entry.
	        this.childSet.addAll(DBHelper.getAllChildsByClassIds(classIdList, context));
	    }
	
	public int getIsHead() {
		return isHead;
	}

	public void setIsHead(int isHead) {
		this.isHead = isHead;
	}


    public static class ClassComparator implements Comparator<ClassInfo> {
        /**
         * Uses the Collator for the default locale at the time the comparator is created.
         */
        Collator collator = Collator.getInstance();

        @Override
        public int compare(ClassInfo object1, ClassInfo object2) {

            // Compares collation keys rather than raw strings, so order follows the locale's
            // rules: under an English locale apple sorts before Banana, while String.compareTo
            // puts Banana first because 'B' is 66 and 'a' is 97.
            return collator.getCollationKey(object1.getClassName()).compareTo(
            		collator.getCollationKey(object2.getClassName()));
        }
    }
}
