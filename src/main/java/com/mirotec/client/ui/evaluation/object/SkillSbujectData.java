/*
 * Response holder that adds a single SkillSubjectInfo payload, kept in data, to what
 * BaseResponseData provides.
 */
package com.mirotec.client.ui.evaluation.object;

import com.mirotec.client.framework.object.response.BaseResponseData;

public class SkillSbujectData extends BaseResponseData{
   private SkillSubjectInfo data;

    public SkillSubjectInfo getData() {
        return data;
    }

    public void setData(SkillSubjectInfo data) {
        this.data = data;
    }
}
