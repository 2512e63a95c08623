package com.mirotec.client.framework.object;

import java.util.List;

public class ExercisesClassesData {
	private List<ExercisesClasseItemData> classes;

	public List<ExercisesClasseItemData> getClasses() {
		return classes;
	}

	public void setClasses(List<ExercisesClasseItemData> classes) {
		this.classes = classes;
	}
}
