/*
 * Stores daily grow book entries at the growbook content URI and deletes them by class and date,
 * optionally narrowed to one child. The insert makes no provider call for null or empty input. The
 * deletes bind the date as a selection argument but write the int ids straight into the clause,
 * and return true only when at least one row was removed.
 */
package com.mirotec.client.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mirotec.client.framework.object.teacher.GrowBookInfo;

import java.util.List;

public class GrowBookTable extends BaseTable {

	public GrowBookTable(Context context) {
		super(context);
	}
	
	public boolean insertGrowBooks(List<GrowBookInfo> growBooks) {
		// Stays false when the list is null or empty, and then no bulkInsert is made.
		boolean insertResult=false;
		if(growBooks!=null&&!growBooks.isEmpty()){
			Uri insertUri = Uri.parse("content://edugate.family/growbook");
			ContentValues[] valuesArray=new ContentValues[growBooks.size()];
			int i=0;
			// Each entry's fields go to growbook_-prefixed columns; i advances once per entry, so
			// the array is filled in list order.
			for(GrowBookInfo growBook:growBooks){
				ContentValues values = new ContentValues();
				values.put("growbook_comment", growBook.getGrowBookComment());
				values.put("growbook_id", growBook.getgrowbookId());
				values.put("growbook_class_id", growBook.getGrowBookClassId());
				values.put("growbook_logo", growBook.getGrowBookLogo());
				values.put("growbook_mood", growBook.getGrowBookMood());
				values.put("growbook_name", growBook.getGrowBookName());
				values.put("growbook_nap", growBook.getGrowBookNap());
				values.put("growbook_sex", growBook.getGrowBookSex());
				values.put("growbook_stool", growBook.getGrowBookStool());
				values.put("growbook_temperature", growBook.getGrowBookTemperature());
				values.put("growbook_user_id", growBook.getGrowBookUserId());
				values.put("growbook_water", growBook.getGrowBookWater());
				values.put("growbook_teacher_id", growBook.getTeacherId());
				values.put("growbook_date", growBook.getDate());
				values.put("growbook_time", growBook.getTime());
				values.put("growbook_str", growBook.getTimeStr());
				values.put("growbook_deleted", growBook.getDeleted());
				values.put("growbook_child_id", growBook.getChildId());
				values.put("growbook_month", growBook.getMonth());
				valuesArray[i]=values;	
				i++;
			}
			insertResult=super.bulkInsert(insertUri, valuesArray);
		}
		return insertResult;
	}
	
	public boolean deleteGrowBooksByDate(int class_id,String date){
		// The date is bound through the ? placeholder instead of being quoted into the string.
		String selection="growbook_class_id=" + class_id + " and growbook_date=?";
		Uri deleteUri = Uri.parse("content://edugate.family/growbook");
		// String.valueOf on a null date yields the text null, which is then matched literally. The
		// method returns true only if the resolver reports more than zero deleted rows.
		return resolver.delete(deleteUri, selection, new String[]{String.valueOf(date)}) > 0;
	}
	
	public boolean deleteGrowBooksByChildDate(int child_id,int class_id,String date) {
		// Adds one condition to deleteGrowBooksByDate, e.g. class 2 and child 9 give
		// growbook_class_id=2 and growbook_date=? and growbook_child_id=9.
		String selection="growbook_class_id=" + class_id + " and growbook_date=? and growbook_child_id=" + child_id;
		Uri deleteUri = Uri.parse("content://edugate.family/growbook");
		return resolver.delete(deleteUri, selection, new String[]{String.valueOf(date)}) > 0;
	}
}
