package com.mirotec.client.ui.evaluation.object;

import java.util.List;

/**
 * The skills of an evaluation subject.
 */
public class SkillSubjectInfo {
	private List<SkillsInfo> skills;

	public List<SkillsInfo> getSkills() {
		return skills;
	}

	public void setSkills(List<SkillsInfo> skills) {
		this.skills = skills;
	}
}
