/*
 * Holds one parent or guardian linked to a student, with ids, name, relation type, telephone, logo
 * and an int activation value, and supplies a comparator that orders parents by relation type
 * through a fixed table of seven labels.
 */
package com.mirotec.client.framework.object.teacher;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ParentInfo {
	
	private int parent_id, parent_user_id, parent_student_id, actived;
	private String parent_name, parent_type, parent_telephone, parent_logo;
	
	public void setParentId(int id){
		parent_id = id;
	}
	
	public int getParentId(){
		return parent_id;
	}
	
	public void setParentUserId(int userId){
		parent_user_id = userId;
	}
	
	public int getParentUserId(){
		return parent_user_id;
	}
	
	public void setParentName(String name){
		parent_name = name;
	}
	
	public String getParentName(){
		return parent_name;
	}
	
	public void setParentStudentId(int id){
		parent_student_id = id;
	}
	
	public int getParentStudentId(){
		return parent_student_id;
	}
	
	public void setParentType(String type){
		parent_type = type;
	}
	
	public String getParentType(){
		return parent_type;
	}
	
	public void setParentTelephone(String telephone){
		parent_telephone = telephone;
	}
	
	public String getParentTelephone(){
		return parent_telephone;
	}
	
	public void setParentLogo(String logo){
		parent_logo = logo;
	}
	
	public String getParentLogo(){
		return parent_logo;
	}

	public int getActived() {
		return actived;
	}

	public void setActived(int actived) {
		this.actived = actived;
	}
	
	public RelationComparator getRelationComparator(){
		return new RelationComparator();
	}
	
	/**
	 * An inner, non-static class, so it needs an enclosing ParentInfo; getRelationComparator
	 * builds one on this instance, and each call fills a new table ranking the labels 0 to 6.
	 */
	public class RelationComparator implements Comparator<ParentInfo>{
		Map<String, Integer> relationsMap = new HashMap<String, Integer>();
		
		public RelationComparator(){
			relationsMap.put("爸爸", 0);
			relationsMap.put("妈妈", 1);
			relationsMap.put("爷爷", 2);
			relationsMap.put("奶奶", 3);
			relationsMap.put("外公", 4);
			relationsMap.put("外婆", 5);
			relationsMap.put("其他监护人", 6);
		}

		@Override
		public int compare(ParentInfo info1, ParentInfo info2) {
			return 
				relationsMap.get(info1.getParentType()) 
				> relationsMap.get(info2.getParentType()) ? 
			1 
			: 
			(relationsMap.get(info1.getParentType()) 
			== relationsMap.get(info2.getParentType()) ? 
			0 
			: 
			-1);
		}
		
	}
}
