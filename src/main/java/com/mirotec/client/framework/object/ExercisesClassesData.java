package com.mirotec.client.framework.object;

import java.util.List;

/**
 * The classes a sent homework went to.
 */
public class ExercisesClassesData {
	private List<ExercisesClasseItemData> classes;

	public List<ExercisesClasseItemData> getClasses() {
		return classes;
	}

	public void setClasses(List<ExercisesClasseItemData> classes) {
		this.classes = classes;
	}
}
