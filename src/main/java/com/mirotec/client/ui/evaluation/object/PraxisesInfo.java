/*
 * Serializable bean that groups a list of PraxisInfo items with the codes, names and material text
 * shared by them, plus an int index. It holds only getters and setters, with no checks.
 */
package com.mirotec.client.ui.evaluation.object;

import java.io.Serializable;
import java.util.List;

public class PraxisesInfo implements Serializable {
	/**
	 * Stream version id; keep it unchanged to read back instances serialized earlier.
	 */
	private static final long serialVersionUID = -7831576156030837598L;
	private String p_id;// 题目ID字符串
	private String et_code;// 题目类型编码字符串
	private String et_name;// 题目类型名称字符串
	private String skill_code;// 能力编码字符串
	private String skill_name;// 能力名称字符串
	private String material;//	支持答题	    题目材料字符串
    /**
     * Serializing this object writes each PraxisInfo in the list too, so that class must stay
     * Serializable.
     */
    private List<PraxisInfo> praxis;
	/**
	 * Defaults to 0 when unset and is separate from the index each PraxisInfo carries.
	 */
	private int index;

    public PraxisesInfo() {
    }

    public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getEt_code() {
		return et_code;
	}

	public void setEt_code(String et_code) {
		this.et_code = et_code;
	}

	public String getEt_name() {
		return et_name;
	}

	public void setEt_name(String et_name) {
		this.et_name = et_name;
	}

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

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public List<PraxisInfo> getPraxis() {
		return praxis;
	}

	public void setPraxis(List<PraxisInfo> praxis) {
		this.praxis = praxis;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
