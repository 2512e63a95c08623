// Replacement of the IM HTTP API (p.im-host.example): messages stored in the backend's store and pushed over XMPP to each recipient.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Backend.Req;

import static stubs.server.Api.add;
import static stubs.server.Api.arr;
import static stubs.server.Api.err;
import static stubs.server.Api.has;
import static stubs.server.Api.o;
import static stubs.server.Api.ok;

/** Conversation types: 21 single chat with a teacher, 22 with a parent, 23 class group (class id), 24 teacher group (groups row). */
class Im {
    static Object handle(Api a, Req r) {
        JSONObject u = r.user;
        Object uid = u.get("id");
        JSONObject m = a.get("im", r.i("mid"));
        switch (r.path) {
            case "sms/send": {
                int type = r.i("content_type");
                List<Integer> to = recipients(a, r.i("to_type"), r.i("to_id"));
                to.remove(uid);
                if (to.isEmpty()) return err(2001, "no such recipient");
                JSONObject ex = new JSONObject(true);
                String file = r.files.get("file");
                if (type == 3 && file != null) ex.put("imgs", o("big", file, "small", file));
                if (type == 2 && file != null) ex.put("voice", o("url", file, "second", r.i("voice_time")));
                if (type == 7) ex.put("video", o("videoUrl", r.files.get("video"), "videoTime", r.i("video_time"), "videoSize", 0,
                        "coverUrl", r.files.get("video_cover"), "coverWidth", 64, "coverHeight", 64));
                if (type == 5) {
                    JSONObject g = a.get("gifts", r.i("present_id"));
                    if (g == null) return err(2002, "no such gift");
                    if (coins(a, u.getIntValue("id")) < g.getIntValue("coin")) return err(2003, "not enough coins");
                    a.insert("coins", o("user_id", uid, "title", "gift " + g.getString("name"), "num", -g.getIntValue("coin"), "ctime", Api.now()));
                    ex.put("presentId", g.getString("id"));
                    ex.put("presentName", g.get("name"));
                }
                if (!r.s("im_at").isEmpty()) ex.put("im_at", r.s("im_at").startsWith("[") ? JSON.parseArray(r.s("im_at")) : arr(o("uid", r.s("im_at"))));
                JSONArray rec = new JSONArray();
                for (Integer id : to) if (!has(a.get("users", id).getJSONArray("blacklist"), uid)) rec.add(id);
                m = a.insert("im", o("from", uid, "to_id", r.i("to_id"), "to_type", r.i("to_type"), "type", type,
                        "text", type == 1 || type == 4 || type == 5 || type == 6 || type == 17 ? r.s("content") : "", "exinfo", ex,
                        "ctime", System.currentTimeMillis() / 1000, "recipients", rec, "read", new JSONArray()));
                for (Object id : rec) Backend.xmpp.push((Integer) id, m.getLongValue("id"), item(a, m, (Integer) id));
                return ok(arr(o("user", item(a, m, 0).get("user"), "content", content(m))));
            }
            case "sms/unread": {
                JSONArray items = new JSONArray();
                for (JSONObject x : unread(a, u.getIntValue("id"))) items.add(item(a, x, u.getIntValue("id")));
                return ok(o("items", items));
            }
            case "sms/read":
                for (Object id : Api.ids(r.s("mids"))) { JSONObject x = a.get("im", (Integer) id); if (x != null) add(x, "read", uid); }
                return ok(null);
            case "sms/del": if (m == null) return err(2004, "no such message"); add(m, "deleted", uid); return ok(null);
            case "sms/clear":
                for (JSONObject x : a.rows("im"))
                    if (x.getIntValue("to_type") == r.i("to_type") && (x.getIntValue("to_id") == r.i("to_id") || x.getIntValue("from") == r.i("to_id"))) add(x, "deleted", uid);
                return ok(null);
            case "sms/revoke": {
                if (m == null || !m.get("from").equals(uid)) return err(2004, "no such message");
                if (System.currentTimeMillis() / 1000 - m.getLongValue("ctime") > 30) return err(2006, "messages sent more than 30 seconds ago cannot be recalled");
                m.put("revoked", 1);
                JSONObject note = o("from", uid, "to_id", m.get("to_id"), "to_type", m.get("to_type"), "type", 8, "text", "", "exinfo", new JSONObject(),
                        "ctime", System.currentTimeMillis() / 1000, "recipients", m.get("recipients"), "read", new JSONArray());
                for (Object id : m.getJSONArray("recipients")) {
                    JSONObject it = item(a, note, (Integer) id);
                    it.getJSONObject("content").put("mid", m.get("id"));
                    Backend.xmpp.push((Integer) id, m.getLongValue("id"), it);
                }
                return ok(null);
            }
            case "sms/feed": {
                if (m == null || m.getIntValue("type") != 5 || !has(m.getJSONArray("recipients"), uid)) return err(2004, "no such gift");
                if (has(m.getJSONArray("taken"), uid)) return err(2005, "gift already received");
                add(m, "taken", uid);
                JSONObject g = a.get("gifts", m.getJSONObject("exinfo").getIntValue("presentId"));
                a.insert("coins", o("user_id", uid, "title", "gift " + g.getString("name"), "num", g.getIntValue("coin"), "ctime", Api.now()));
                return ok(null);
            }
            case "sms/get_im_status": case "sms/set_im_status": {
                JSONObject st = u.getJSONObject("im_status");
                if (st == null) u.put("im_status", st = new JSONObject());
                String key = r.i("type") + "_" + r.i("cg_id");
                if (r.path.endsWith("set_im_status")) st.put(key, r.i("im_status"));
                return ok(o("im_status", st.getIntValue(key)));
            }
            case "user/persent": {
                JSONArray gifts = new JSONArray();
                for (JSONObject g : a.rows("gifts")) gifts.add(o("id", g.get("id"), "name", g.get("name"), "coin", g.get("coin")));
                return ok(o("user_coin", o("coin_total", coins(a, u.getIntValue("id"))), "persents", gifts));
            }
        }
        return null;
    }

    static int coins(Api a, int user) {
        int n = 0;
        for (JSONObject c : a.where("coins", "user_id", user)) n += c.getIntValue("num");
        return n;
    }

    static List<Integer> recipients(Api a, int type, int id) {
        List<Integer> l = new ArrayList<>();
        if (type == 21 || type == 22) { if (a.get("users", id) != null) l.add(id); }
        else if (type == 24) { JSONObject g = a.get("groups", id); if (g != null) l.addAll(g.getJSONArray("teacher_ids").toJavaList(Integer.class)); }
        else if (type == 23) {
            JSONObject c = a.get("classes", id);
            if (c != null) {
                l.addAll(c.getJSONArray("teacher_ids").toJavaList(Integer.class));
                for (JSONObject s : a.where("students", "class_id", id))
                    for (Integer p : s.getJSONArray("parent_ids").toJavaList(Integer.class)) if (!l.contains(p)) l.add(p);
            }
        }
        return l;
    }

    static List<JSONObject> unread(Api a, int user) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : a.rows("im"))
            if (has(x.getJSONArray("recipients"), user) && !has(x.getJSONArray("read"), user) && !has(x.getJSONArray("deleted"), user) && x.getIntValue("revoked") == 0) l.add(x);
        return l;
    }

    static JSONObject content(JSONObject m) {
        return o("mid", m.get("id"), "type", m.get("type"), "ctime", m.get("ctime"), "text", m.get("text"), "exinfo", m.get("exinfo"));
    }

    /** The MsgItem a recipient gets: the sender, as that recipient's conversation sees it, and the recipient's unread count. */
    static JSONObject item(Api a, JSONObject m, int forUser) {
        JSONObject s = a.get("users", m.getIntValue("from"));
        int tt = m.getIntValue("to_type");
        boolean group = tt == 23 || tt == 24;
        return o("user", o("id", s.get("id"), "name", s.get("name"), "head", s.get("head"), "types", group ? tt : a.teacher(s) ? 21 : 22,
                "types_id", group ? m.get("to_id") : 0), "content", content(m), "unread_num", forUser == 0 ? 0 : unread(a, forUser).size());
    }
}
