// Replacement of the evaluation service: chapter tests from the seed, answers marked and stored, analysis and rankings computed from them.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Backend.Req;

import static stubs.server.Api.arr;
import static stubs.server.Api.err;
import static stubs.server.Api.o;
import static stubs.server.Api.ok;

/** Paths evaluation/analysis (3000), questions (3001-3003), skills (3004), rank (3005), through (3006), submit (3007). */
class Evaluation {
    static Object handle(Api a, Req r, String op) {
        int child = r.i("child_id"), subject = r.i("subject_code");
        switch (op) {
            case "analysis": {
                JSONArray list = new JSONArray();
                JSONObject s = a.get("students", child);
                if (s == null) return err(1004, "no such child");
                for (int code = 0; code <= 3; code++) {
                    JSONArray skills = new JSONArray();
                    for (JSONObject sub : a.rows("subjects"))
                        if (code == 0 || sub.getIntValue("code") == code)
                            for (Object k : sub.getJSONArray("skills"))
                                skills.add(o("name", ((JSONObject) k).get("skill_name"), "score", score(a, child, code == 0 ? sub.getIntValue("code") : code, ((JSONObject) k).getIntValue("skill_code"))));
                    int avg = score(a, child, code, 0);
                    list.add(o("average", avg, "hasRank", avg > 0 ? 1 : 0, "skills", skills, "rankList", arr(
                            o("name", "班内战力", "score", rank(a, s, code, 0, 1)), o("name", "校内战力", "score", rank(a, s, code, 0, 2)),
                            o("name", "平台战力", "score", rank(a, s, code, 0, 3)))));
                }
                return ok(o("list", list));
            }
            case "skills": {
                JSONObject sub = subject(a, subject);
                return sub == null ? err(1004, "no such subject") : ok(o("skills", sub.get("skills")));
            }
            case "rank": {
                JSONObject s = a.get("students", child);
                if (s == null) return err(1004, "no such child");
                List<JSONObject> l = ranking(a, s, subject, r.i("skill_code"), r.i("rank_type", 1));
                JSONArray list = new JSONArray();
                for (int i = 0; i < l.size(); i++) list.add(o("rank", i + 1, "name", l.get(i).get("name"), "head", l.get(i).get("head"), "score", l.get(i).get("score")));
                return ok(o("total", list.size(), "rankList", list, "topThree", new JSONArray(list.subList(0, Math.min(3, list.size())))));
            }
            case "through": {
                int tab = r.i("tab", 1);
                JSONArray qs = new JSONArray();
                JSONObject any = null;
                for (JSONObject c : a.where("chapters", "subject_code", tab)) {
                    any = c;
                    JSONObject res = result(a, child, c);
                    qs.add(o("q_id", c.get("q_id"), "sq_id", c.get("sq_id"), "chapter_name", c.get("chapter_name"), "qcount", count(c),
                            "correct_num", res == null ? 0 : res.get("correct"), "star", res == null ? 0 : res.get("star"),
                            "status", res == null ? 1 : 2, "is_again", res == null ? 0 : 1));
                }
                return ok(o("subject_code", tab, "grade_code", any == null ? 0 : any.get("grade_code"), "term_code", any == null ? 0 : any.get("term_code"), "qustionList", qs));
            }
            case "questions": case "submit": {
                JSONObject c = null;
                for (JSONObject x : a.rows("chapters")) if (x.getIntValue("q_id") == r.i("q_id") && x.getIntValue("sq_id") == r.i("sq_id")) c = x;
                if (c == null) return err(1004, "no such chapter");
                if (op.equals("submit")) {
                    JSONObject answers = new JSONObject();
                    int correct = 0;
                    for (Object x : r.list("answerList")) {
                        JSONObject an = (JSONObject) x;
                        answers.put(an.getString("s_id"), an.getString("answer"));
                        if (an.getString("answer") != null && an.getString("answer").equals(stem(c, an.getIntValue("s_id")).getString("answer"))) correct++;
                    }
                    JSONObject old = result(a, child, c);
                    if (old != null) a.t("results").remove(old);
                    int pct = correct * 100 / Math.max(1, count(c));
                    a.insert("results", o("child_id", child, "q_id", c.get("q_id"), "sq_id", c.get("sq_id"), "answers", answers, "correct", correct,
                            "star", pct >= 100 ? 3 : pct >= 80 ? 2 : pct >= 60 ? 1 : 0));
                }
                JSONObject res = "1".equals(r.s("again")) && op.equals("questions") ? null : result(a, child, c);
                JSONArray groups = new JSONArray();
                for (Object g : c.getJSONArray("praxisList")) {
                    JSONObject gr = ((JSONObject) g).clone();
                    JSONArray ps = new JSONArray();
                    gr.put("index", groups.size() + 1);
                    for (Object p : gr.getJSONArray("praxis")) {
                        JSONObject q = ((JSONObject) p).clone();
                        String mine = res == null ? "" : res.getJSONObject("answers").getString(q.getString("s_id"));
                        q.put("useranswer", mine == null ? "" : mine);
                        q.put("is_correct", mine == null || mine.isEmpty() ? "" : mine.equals(q.getString("answer")) ? "1" : "0");
                        q.put("index", ps.size() + 1);
                        q.put("answerCount", q.getString("answer").split("\\^").length);
                        ps.add(q);
                    }
                    gr.put("praxis", ps);
                    groups.add(gr);
                }
                return ok(o("child_id", child, "q_id", c.get("q_id"), "sq_id", c.get("sq_id"), "qcount", count(c), "star", res == null ? 0 : res.get("star"),
                        "grade_code", c.get("grade_code"), "subject_code", c.get("subject_code"), "praxisList", groups));
            }
        }
        return null;
    }

    static JSONObject subject(Api a, int code) {
        for (JSONObject s : a.rows("subjects")) if (s.getIntValue("code") == code) return s;
        return null;
    }

    static String subjectName(Api a, int code) {
        JSONObject s = subject(a, code);
        return s == null ? "All subjects" : s.getString("name");
    }

    static String explain(Api a, int child, int code) {
        return "average " + score(a, child, code, 0) + " of 100 in " + subjectName(a, code) + " over the chapter tests taken.";
    }

    static int count(JSONObject c) {
        int n = 0;
        for (Object g : c.getJSONArray("praxisList")) n += ((JSONObject) g).getJSONArray("praxis").size();
        return n;
    }

    static JSONObject stem(JSONObject c, int sid) {
        for (Object g : c.getJSONArray("praxisList"))
            for (Object p : ((JSONObject) g).getJSONArray("praxis")) if (((JSONObject) p).getIntValue("s_id") == sid) return (JSONObject) p;
        return new JSONObject();
    }

    static JSONObject result(Api a, int child, JSONObject c) {
        for (JSONObject x : a.where("results", "child_id", child))
            if (x.getIntValue("q_id") == c.getIntValue("q_id") && x.getIntValue("sq_id") == c.getIntValue("sq_id")) return x;
        return null;
    }

    /** Percent of correct answers of a child in a subject (0 = all) and skill (0 = all) over the tests taken. */
    static int score(Api a, int child, int subject, int skill) {
        int right = 0, all = 0;
        for (JSONObject c : a.rows("chapters")) {
            if (subject != 0 && c.getIntValue("subject_code") != subject) continue;
            JSONObject res = result(a, child, c);
            if (res == null) continue;
            for (Object g : c.getJSONArray("praxisList")) {
                if (skill != 0 && ((JSONObject) g).getIntValue("skill_code") != skill) continue;
                for (Object p : ((JSONObject) g).getJSONArray("praxis")) {
                    all++;
                    String mine = res.getJSONObject("answers").getString(((JSONObject) p).getString("s_id"));
                    if (mine != null && mine.equals(((JSONObject) p).getString("answer"))) right++;
                }
            }
        }
        return all == 0 ? 0 : right * 100 / all;
    }

    /** Scope 1 = the child's class, 2 = its school, 3 = every student here. */
    static List<JSONObject> ranking(Api a, JSONObject s, int subject, int skill, int scope) {
        JSONObject c = a.get("classes", s.getIntValue("class_id"));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : a.rows("students")) {
            JSONObject xc = a.get("classes", x.getIntValue("class_id"));
            if (scope == 1 && xc != c || scope == 2 && xc.getIntValue("school_id") != c.getIntValue("school_id")) continue;
            l.add(o("id", x.get("id"), "name", x.get("name"), "head", x.get("head"), "score", score(a, x.getIntValue("id"), subject, skill)));
        }
        l.sort((p, q) -> q.getIntValue("score") - p.getIntValue("score"));
        return l;
    }

    static int rank(Api a, JSONObject s, int subject, int skill, int scope) {
        List<JSONObject> l = ranking(a, s, subject, skill, scope);
        for (int i = 0; i < l.size(); i++) if (l.get(i).getIntValue("id") == s.getIntValue("id")) return i + 1;
        return 0;
    }
}
