/*
 * Plain bean for one skill: its code and display name, kept under the same underscore names
 * through matching getters and setters.
 */
package com.mirotec.client.ui.evaluation.object;

/**
 * A skill of an evaluation subject.
 */
public class SkillsInfo {
	private String skill_code;
	private String skill_name;

	public String getSkill_code() {
		return skill_code;
	}

	public void setSkill_code(String skill_code) {
		this.skill_code = skill_code;
	}

	public String getSkill_name() {
		return skill_name;
	}

	public void setSkill_name(String skill_name) {
		this.skill_name = skill_name;
	}
}
