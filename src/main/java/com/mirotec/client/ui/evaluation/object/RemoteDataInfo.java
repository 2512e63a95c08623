/*
 * Bean with every value held as a String, covering the fields of QustionInfo, PraxisesInfo and
 * PraxisInfo plus rank, head, name, score, tag and url. Only is_again has a setter. No code here
 * assigns the other fields, so they stay null unless written by reflection.
 */
package com.mirotec.client.ui.evaluation.object;

public class RemoteDataInfo {
    private String q_id;
    private String sq_id;
    private String chapter_name;
    private String qcount;
    private String correct_num;
    private String rank;
    private String head;
    private String skill_code;
    private String skill_name;
    private String name;
    private String score;
    private String subject_code;
    private String p_id;
    private String et_code;
    private String et_name;
    private String material;
    private String s_id;
    private String stem;
    private String sa_id;
    private String useranswer;
    private String is_correct;
    private String img_url;
    /**
     * A single String here, while PraxisInfo holds a List of SoundInfo, so copying between them
     * needs a conversion.
     */
    private String sound_url;
    private String answer;
    private String tag;
    /**
     * answerCount, star and status are text here but ints in PraxisInfo and QustionInfo; "3" must
     * be parsed to 3, and null or non-numeric text will not parse.
     */
    private String answerCount;
    private String url;
    private String star;
    private String status;
    private String child_id;
    private String is_again;

    public String getIs_again() {
        return is_again;
    }

    /**
     * The one setter in the class; every other field is exposed read-only through its getter.
     */
    public void setIs_again(String is_again) {
        this.is_again = is_again;
    }

    public String getUrl() {
        return url;
    }

    public String getChild_id() {
        return child_id;
    }

    public String getSq_id() {
        return sq_id;
    }

    public String getP_id() {
        return p_id;
    }

    public String getEt_code() {
        return et_code;
    }

    public String getEt_name() {
        return et_name;
    }

    public String getMaterial() {
        return material;
    }

    public String getS_id() {
        return s_id;
    }

    public String getStem() {
        return stem;
    }

    public String getSa_id() {
        return sa_id;
    }

    public String getUseranswer() {
        return useranswer;
    }

    public String getIs_correct() {
        return is_correct;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getSound_url() {
        return sound_url;
    }

    public String getAnswer() {
        return answer;
    }

    public String getTag() {
        return tag;
    }

    public String getAnswerCount() {
        return answerCount;
    }

    public String getQcount() {
        return qcount;
    }

    public String getCorrect_num() {
        return correct_num;
    }

    public String getRank() {
        return rank;
    }

    public String getHead() {
        return head;
    }

    public String getSkill_code() {
        return skill_code;
    }

    public String getSkill_name() {
        return skill_name;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getSubject_code() {
        return subject_code;
    }

    public String getQ_id() {
        return q_id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public String getStar() {
        return star;
    }

    public String getStatus() {
        return status;
    }

}
