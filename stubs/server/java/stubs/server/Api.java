// Replacement of the school API, app box, IM API, explanation page and weather: one in-memory store loaded from seed.json, answers computed from it.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import stubs.server.Backend.Req;

/**
 * Serves every request of the app's back end from one JSON document parsed at startup, in which
 * each top-level array is a table of rows with integer ids. handle is the single synchronized
 * entry point. It routes by host, checks the verify token for all but the open paths, dispatches
 * on the first path segment to one method per family, and adds the caller's status block to
 * successful answers. The family methods read and change rows in place through the store helpers,
 * so every change lives only as long as this object. Tokens, retired tokens and SMS codes are kept
 * in maps beside the document.
 */
class Api {
    /**
     * Static, so tokens and comment ids draw from one counter shared by every instance; each call
     * gives a new number.
     */
    private static final AtomicLong SEQ = new AtomicLong(1);
    /**
     * Paths answered without a token on the school host. Any other path there, and every path on
     * the IM host, needs a valid verify parameter.
     */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("user/login", "user/login_mobile", "user/get_sms_code",
            "user/account_apply", "setting/latest_version"));
    /**
     * The whole store: each table name maps to a JSON array of row objects, next to single objects
     * such as config, version, default_settings and discovery.
     */
    private final JSONObject db;
    /**
     * Maps a verify token to a user id. A user may hold several tokens at once, one per login, and
     * each stays valid until logout or a password change.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Tokens ended by logout or retire. They let handle answer 9004 (expired) instead of 9003
     * (unknown) when such a token comes back.
     */
    private final Set<String> retired = new HashSet<>();
    /**
     * Maps a mobile number to the last code sent to it. A new get_sms_code overwrites the code,
     * and a check removes it whether or not it matched, so each code allows one try.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    static long seq() { return SEQ.getAndIncrement(); }

    /**
     * Order matters here. localize first turns seed picture names into URLs, and only then are the
     * feed and practice picture lists rebuilt as stored pics rows from those URLs.
     */
    Api(InputStream seed) throws Exception {
        // Reads the whole stream as one token, because \A matches only at the start of the input;
        // an empty stream makes next() throw.
        db = JSON.parseObject(new Scanner(seed, "UTF-8").useDelimiter("\\A").next());
        localize(db);
        for (JSONObject f : rows("feeds")) {   // a seeded post's pictures date from the post
            f.put("pictures", newPics(f.getJSONArray("pictures"), new HashMap<>(), null));
            // Runs after the replacement above, so it stamps the new pics rows with the post's
            // time, not the seed entries.
            for (Object p : f.getJSONArray("pictures")) ((JSONObject) p).put("time", f.get("time"));
        }
        for (JSONObject p : rows("practice")) p.put("pics", newPics(p.getJSONArray("pics"), new HashMap<>(), null));
    }

    /** Seed file names (x.png) become URLs of pictures drawn now. */
    private void localize(Object node) throws Exception {
        // Walks the whole tree depth first. Only a value that is exactly a bare file name of word
        // characters and dashes ending in .png is replaced, so a path with a slash or an
        // upper-case PNG is left as it is.
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            // The key list is copied so that values can be replaced while looping over it.
            for (String k : new ArrayList<>(o.keySet())) {
                Object v = o.get(k);
                if (v instanceof String && ((String) v).matches("[\\w-]+\\.png")) o.put(k, draw((String) v));
                else localize(v);
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i) instanceof String && a.getString(i).matches("[\\w-]+\\.png")) a.set(i, draw(a.getString(i)));
                else localize(a.get(i));
            }
        }
    }

    /**
     * Draws the file only when it does not exist yet, so later starts reuse it. The colour is the
     * name's hash masked to 24 bits as RGB, so one name always gives the same solid 64 by 64
     * square.
     */
    private String draw(String name) throws Exception {
        File f = new File(Backend.files, name);
        if (!f.exists()) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, 64, 64);
            ImageIO.write(img, "png", f);
        }
        return Backend.url(name);
    }

    // ---- store helpers ----
    JSONArray t(String name) {
        // A missing table is created empty and stored in db, so every later read or insert under
        // that name sees the same array.
        JSONArray a = db.getJSONArray(name);
        if (a == null) db.put(name, a = new JSONArray());
        return a;
    }

    /**
     * A fresh list of the rows. Callers may reverse or reorder it freely, but the row objects are
     * shared, so editing a row changes the store.
     */
    List<JSONObject> rows(String table) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : t(table)) l.add((JSONObject) o);
        return l;
    }

    /**
     * Linear scan; null when no row has the id. getIntValue reads a missing id as 0.
     */
    JSONObject get(String table, int id) {
        for (JSONObject o : rows(table)) if (o.getIntValue("id") == id) return o;
        return null;
    }

    /**
     * Compares as strings, so 3 and "3" match. A row also matches when its field is an array
     * holding the value, which is how parent_ids, teacher_ids, class_ids and classes are searched.
     * A null value becomes "null" and matches rows that lack the field.
     */
    List<JSONObject> where(String table, String k, Object v) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows(table)) if (String.valueOf(v).equals(String.valueOf(o.get(k))) || o.get(k) instanceof JSONArray && has(o.getJSONArray(k), v)) l.add(o);
        return l;
    }

    /**
     * A missing array counts as not containing anything, so an absent read or deleted list means
     * unread or not deleted.
     */
    static boolean has(JSONArray a, Object v) {
        if (a == null) return false;
        for (Object x : a) if (String.valueOf(x).equals(String.valueOf(v))) return true;
        return false;
    }

    /**
     * The new id is one above the highest present, and 1 in an empty table: ids 1, 2 and 5 give 6.
     * The row object itself is stored and returned, so callers may keep filling it after the
     * insert.
     */
    JSONObject insert(String table, JSONObject row) {
        int id = 0;
        for (JSONObject o : rows(table)) id = Math.max(id, o.getIntValue("id"));
        row.put("id", id + 1);
        t(table).add(row);
        return row;
    }

    /**
     * Takes alternating keys and values, for example o("a", 1, "b", 2). JSONObject(true) keeps
     * insertion order, so answers list their fields as written. An odd number of arguments throws
     * on the missing value.
     */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * err_code 0 marks success, and handle keys on it to add the status block. Null data leaves
     * the data key out.
     */
    static JSONObject ok(Object data) {
        JSONObject o = o("err_code", 0, "err_msg", "");
        if (data != null) o.put("data", data);
        return o;
    }

    static JSONObject err(int code, String msg) { return o("err_code", code, "err_msg", msg); }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss. Many checks compare these strings as text, which orders
     * them by time because the fields are zero-padded and go from largest to smallest.
     */
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    static String today() { return now().substring(0, 10); }
    /**
     * Takes characters 5 to 15 of a now() string, giving MM-dd HH:mm. Null or shorter input gives
     * an empty string.
     */
    static String timeStr(String time) { return time == null || time.length() < 16 ? "" : time.substring(5, 16); }
    /**
     * The values are copied into a new ArrayList, so the array can grow later.
     */
    static JSONArray arr(Object... a) { return new JSONArray(new ArrayList<>(Arrays.asList(a))); }
    /**
     * Keeps only whole-number entries after trimming: " 3, x,,12" gives [3, 12]. An empty string
     * gives an empty array.
     */
    static JSONArray ids(String csv) {
        JSONArray a = new JSONArray();
        for (String s : csv.split(",")) if (s.trim().matches("\\d+")) a.add(Integer.parseInt(s.trim()));
        return a;
    }

    /**
     * A null verify, an unknown token or a token whose user row is gone all give null.
     */
    JSONObject tokenUser(String verify) {
        Integer id = verify == null ? null : tokens.get(verify);
        return id == null ? null : get("users", id);
    }

    /**
     * A random non-negative 63-bit value in hex followed by the sequence number in hex. The
     * sequence part keeps two tokens distinct even if the random parts were equal.
     */
    private String issue(JSONObject u) {
        String v = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(seq());
        tokens.put(v, u.getIntValue("id"));
        return v;
    }

    /**
     * Ends every token the user holds, including the one making the current request, and keeps
     * each as retired.
     */
    private void retire(JSONObject u) {
        for (Map.Entry<String, Integer> e : new ArrayList<>(tokens.entrySet()))
            if (e.getValue() == u.getIntValue("id")) { tokens.remove(e.getKey()); retired.add(e.getKey()); }
    }

    // ---- router ----
    synchronized Object handle(Req r) throws Exception {
        // Explanation pages and weather are answered before any token check, so they never need a
        // login.
        if (r.host.startsWith("uc.")) return page(r);
        if (r.host.equals("api.thinkpage.cn")) return weather(r);
        // On the IM host every path needs a token, even one listed in OPEN.
        boolean im = r.host.contains("im-host");
        if (im || !OPEN.contains(r.path)) {
            r.user = tokenUser(r.p.get("verify"));
            // latest_version goes on with a bad or missing token and r.user left null; every other
            // path stops here.
            if (r.user == null && !r.path.equals("setting/latest_version")) {
                boolean known = retired.contains(r.s("verify"));
                return err(known ? 9004 : 9003, known ? "login expired, please log in again" : "invalid token");
            }
        }
        // Splits at the first slash: "user/login" gives fam "user" and op "login". A path without
        // a slash gives an empty op, because the Math.min cap keeps substring in range.
        String fam = r.path.contains("/") ? r.path.substring(0, r.path.indexOf('/')) : r.path, op = r.path.substring(Math.min(fam.length() + 1, r.path.length()));
        Object out;
        if (im) out = Im.handle(this, r);
        else if (r.host.equals("api.example")) out = op.equals("app_list_all") ? appBox(r) : null;
        else switch (fam) {
            case "user": out = user(r, op); break;
            case "setting": out = setting(r, op); break;
            case "notice": out = notice(r, op); break;
            case "class": out = klass(r, op); break;
            case "tree": out = tree(r, op); break;
            // These families receive fam/op joined, because their methods switch on the full name
            // such as "comment/send".
            case "comment": case "fav": out = social(r, fam + "/" + op); break;
            case "info": case "app": case "sms": out = misc(r, fam + "/" + op); break;
            case "exercises": out = exercises(r, op); break;
            case "practice": out = practice(r, op); break;
            case "leave": out = leave(r, op); break;
            case "evaluating": out = Evaluation.handle(this, r, op); break;
            default: out = null;
        }
        // Only a successful answer for a signed-in user on the school host gets the status block,
        // and setting/update_password is left out. login answers carry it too, because login sets
        // r.user.
        if (out instanceof JSONObject && ((JSONObject) out).getIntValue("err_code") == 0 && r.user != null && !im && !r.path.equals("setting/update_password"))
            ((JSONObject) out).put("status", status(r.user));
        // A family method returns null for an op it does not know, and that becomes a 404 here.
        return out != null ? out : err(404, "no such path: " + r.path);
    }

    /** The status block: what is new for this user (badges) and whether the app must re-sync (changed 2). */
    JSONObject status(JSONObject u) {
        // uid stays the stored object; has and where compare it as text against the ids in arrays.
        Object uid = u.get("id");
        JSONArray notice = new JSONArray(), feeds = new JSONArray(), zoneFc = new JSONArray(), treeFc = new JSONArray(), records = new JSONArray();
        JSONObject practice = new JSONObject(), exercises = new JSONObject(), nleave = new JSONObject();
        Map<Integer, Integer> unread = new HashMap<>();
        // A notice counts while this user has neither read nor deleted it and it is not canceled.
        for (JSONObject n : rows("notices"))
            if (!has(n.getJSONArray("read"), uid) && !has(n.getJSONArray("deleted"), uid) && n.getIntValue("canceled") == 0) {
                // Type 30 is a leave request. A teacher named on it gets a count per school id and
                // then per class id; for example, two unread requests for class 7 of school 1 give
                // {"1":{"7":2}}.
                if (teacher(u) && n.getIntValue("type") == 30 && has(n.getJSONArray("teacher_ids"), uid)) {
                    JSONObject bySchool = nleave.getJSONObject(n.getString("school_id"));
                    if (bySchool == null) nleave.put(n.getString("school_id"), bySchool = new JSONObject());
                    bySchool.put(n.getString("class_id"), bySchool.getIntValue(n.getString("class_id")) + 1);
                }
                // Parents count per child, so a notice naming two of their children adds one to
                // each child's count. Teachers skip this loop.
                for (JSONObject k : teacher(u) ? new ArrayList<JSONObject>() : children(u))
                    if (has(n.getJSONArray("student_ids"), k.get("id"))) unread.merge(k.getIntValue("id"), 1, Integer::sum);
            }
        for (Map.Entry<Integer, Integer> e : unread.entrySet()) notice.add(o("child_id", e.getKey(), "num", e.getValue()));
        // Collects the classes the user teaches and, for a parent, each child's class. The set
        // drops repeats, so siblings in one class have their zone counted once.
        Set<Integer> classes = new HashSet<>();
        for (JSONObject c : rows("classes")) if (has(c.getJSONArray("teacher_ids"), uid)) classes.add(c.getIntValue("id"));
        // Teachers get an empty list here, so record and homework counts exist only for parents.
        for (JSONObject k : teacher(u) ? new ArrayList<JSONObject>() : children(u)) {
            classes.add(k.getIntValue("class_id"));
            int n = 0, ex = 0;
            // Records are marked read per user, but homework per child: a homework counts until
            // the child's id is in its read list.
            for (JSONObject x : where("records", "student_id", k.get("id"))) if (!has(x.getJSONArray("read"), uid)) n++;
            if (n > 0) records.add(o("child_id", k.get("id"), "num", n));
            for (JSONObject x : rows("exercises")) if (has(x.getJSONArray("class_ids"), k.get("class_id")) && !has(x.getJSONArray("read"), k.get("id"))) ex++;
            if (ex > 0) exercises.put(k.getString("id"), ex);
        }
        for (Integer cid : classes) {
            JSONObject c = get("classes", cid);
            // zone_seen holds, per user, the feed id recorded by seen when the zone's newest page
            // was last opened. Only later class-zone posts by other users count; with no mark,
            // every such post counts.
            int seen = c.getJSONObject("zone_seen") == null ? 0 : c.getJSONObject("zone_seen").getIntValue(String.valueOf(uid)), n = 0, p = 0;
            for (JSONObject f : where("feeds", "obj", cid)) if (f.getIntValue("kind") == 0 && f.getIntValue("id") > seen && !f.get("user_id").equals(uid)) n++;
            if (n > 0) feeds.add(o("class_id", cid, "num", n));
            for (JSONObject x : where("practice", "classes", cid)) if (!has(x.getJSONArray("read"), uid)) p++;
            // Practice items of the class not yet read by the user are counted under the class id.
            if (p > 0) practice.put(String.valueOf(cid), o("0", p));
        }
        // Badges group this user's hub log by feed kind and target, one per class zone or child.
        // Each badge keeps the head of the most recently stored logger and a running count.
        Map<String, JSONObject> badges = new java.util.LinkedHashMap<>();
        for (JSONObject l : where("logs", "to", uid)) {
            JSONObject f = get("feeds", l.getIntValue("feed_id"));
            // A log whose feed has been removed is skipped, so deleted posts drop out of the
            // badges.
            if (f == null) continue;
            String key = f.getIntValue("kind") + "_" + f.get("obj");
            JSONObject b = badges.get(key);
            if (b == null) {
                badges.put(key, b = o("head", null, "num", 0));
                (f.getIntValue("kind") == 0 ? zoneFc : treeFc).add(f.getIntValue("kind") == 0 ? o("class_id", f.get("obj"), "badge", b) : o("childId", f.get("obj"), "badge", b));
            }
            b.put("head", get("users", l.getIntValue("by")).get("head"));
            b.put("num", b.getIntValue("num") + 1);
        }
        // found stays 1 until info/set_read is called with type 0. changed is whatever resync set,
        // until get_related_info clears it. faq and around are always 0 and app_leave is always
        // empty.
        return o("changed", u.getIntValue("changed"), "found", has(u.getJSONArray("read_find"), 0) ? 0 : 1, "notice", notice, "new_class_feed", feeds,
                "new_tree_fc", o("classzone", zoneFc, "tree", treeFc), "faq", 0, "new_class_record", records, "around", 0,
                "app_practice", practice, "app_exercises", exercises, "app_nleave", nleave, "app_leave", new JSONObject());
    }

    /**
     * The mark is keyed by the user id as text and replaces the earlier one; status counts only
     * posts with higher ids.
     */
    void seen(JSONObject c, JSONObject u, int feedId) {
        JSONObject m = c.getJSONObject("zone_seen");
        if (m == null) c.put("zone_seen", m = new JSONObject());
        m.put(u.getString("id"), feedId);
    }

    /** The people who hold a copy of this child's data re-sync (status changed 2). */
    void resync(JSONObject child) {
        // Sets changed to 2 on every parent of the child and every teacher of the child's class.
        // Their next answers then carry changed 2 until each calls get_related_info. This assumes
        // the class and every listed user exist.
        for (Object pid : child.getJSONArray("parent_ids")) get("users", (Integer) pid).put("changed", 2);
        for (Object tid : get("classes", child.getIntValue("class_id")).getJSONArray("teacher_ids")) get("users", (Integer) tid).put("changed", 2);
    }

    // ---- people ----
    boolean teacher(JSONObject u) { return "t".equals(u.getString("role")); }

    /**
     * The fields the app keeps for the signed-in user; person gives the shape shown for others.
     */
    JSONObject loginUser(JSONObject u) {
        return o("id", u.get("id"), "name", u.get("name"), "nick", u.get("nick"), "mobile", u.get("mobile"), "head", u.get("head"),
                "sex", u.get("sex"), "birthday", u.get("birthday"), "email", u.get("email"), "constellation", u.get("constellation"));
    }

    /**
     * label repeats course and avatar repeats head, so two field names carry the same value;
     * actived is always 1.
     */
    JSONObject person(JSONObject u) {
        return o("id", u.get("id"), "name", u.get("name"), "nick", u.get("nick"), "head", u.get("head"), "sex", u.get("sex"),
                "mobile", u.get("mobile"), "title", u.get("title"), "course", u.get("course"), "label", u.get("course"),
                "relation", u.get("relation"), "actived", 1, "avatar", u.get("head"));
    }

    /** A family member of child s: with the relation the member keeps for that child, else the member's own. */
    JSONObject member(JSONObject s, Object pid) {
        // relations maps a child id, as text, to the name this member uses for that child.
        JSONObject u = get("users", (Integer) pid), p = person(u), kept = u.getJSONObject("relations");
        if (kept != null && kept.containsKey(s.getString("id"))) p.put("relation", kept.get(s.getString("id")));
        return p;
    }

    /** The app's relation names (family_relation_dialog): it posts a relation as its position there, or as text. */
    static final String[] RELATIONS = {"Father", "Mother", "Grandfather", "Grandmother", "Other"};

    /** Keeps u's relation to the child a posted {child_id, relation} names; returns that child. */
    JSONObject relate(JSONObject u, JSONObject posted) {
        // A one-digit relation below the table's length is a position in RELATIONS, so "1" becomes
        // Mother. "7" or any other text is stored as it is, and null is stored as null.
        String rel = posted.getString("relation");
        if (rel != null && rel.matches("\\d") && Integer.parseInt(rel) < RELATIONS.length) rel = RELATIONS[Integer.parseInt(rel)];
        if (u.getJSONObject("relations") == null) u.put("relations", new JSONObject());
        u.getJSONObject("relations").put(posted.getString("child_id"), rel);
        // The first relation recorded also becomes the user's own relation; later ones leave it
        // unchanged.
        if (u.getString("relation") == null) u.put("relation", rel);
        // Returns the named child, or null when there is none, whether or not u is its parent;
        // callers decide whether to link them.
        return get("students", posted.getIntValue("child_id"));
    }

    /**
     * Every student whose parent_ids array holds this user's id.
     */
    List<JSONObject> children(JSONObject parent) { return where("students", "parent_ids", parent.get("id")); }

    /** The children a request is about: child_id if given and allowed, else all of the parent's children. */
    List<JSONObject> kids(Req r) {
        // Teachers may address any student and parents only their own. A child_id of 0 or less, or
        // none at all, gives all of them, and an id outside that set gives an empty list.
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : teacher(r.user) ? rows("students") : children(r.user))
            if (r.i("child_id") <= 0 || c.getIntValue("id") == r.i("child_id")) l.add(c);
        return l;
    }

    /**
     * The family lists every parent with the relation each keeps for this child; recorded and
     * attention are always 0.
     */
    JSONObject student(JSONObject s) {
        JSONArray fam = new JSONArray();
        for (Object pid : s.getJSONArray("parent_ids")) fam.add(member(s, pid));
        return o("id", s.get("id"), "name", s.get("name"), "nick", s.get("nick"), "head", s.get("head"), "sex", s.get("sex"),
                "actived", 1, "family", fam, "recorded", 0, "attention", 0);
    }

    /**
     * Lists the class's current students, each with its family.
     */
    JSONObject cls(JSONObject c) {
        JSONArray st = new JSONArray();
        for (JSONObject s : where("students", "class_id", c.get("id"))) st.add(student(s));
        return o("id", c.get("id"), "name", c.get("name"), "logo", c.get("logo"), "grade", c.get("grade"), "course", c.get("course"),
                "students", st);
    }

    JSONArray teachersOf(JSONObject c) {
        JSONArray a = new JSONArray();
        for (Object id : c.getJSONArray("teacher_ids")) a.add(person(get("users", (Integer) id)));
        return a;
    }

    JSONObject config(boolean tags) {
        // The stored config is cloned, so removing tags for a teacher leaves it intact; parents
        // get the tags and teachers do not.
        JSONObject c = db.getJSONObject("config").clone();
        if (!tags) c.remove("tags");
        return c;
    }

    /** The data of a login or re-sync: teachers get their schools, parents their children (family shape). */
    JSONObject account(JSONObject u) {
        // The answer of a login or re-sync: the user, the config and either schools (for a
        // teacher) or children (for a parent). The token is added by the login case.
        JSONObject d = o("user", loginUser(u), "config", config(!teacher(u)));
        if (teacher(u)) {
            JSONArray schools = new JSONArray();
            for (JSONObject s : rows("schools")) {
                JSONArray classes = new JSONArray(), managed = new JSONArray(), teachers = new JSONArray(), groups = new JSONArray();
                // Lists only the classes this teacher is named on. A class also goes under
                // managed_classes when its head_teacher is this user.
                for (JSONObject c : where("classes", "school_id", s.get("id")))
                    if (has(c.getJSONArray("teacher_ids"), u.get("id"))) {
                        classes.add(cls(c));
                        if (c.getIntValue("head_teacher") == u.getIntValue("id")) managed.add(cls(c));
                    }
                // teachers holds every teacher whose school_id is this school, whether or not they
                // share a class with the user.
                for (JSONObject t : where("users", "school_id", s.get("id"))) if (teacher(t)) teachers.add(person(t));
                for (JSONObject g : where("groups", "school_id", s.get("id"))) {
                    JSONArray gt = new JSONArray();
                    for (Object id : g.getJSONArray("teacher_ids")) gt.add(person(get("users", (Integer) id)));
                    groups.add(o("id", g.get("id"), "name", g.get("name"), "logo", g.get("logo"), "orgId", s.get("id"), "num", gt.size(),
                            "logoUrl", g.get("logo"), "can_notice", 1, "teachers", gt));
                }
                // A school appears only when the user teaches at least one of its classes.
                if (!classes.isEmpty()) schools.add(o("id", s.get("id"), "name", s.get("name"), "logo", s.get("logo"), "url", s.get("url"),
                        "classes", classes, "managed_classes", managed, "teachers", teachers, "groups", groups));
            }
            d.put("schools", schools);
        } else {
            JSONArray kids = new JSONArray();
            for (JSONObject s : children(u)) {
                // Each child has exactly one class, sent as a one-element array together with its
                // school and teachers.
                JSONObject c = get("classes", s.getIntValue("class_id")), sc = get("schools", c.getIntValue("school_id"));
                JSONArray fam = new JSONArray();
                for (Object pid : s.getJSONArray("parent_ids")) fam.add(member(s, pid));
                // The child's mobile is the signed-in parent's own.
                kids.add(o("id", s.get("id"), "name", s.get("name"), "nick", s.get("nick"), "head", s.get("head"), "sex", s.get("sex"),
                        "mobile", u.get("mobile"), "birthday", s.get("birthday"), "height", s.get("height"), "weight", s.get("weight"),
                        "constellation", s.get("constellation"), "family", fam, "classes", arr(o("id", c.get("id"), "name", c.get("name"),
                                "logo", c.get("logo"), "school", o("id", sc.get("id"), "name", sc.get("name"), "logo", sc.get("logo")),
                                "teachers", teachersOf(c)))));
            }
            d.put("children", kids);
        }
        return d;
    }

    Object user(Req r, String op) {
        JSONObject u = r.user;
        switch (op) {
            case "login": case "login_mobile": {
                // Users are looked up by mobile, and the first match wins.
                JSONObject found = where("users", "mobile", r.s("mobile")).stream().findFirst().orElse(null);
                // A missing account and a wrong password give the same error.
                if (op.equals("login") && (found == null || !found.getString("password").equals(r.s("password"))))
                    return err(1001, "wrong account or password");
                // The number's stored code is removed when it is compared, so a wrong guess also
                // uses it up and a new get_sms_code is needed.
                if (op.equals("login_mobile") && (found == null || !r.s("code").equals(smsCodes.remove(r.s("mobile")))))
                    return err(1002, "wrong verification code");
                found.put("client_id", r.s("client_id"));
                JSONObject d = account(found);
                // Every login issues a new token, and the user's earlier tokens stay valid.
                d.put("verify", issue(found));
                d.put("first_login", found.getIntValue("first_login"));
                // Setting r.user here, after the token is issued, lets handle add the status block
                // to this answer.
                r.user = found;	// the answer carries the signed-in user's status block, as every later one does
                return ok(d);
            }
            case "get_sms_code": {
                // With no_check "0", an unknown number is refused. Any other value sends the code
                // anyway, which account_apply needs for new numbers.
                boolean known = !where("users", "mobile", r.s("mobile")).isEmpty();
                if (r.s("no_check").equals("0") && !known) return err(1003, "this mobile number has no account");
                // Four digits with leading zeros, from 0000 to 9999. The code only goes to
                // Backend.log.
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(r.s("mobile"), code);
                Backend.log("SMS to " + r.s("mobile") + ": your verification code is " + code);
                return ok(null);
            }
            case "account_apply":
                // The code is removed even when it does not match, so a retry needs a new code.
                if (!r.s("code").equals(smsCodes.remove(r.s("mobile")))) return err(1002, "wrong verification code");
                insert("applications", o("mobile", r.s("mobile"), "name", r.s("name"), "school", r.s("school"), "area", r.s("area"), "time", now()));
                return ok(null);
            // changed is removed before the answer is built, so this reply's status block already
            // shows 0.
            case "get_related_info": u.remove("changed"); return ok(account(u));
            // The token is kept as retired, so a later request with it gets 9004.
            case "logout": tokens.remove(r.s("verify")); retired.add(r.s("verify")); return ok(null);
            case "set_client_id": u.put("client_id", r.s("client_id")); return ok(null);
            // Each share earns one coin, stored as a coins row.
            case "share": insert("coins", o("user_id", u.get("id"), "title", "share", "num", 1, "ctime", now())); return ok(null);
            // The total sums every coin row, while items are paged: newest first, ids below max_id
            // when one is given, 20 at most. more.has is 1 when the page is full, and more.id is
            // the last id shown, which the app sends back as max_id.
            case "coin": {
                JSONArray items = new JSONArray();
                int total = 0;
                List<JSONObject> l = where("coins", "user_id", u.get("id"));
                Collections.reverse(l);
                for (JSONObject c : l) {
                    total += c.getIntValue("num");
                    // Any ctype other than 0 or 1 shows the rows with num 0 or less.
                    boolean shown = r.i("ctype") == 0 || (r.i("ctype") == 1) == (c.getIntValue("num") > 0);   // ctype 1 earned, 2 spent
                    if (shown && (r.i("max_id") <= 0 || c.getIntValue("id") < r.i("max_id")) && items.size() < 20)
                        items.add(o("id", c.get("id"), "title", c.get("title"), "ctime", c.get("ctime"), "num", c.get("num")));
                }
                return ok(o("items", items, "more", o("id", items.isEmpty() ? 0 : items.getJSONObject(items.size() - 1).get("id"),
                        "has", items.size() == 20 ? 1 : 0), "user_coin", o("coin_total", total),
                        "earnUrl", db.getJSONObject("config").get("help_url"), "exchangeUrl", db.getJSONObject("config").get("find_url")));
            }
            case "get_teacher_info": {
                JSONObject t = get("users", r.i("uid"));
                if (t == null) return err(1004, "no such user");
                JSONArray schools = new JSONArray();
                for (JSONObject s : rows("schools")) {
                    JSONArray cl = new JSONArray();
                    // Every class lists the teacher's own course, whatever the class's course
                    // field holds.
                    for (JSONObject c : where("classes", "teacher_ids", t.get("id"))) if (c.getIntValue("school_id") == s.getIntValue("id"))
                        cl.add(o("class_name", c.get("name"), "course", t.get("course")));
                    if (!cl.isEmpty()) schools.add(o("id", s.get("id"), "name", s.get("name"), "logo", s.get("logo"), "classes", cl));
                }
                return ok(o("id", t.get("id"), "name", t.get("name"), "head", t.get("head"), "sex", t.get("sex"), "schools", schools));
            }
            case "get_parent_info": {
                JSONObject p = get("users", r.i("uid"));
                if (p == null) return err(1004, "no such user");
                JSONArray ch = new JSONArray();
                for (JSONObject s : children(p)) {
                    JSONObject c = get("classes", s.getIntValue("class_id"));
                    ch.add(o("name", s.get("name"), "head", s.get("head"), "sex", s.get("sex"), "schools",
                            arr(o("name", get("schools", c.getIntValue("school_id")).get("name"), "classes", arr(c.get("name"))))));
                }
                return ok(o("id", p.get("id"), "name", p.get("name"), "head", p.get("head"), "sex", p.get("sex"), "children", ch));
            }
            // A number that already has an account is refused. The new parent gets a random
            // password and first_login 1.
            case "add_member": {
                if (!where("users", "mobile", r.s("mobile")).isEmpty()) return err(1005, "this mobile number already has an account");
                JSONObject m = insert("users", o("role", "p", "mobile", r.s("mobile"), "password", Long.toHexString(random.nextLong()), "name", r.s("name"),
                        "sex", r.i("sex"), "birthday", r.s("birthday"), "email", r.s("email"), "head", r.files.get("head"), "first_login", 1));
                // The caller's children are fixed before the loop, so the new member is linked
                // only to children the caller already parents. Each new link re-syncs that child's
                // family and teachers.
                List<JSONObject> mine = children(u);
                for (Object x : r.list("relations")) {
                    JSONObject s = relate(m, (JSONObject) x);
                    if (mine.contains(s) && !has(s.getJSONArray("parent_ids"), m.get("id"))) { s.getJSONArray("parent_ids").add(m.get("id")); resync(s); }
                }
                return ok(o("user", loginUser(m)));
            }
        }
        return null;
    }

    Object setting(Req r, String op) {
        JSONObject u = r.user;
        switch (op) {
            case "set_password":
                // Length counts Java chars. Setting a password also ends first_login.
                if (r.s("password").length() < 6) return err(1006, "the password needs at least 6 characters");
                u.put("password", r.s("password"));
                u.put("first_login", 0);
                return ok(null);
            case "update_password":
                // The old password must match exactly, and the length rule applies to the new one.
                if (!u.getString("password").equals(r.s("old_password"))) return err(1007, "the old password is wrong");
                if (r.s("new_password").length() < 6) return err(1006, "the password needs at least 6 characters");
                u.put("password", r.s("new_password"));
                // Ends every token of the user, this request's too, so the next request gets 9004
                // and the app must log in again.
                retire(u);
                return ok(null);
            case "set_user_info":
                // Only the fields present in the request change; a present but empty value still
                // overwrites.
                for (String k : new String[]{"name", "nick", "birthday", "email"}) if (r.p.containsKey(k)) u.put(k, r.s(k));
                if (r.p.containsKey("sex")) u.put("sex", r.i("sex"));
                if (r.files.containsKey("head")) u.put("head", r.files.get("head"));
                // Each posted relation is stored for its child, but the user is not added to that
                // child's parents here.
                for (Object x : r.list("relations")) relate(u, (JSONObject) x);
                return ok(o("user", loginUser(u)));
            case "get_personal": {
                JSONObject s = u.getJSONObject("settings");
                // A user without saved settings sees default_settings.
                return ok(s != null ? s : db.getJSONObject("default_settings"));
            }
            case "set_personal": {
                JSONObject s = new JSONObject(true);
                // The settings are rebuilt from the default keys: unknown keys are dropped, and
                // keys not sent go back to the defaults rather than keeping earlier values.
                for (String k : db.getJSONObject("default_settings").keySet()) s.put(k, r.p.containsKey(k) ? r.s(k) : db.getJSONObject("default_settings").get(k));
                u.put("settings", s);
                return ok(null);
            }
            case "feedback":
                insert("feedback", o("user_id", u.get("id"), "contact", r.s("contact"), "contact_me", r.s("contact_me"), "type", r.s("type"),
                        "content", r.s("content"), "time", now()));
                return ok(null);
            case "latest_version": return ok(db.getJSONObject("version"));
            case "set_child_info": {
                // With child_id, the named child of the caller; otherwise the first child the
                // caller may see.
                JSONObject s = kids(r).isEmpty() ? null : kids(r).get(0);
                if (s == null) return err(1004, "no such child");
                for (String k : new String[]{"name", "nick", "birthday", "height", "weight"}) if (r.p.containsKey(k)) s.put(k, r.s(k));
                if (r.p.containsKey("sex") && r.i("sex") >= 0) s.put("sex", r.i("sex"));   // the app sends -1 for "unchanged"
                if (r.files.containsKey("head")) s.put("head", r.files.get("head"));
                // The child's data is held by the family and teachers, so all of them must
                // re-sync.
                resync(s);
                return ok(o("child", o("id", s.get("id"), "name", s.get("name"), "nick", s.get("nick"), "head", s.get("head"), "sex", s.get("sex"),
                        "height", s.get("height"), "weight", s.get("weight"), "birthday", s.get("birthday"), "constellation", s.get("constellation"))));
            }
        }
        return null;
    }

    // ---- notices ----
    /** The notices a user receives (a teacher through groups or leave notices, a parent through the given children). */
    List<JSONObject> inbox(Req r) {
        // Parents see notices naming any of the requested children. Teachers see only notices
        // naming them in teacher_ids, so class notices sent to students never appear for a
        // teacher.
        List<JSONObject> l = new ArrayList<>();
        List<JSONObject> kids = teacher(r.user) ? new ArrayList<>() : kids(r);
        for (JSONObject n : rows("notices")) {
            // The same exclusion as in status: deleted for this user, or canceled.
            if (has(n.getJSONArray("deleted"), r.user.get("id")) || n.getIntValue("canceled") == 1) continue;
            if (teacher(r.user) ? has(n.getJSONArray("teacher_ids"), r.user.get("id")) : kids.stream().anyMatch(k -> has(n.getJSONArray("student_ids"), k.get("id"))))
                l.add(n);
        }
        return l;
    }

    /**
     * Returns the first requested child the notice names, or 0 for teachers and for no match. It
     * is part of the thread key, so a notice to two siblings shows only under the first sibling's
     * thread.
     */
    int childOf(Req r, JSONObject n) {
        if (teacher(r.user)) return 0;
        for (JSONObject k : kids(r)) if (has(n.getJSONArray("student_ids"), k.get("id"))) return k.getIntValue("id");
        return 0;
    }

    JSONObject from(Req r, JSONObject n) {
        JSONObject s = get("users", n.getIntValue("sender"));
        // Type 30 is named Leave and 29 Homework, type 0 gets an empty name, and every other type
        // above 0 is named Notice through the Math.min cap.
        String[] names = {"", "Notice"};
        return o("id", s.get("id"), "type", n.get("type"), "name", s.get("name"), "logo", s.get("head"), "label", s.get("course"),
                "type_name", n.getIntValue("type") == 30 ? "Leave" : n.getIntValue("type") == 29 ? "Homework" : names[Math.min(n.getIntValue("type"), 1)], "class_id", n.get("class_id"),
                "child_id", childOf(r, n), "mobile", s.get("mobile"));
    }

    JSONObject noticeItem(JSONObject n) {
        JSONObject s = get("users", n.getIntValue("sender"));
        JSONObject item = o("id", n.get("id"), "from_user", o("id", s.get("id"), "name", s.get("name"), "head", s.get("head"), "sex", s.get("sex"),
                "mobile", s.get("mobile")), "time", n.get("time"), "time_str", timeStr(n.getString("time")), "words", n.get("words"),
                "voice", n.get("voice"), "video", n.get("video"), "pictures", n.getJSONArray("pictures") == null ? new JSONArray() : n.get("pictures"));
        // Homework notices carry eid, set by homeworkNotice, and get a summary in which pics is a
        // count and voice is 0 or 1.
        if (n.getIntValue("eid") > 0) {
            JSONObject e = get("exercises", n.getIntValue("eid"));
            if (e != null) item.put("exercises", o("eid", e.get("id"), "class_id", n.get("class_id"), "course_name", e.get("course_name"),
                    "index_words", e.get("words"), "notice_words", n.get("words"), "pics", e.getJSONArray("pics") == null ? 0 : e.getJSONArray("pics").size(), "voice", e.get("voice") == null ? 0 : 1,
                    "reply_close", e.get("reply_close"), "reply_close_ctime", e.get("reply_close_ctime"), "status", 1, "etype", e.get("etype"),
                    "teacher", person(get("users", e.getIntValue("uid")))));
        }
        return item;
    }

    /**
     * Threads are matched by sender and type only; the child part of the index key is not used
     * here.
     */
    boolean sameThread(JSONObject n, int fromId, int fromType) { return n.getIntValue("sender") == fromId && n.getIntValue("type") == fromType; }

    JSONObject notice(Req r, String op) {
        JSONObject u = r.user;
        Object uid = u.get("id");
        switch (op) {
            case "index": {
                // Threads are keyed by sender, type and child in first-seen order. Because the
                // inbox is reversed, the newest notice of each thread sets its summary, and every
                // unread notice adds one to that thread's unread count.
                Map<String, JSONObject> threads = new java.util.LinkedHashMap<>();
                List<JSONObject> in = inbox(r);
                Collections.reverse(in);
                for (JSONObject n : in) {
                    String key = n.get("sender") + "_" + n.get("type") + "_" + childOf(r, n);
                    JSONObject th = threads.get(key);
                    if (th == null) {
                        // The sound comes from set_thread's sender_type key, with "open" as the
                        // default.
                        JSONObject snd = u.getJSONObject("sounds");
                        threads.put(key, th = o("from", from(r, n), "words", n.get("words"), "voice", n.get("voice"), "time", n.get("time"),
                                "time_str", timeStr(n.getString("time")), "sound", snd == null || snd.get(n.get("sender") + "_" + n.get("type")) == null ? "open" : snd.get(n.get("sender") + "_" + n.get("type")), "unread", 0));
                    }
                    if (!has(n.getJSONArray("read"), uid)) th.put("unread", th.getIntValue("unread") + 1);
                }
                boolean canPublish = teacher(u);
                return ok(o("can_publish", canPublish ? 1 : 0, "list", new JSONArray(new ArrayList<>(threads.values()))));
            }
            case "thread": case "leave": {
                // max_id and min_id default to -1, which turns them off, and num defaults to 20.
                int fromId = r.i("from_id"), fromType = r.i("from_type"), max = r.i("max_id", -1), min = r.i("min_id", -1), num = r.i("num", 20);
                JSONArray list = new JSONArray();
                JSONObject first = null;
                List<JSONObject> in = inbox(r);
                Collections.reverse(in);
                for (JSONObject n : in) {
                    // the app sends its newest id as max_id ("new": ids above it) and its oldest as min_id ("old": ids below it)
                    if (!sameThread(n, fromId, fromType) || (max > 0 && n.getIntValue("id") <= max) || (min > 0 && n.getIntValue("id") >= min)) continue;
                    // first is the newest matching notice, even one beyond num, and it fills the
                    // from block.
                    if (first == null) first = n;
                    // Only the notices returned are marked read, so matching ones beyond num stay
                    // unread and keep counting in status.
                    if (list.size() < num) { list.add(noticeItem(n)); markRead(n, uid); }
                }
                return ok(o("from", first == null ? null : from(r, first), "list", list));
            }
            case "delete_thread":
                // Deletion only hides these notices for this user.
                for (JSONObject n : inbox(r)) if (sameThread(n, r.i("from_id"), r.i("from_type"))) add(n, "deleted", uid);
                return ok(null);
            case "delete_notice": {
                JSONObject n = get("notices", r.i("notice_id"));
                if (n == null) return err(1004, "no such notice");
                // Any notice id is accepted; the notice is hidden only for this user.
                add(n, "deleted", uid);
                return ok(null);
            }
            case "set_thread": {
                JSONObject snd = u.getJSONObject("sounds");
                if (snd == null) u.put("sounds", snd = new JSONObject());
                // Stored under the same sender_type key that the index case reads back.
                snd.put(r.i("from_id") + "_" + r.i("from_type"), r.s("sound"));
                return ok(null);
            }
            case "get_publish_scope": {
                JSONArray grades = new JSONArray();
                Set<Integer> seen = new HashSet<>();
                // One entry per grade_id, taking its name and year from the first class found in
                // that grade.
                for (JSONObject c : where("classes", "school_id", r.i("school_id")))
                    if (seen.add(c.getIntValue("grade_id"))) grades.add(o("id", c.get("grade_id"), "name", c.get("grade"), "year", c.get("year")));
                return ok(o("all_teachers", 1, "grades", grades));
            }
            case "publish": {
                JSONArray st = new JSONArray();
                // The students of every class in the chosen grades, plus all teachers of the
                // school when all_teachers is 1. Such a notice has class_id 0.
                JSONArray grades = ids(r.s("grade_ids"));
                for (JSONObject c : where("classes", "school_id", r.i("school_id")))
                    if (has(grades, c.get("grade_id"))) for (JSONObject s : where("students", "class_id", c.get("id"))) st.add(s.get("id"));
                JSONArray ts = new JSONArray();
                if (r.i("all_teachers") == 1) for (JSONObject t : where("users", "school_id", r.i("school_id"))) if (teacher(t)) ts.add(t.get("id"));
                newNotice(r, 1, 0, st, ts);
                return ok(null);
            }
            case "send": {
                JSONArray st = new JSONArray(), ts = new JSONArray(), target = new JSONArray();
                int classId = 0;
                // classId ends as the id of the last posted class. A class sent without students
                // means all of its students, and students may be given as ids or as objects.
                for (Object x : r.list("classes")) {
                    JSONObject c = (JSONObject) x;
                    classId = c.getIntValue("classid");
                    JSONArray s = c.getJSONArray("students");
                    if (s == null || s.isEmpty()) for (JSONObject k : where("students", "class_id", classId)) st.add(k.get("id"));
                    else for (Object k : s) st.add(k instanceof JSONObject ? ((JSONObject) k).get("id") : k);
                }
                for (Object x : r.list("groups")) {
                    JSONObject g = (JSONObject) x, row = get("groups", g.getIntValue("id"));
                    JSONArray tt = g.getJSONArray("teachers");
                    // A group's receivers are the posted teachers, else the stored group's
                    // members, else none.
                    for (Object k : tt == null || tt.isEmpty() ? (row == null ? new JSONArray() : row.getJSONArray("teacher_ids")) : tt)
                        ts.add(k instanceof JSONObject ? ((JSONObject) k).get("id") : k);
                }
                JSONObject n = newNotice(r, 1, classId, st, ts);
                n.put("time_to_send", r.s("time_to_send"));
                n.put("sms", r.i("sms"));
                return ok(o("id", n.get("id")));
            }
            case "my_send_list": {
                JSONArray list = new JSONArray();
                List<JSONObject> mine = where("notices", "sender", uid);
                Collections.reverse(mine);
                // from is an offset into all of the sender's notices, newest first, counting
                // deleted ones too. num of 0 or less means 20.
                int from = r.i("from"), num = r.i("num", 20);
                for (int i = from; i < mine.size() && list.size() < (num > 0 ? num : 20); i++)
                    if (mine.get(i).getIntValue("sender_deleted") == 0) list.add(sent(mine.get(i)));
                // the list names each class's students by id (the app's ClassesReceiver); the detail gives them with has_read
                for (Object s : list) for (Object c : ((JSONObject) s).getJSONObject("target").getJSONArray("classes"))
                    ((JSONObject) c).put("students", new JSONArray(((JSONObject) c).getJSONArray("students").stream().map(x -> ((JSONObject) x).get("id")).collect(java.util.stream.Collectors.toList())));
                return ok(o("list", list));
            }
            case "my_send_detail": {
                JSONObject n = get("notices", r.i("id"));
                return n == null ? err(1004, "no such notice") : ok(sent(n));
            }
            case "clear_send_list": for (JSONObject n : where("notices", "sender", uid)) n.put("sender_deleted", 1); return ok(null);
            case "delete_send_notice": case "cancel_send_notice": {
                JSONObject n = get("notices", r.i("id"));
                // Only the sender may delete or cancel. A canceled notice drops out of every inbox
                // and status count.
                if (n == null || n.getIntValue("sender") != u.getIntValue("id")) return err(1004, "no such notice");
                n.put(op.startsWith("delete") ? "sender_deleted" : "canceled", 1);
                return ok(null);
            }
            case "lognotice": {
                JSONArray items = new JSONArray();
                int more = r.i("moreId");
                List<JSONObject> logs = where("logs", "to", uid);
                Collections.reverse(logs);
                for (JSONObject l : logs) {
                    // Only logs of the asked types are shown, newest first, below moreId, 20 at
                    // most; the loop goes on but adds nothing once 20 are in.
                    if (l.getIntValue("types") != r.i("types") || (more > 0 && l.getIntValue("id") >= more) || items.size() >= 20) continue;
                    JSONObject by = get("users", l.getIntValue("by"));
                    items.add(o("id", l.get("id"), "user", o("head", by.get("head"), "label", by.get("name")), "ctime", l.get("time"),
                            "comment_content", l.get("content"), "feed", o("id", l.get("feed_id"), "content_type", l.get("kind"))));
                }
                return ok(o("items", items, "more", o("id", items.isEmpty() ? 0 : items.getJSONObject(items.size() - 1).get("id"), "has", items.size() == 20 ? 1 : 0)));
            }
            // Removing these logs also clears their badges from status.
            case "clear_lognotice": t("logs").removeIf(x -> ((JSONObject) x).getIntValue("to") == u.getIntValue("id") && ((JSONObject) x).getIntValue("types") == r.i("types")); return ok(null);
        }
        return null;
    }

    /**
     * Adds a value once, comparing as text, and creates the array when it is missing.
     */
    static void add(JSONObject row, String k, Object v) {
        JSONArray a = row.getJSONArray(k);
        if (a == null) row.put(k, a = new JSONArray());
        if (!has(a, v)) a.add(v);
    }

    void markRead(JSONObject n, Object uid) { add(n, "read", uid); }

    /**
     * Pictures named in pic_seqs are resolved by newPics against the uploaded parts. A posted
     * voice_id or video_id replaces an uploaded voice or video.
     */
    JSONObject newNotice(Req r, int type, int classId, JSONArray students, JSONArray teachers) {
        JSONObject n = o("school_id", r.i("school_id"), "sender", r.user.get("id"), "type", type, "class_id", classId,
                "student_ids", students, "teacher_ids", teachers, "words", r.s("words"), "time", now(),
                "pictures", newPics(ids0(r.s("pic_seqs")), r.files, null), "voice", voice(r, "voice"), "video", video(r));
        if (r.i("voice_id") > 0) n.put("voice", findMedia("voice", r.i("voice_id")));
        if (r.i("video_id") > 0) n.put("video", findMedia("video", r.i("video_id")));
        return insert("notices", n);
    }

    /**
     * The receiving students are grouped by class in first-seen order. A student counts as read
     * when any of its parents is in the notice's read list. Teachers form one group with id 0,
     * read by their own id. For example, three students of whom one has a parent who read gives
     * sent_num 3 and read_num 1.
     */
    JSONObject sent(JSONObject n) {
        JSONArray classes = new JSONArray(), groups = new JSONArray();
        Map<Integer, JSONArray> byClass = new java.util.LinkedHashMap<>();
        for (Object sid : n.getJSONArray("student_ids")) {
            JSONObject s = get("students", (Integer) sid);
            byClass.computeIfAbsent(s.getIntValue("class_id"), k -> new JSONArray()).add(s);
        }
        int sentNum = 0, readNum = 0;
        for (Map.Entry<Integer, JSONArray> e : byClass.entrySet()) {
            JSONArray st = new JSONArray();
            int read = 0;
            for (Object x : e.getValue()) {
                JSONObject s = (JSONObject) x;
                boolean r = s.getJSONArray("parent_ids").stream().anyMatch(p -> has(n.getJSONArray("read"), p));
                if (r) read++;
                st.add(o("id", s.get("id"), "name", s.get("name"), "head", s.get("head"), "sex", s.get("sex"), "has_read", r ? 1 : 0));
            }
            sentNum += st.size();
            readNum += read;
            classes.add(o("classid", e.getKey(), "name", get("classes", e.getKey()).get("name"), "students", st, "sent_num", st.size(), "read_num", read));
        }
        if (!n.getJSONArray("teacher_ids").isEmpty()) {
            JSONArray tt = new JSONArray();
            int read = 0;
            for (Object id : n.getJSONArray("teacher_ids")) {
                boolean r = has(n.getJSONArray("read"), id);
                if (r) read++;
                tt.add(o("id", id, "name", get("users", (Integer) id).get("name"), "has_read", r ? 1 : 0));
            }
            sentNum += tt.size();
            readNum += read;
            groups.add(o("id", 0, "name", "Teachers", "teachers", tt, "sent_num", tt.size(), "read_num", read));
        }
        return o("id", n.get("id"), "words", n.get("words"), "type", n.get("type"), "target", o("school_id", n.get("school_id"), "classes", classes, "groups", groups),
                "sent_num", sentNum, "read_num", readNum, "canceled", n.getIntValue("canceled"), "is_sent", 1, "time_to_send", n.getLongValue("time_to_send"),
                "created_time", n.get("time"), "original_time", n.get("time"), "sms", n.getIntValue("sms"),
                "voice", n.get("voice") == null ? new JSONObject() : n.get("voice"), "pictures", n.get("pictures"),
                "video", n.get("video") == null ? new JSONObject() : n.get("video"));
    }

    // ---- media ----
    static JSONArray ids0(String csv) {
        // Keeps every non-empty trimmed entry as text, not only numbers, since picture names may
        // be part names or URLs.
        JSONArray a = new JSONArray();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) a.add(s.trim());
        return a;
    }

    /** Pictures named in order: an uploaded part under that name, the id of a stored picture, or a seed/remote URL. */
    JSONArray newPics(JSONArray names, Map<String, String> files, JSONObject owner) {
        JSONArray out = new JSONArray();
        if (names == null) return out;
        for (Object x : names) {
            String name = String.valueOf(x), url = files.get(name);
            if (url == null && name.contains(";")) url = files.get(name.substring(0, name.indexOf(';')));
            if (url == null && name.matches("\\d+")) {
                JSONObject old = get("pics", Integer.parseInt(name));
                if (old != null) { out.add(old); continue; }
            }
            if (url == null && name.startsWith("http")) url = name;
            if (url == null) continue;
            out.add(insert("pics", o("small", url, "middle", url, "big", url, "width", 64, "height", 64, "time", now())));
        }
        return out;
    }

    JSONObject voice(Req r, String part) {
        String url = r.files.get(part);
        if (url == null) return null;
        // The length in seconds comes from the <part>_time parameter; there is no row when nothing
        // was uploaded.
        return insert("voices", o("url", url, "second", r.i(part + "_time"), "time", now()));
    }

    JSONObject video(Req r) {
        String url = r.files.get("video");
        if (url == null) return null;
        return insert("videos", o("videoUrl", url, "videoTime", r.i("video_time"), "videoSize", 0, "coverUrl", r.files.get("video_cover"),
                "coverWidth", 64, "coverHeight", 64));
    }

    JSONObject findMedia(String kind, int id) { return get(kind.equals("voice") ? "voices" : "videos", id); }

    // ---- class zone and tree house (feeds: kind 0 = class zone of class obj, kind 1 = tree house of child obj) ----
    JSONObject feedItem(Req r, JSONObject f) {
        JSONObject by = get("users", f.getIntValue("user_id"));
        JSONArray favs = new JSONArray(), comments = new JSONArray();
        for (Object id : f.getJSONArray("favs")) favs.add(o("id", id, "head", get("users", (Integer) id).get("head")));
        for (Object c : f.getJSONArray("comments")) comments.add(comment((JSONObject) c));
        // Authors may edit their own posts. Any teacher may also edit class-zone posts, but not
        // other users' tree-house entries.
        boolean mine = f.getIntValue("user_id") == r.user.getIntValue("id") || (f.getIntValue("kind") == 0 && teacher(r.user));
        JSONObject item = o("id", f.get("id"), "words", f.get("words"), "can_edit", mine ? 1 : 0, "time", f.get("time"),
                "time_str", timeStr(f.getString("time")), "position", f.get("position"), "longitude", f.get("longitude"), "latitude", f.get("latitude"),
                "user", o("id", by.get("id"), "head", by.get("head"), "nick", by.get("nick"), "name", by.get("name"), "sex", by.get("sex"),
                        "relation", by.get("relation")), "voice", f.get("voice"), "pictures", f.get("pictures"), "favor_list", favs, "comment_list", comments);
        // Tree-house entries also carry the child's id and the tag name.
        if (f.getIntValue("kind") == 1) { item.put("child_id", f.get("obj")); item.put("tag", tagName(f)); }
        return item;
    }

    /** An entry's tag is stored as {id, name}; the app reads the name (TreeData.tag, AlbumPictureData.tag, a string). */
    static String tagName(JSONObject f) {
        return f.getJSONObject("tag") == null ? null : f.getJSONObject("tag").getString("name");
    }

    JSONObject comment(JSONObject c) {
        JSONObject by = get("users", c.getIntValue("user_id"));
        return o("comment", o("id", c.get("id"), "content", c.get("content"), "to_user", c.get("to_user"), "ctime", c.get("ctime")),
                "user", o("id", by.get("id"), "name", by.get("name"), "head", by.get("head")));
    }

    JSONObject newFeed(Req r, int kind, int obj) {
        JSONObject f = o("kind", kind, "obj", obj, "user_id", r.user.get("id"), "words", r.s("words"), "time", now(),
                "position", r.s("position"), "longitude", r.s("longitude"), "latitude", r.s("latitude"), "voice", voice(r, "voice"),
                "pictures", newPics(ids0(r.s("pic_seqs")), r.files, null), "favs", new JSONArray(), "comments", new JSONArray());
        if (r.i("voice_id") > 0) f.put("voice", findMedia("voice", r.i("voice_id")));
        return insert("feeds", f);
    }

    /** Newest first; "old" pages go below max_id. */
    JSONArray feeds(Req r, int kind, int obj, int num) {
        JSONArray out = new JSONArray();
        List<JSONObject> l = rows("feeds");
        Collections.reverse(l);
        // max_id, else last_id, bounds only "old" pages; any other type starts from the newest
        // post.
        int max = r.i("max_id") > 0 ? r.i("max_id") : r.i("last_id");
        // A tag filter matches the stored tag's id or name as text. With a tag given, untagged
        // entries never match.
        for (JSONObject f : l)
            if (f.getIntValue("kind") == kind && f.getIntValue("obj") == obj && (!"old".equals(r.s("type")) || max <= 0 || f.getIntValue("id") < max) && out.size() < num
                    && (r.s("tag").isEmpty() || f.getJSONObject("tag") != null && (r.s("tag").equals(f.getJSONObject("tag").getString("id")) || r.s("tag").equals(f.getJSONObject("tag").getString("name")))))
                out.add(feedItem(r, f));
        return out;
    }

    /**
     * Collects the pictures of every matching feed, newest feed first, skipping those listed in
     * the feed's hidden array. total counts them all, and start and num pick the page.
     */
    JSONObject album(Req r, int kind, int obj) {
        JSONArray pics = new JSONArray();
        List<JSONObject> l = rows("feeds");
        Collections.reverse(l);
        for (JSONObject f : l) {
            if (f.getIntValue("kind") != kind || f.getIntValue("obj") != obj) continue;
            JSONObject by = get("users", f.getIntValue("user_id"));
            for (Object x : f.getJSONArray("pictures")) {
                JSONObject p = (JSONObject) x;
                if (has(f.getJSONArray("hidden"), p.get("id"))) continue;
                pics.add(o("id", p.get("id"), "small", p.get("small"), "middle", p.get("middle"), "big", p.get("big"), "width", p.get("width"),
                        "height", p.get("height"), "time", p.get("time"), "time_str", timeStr(p.getString("time")), "words", f.get("words"),
                        "can_edit", f.getIntValue("user_id") == r.user.getIntValue("id") ? 1 : 0, "tag", tagName(f),
                        "user", o("id", by.get("id"), "mobile", by.get("mobile"), "name", by.get("name"), "nick", by.get("nick"), "sex", by.get("sex"),
                                "head", by.get("head"), "title", by.get("title"))));
            }
        }
        // start wins over offset, a negative start becomes 0, and num of 0 or less means 20. For
        // example, 45 pictures with start 40 give the 5 pictures from 40 to 44.
        int start = Math.max(r.i("start", r.i("offset", 0)), 0), num = r.i("num", 20);
        JSONArray page = new JSONArray(pics.subList(Math.min(start, pics.size()), Math.min(start + (num > 0 ? num : 20), pics.size())));
        return o("total", pics.size(), "pictures", page);
    }

    JSONObject classOf(Req r) {
        // class_id wins. Without it, a positive child_id the caller may see gives that child's
        // class.
        JSONObject c = get("classes", r.i("class_id"));
        if (c == null && !kids(r).isEmpty() && r.i("child_id") > 0) c = get("classes", kids(r).get(0).getIntValue("class_id"));
        return c;
    }

    Object klass(Req r, String op) {
        JSONObject c = classOf(r);
        // These four ops work without a class; every other op fails with 1004 when none is found.
        if (c == null && !op.matches("notice_classes|picture_to_classes|record|child_classes")) return err(1004, "no such class");
        switch (op) {
            case "info": {
                JSONObject d = cls(c);
                d.put("record_enabled", 1);
                return ok(d);
            }
            case "notice_students": case "picture_to_students":
                // The notice goes to the listed students of this class. With sync_album set, the
                // same request also posts to the class zone.
                newNotice(r, 1, c.getIntValue("id"), ids(r.s("student_ids")), new JSONArray());
                if (r.i("sync_album") == 1) newFeed(r, 0, c.getIntValue("id"));
                return ok(null);
            case "notice_classes": case "picture_to_classes":
                for (Object cid : ids(r.s("class_ids"))) {
                    JSONArray st = new JSONArray();
                    for (JSONObject s : where("students", "class_id", cid)) st.add(s.get("id"));
                    newNotice(r, 1, (Integer) cid, st, new JSONArray());
                    if (r.i("sync_album") == 1) newFeed(r, 0, (Integer) cid);
                }
                return ok(null);
            case "record": {
                // record must be JSON object text. One row is stored per class in classes, all for
                // the same student.
                JSONObject rec = r.s("record").startsWith("{") ? JSON.parseObject(r.s("record")) : null;
                if (rec == null) return err(1010, "no record sent");
                for (Object cid : ids(r.s("classes")))
                    insert("records", o("class_id", cid, "student_id", rec.get("student_id"), "mood", rec.get("mood"), "temperature", rec.get("temperature"),
                            "stool_num", rec.get("stool_num"), "water", rec.get("water"), "sleep", rec.get("sleep"), "words", rec.get("words"),
                            "date", r.s("date").isEmpty() ? today() : r.s("date"), "time", now(), "teacher_id", r.user.get("id")));
                return ok(null);
            }
            case "record_list": case "grow_book": {
                JSONArray list = new JSONArray();
                for (JSONObject x : where("records", "class_id", c.get("id"))) {
                    // grow_book filters by month and record_list by date, both as text prefixes;
                    // an empty value lists all of the class's records.
                    String date = r.s(op.equals("grow_book") ? "month" : "date");
                    if (!date.isEmpty() && !x.getString("date").startsWith(date)) continue;
                    if (r.i("child_id") > 0 && x.getIntValue("student_id") != r.i("child_id")) continue;
                    JSONObject s = get("students", x.getIntValue("student_id")), t = get("users", x.getIntValue("teacher_id"));
                    JSONObject item = o("id", x.get("id"), "class_id", x.get("class_id"), "student", o("id", s.get("id"), "head", s.get("head"), "name", s.get("name"), "sex", s.get("sex")),
                            "mood", x.get("mood"), "stool_num", x.get("stool_num"), "temperature", x.get("temperature"), "water", x.get("water"), "sleep", x.get("sleep"),
                            "words", x.get("words"), "date", x.get("date"), "time", x.get("time"), "time_str", timeStr(x.getString("time")), "teacher_id", x.get("teacher_id"),
                            "child_id", s.get("id"), "teacher", o("id", t.get("id"), "name", t.get("name"), "head", t.get("head"), "sex", t.get("sex")));
                    list.add(item);
                    // Listing marks each record shown as read for the caller, which removes it
                    // from the status counts.
                    add(x, "read", r.user.get("id"));
                }
                return ok(o("list", list));
            }
            case "post_content": {
                JSONObject f = newFeed(r, 0, c.getIntValue("id"));
                if (r.i("send_notice") == 1) {
                    JSONArray st = new JSONArray();
                    for (JSONObject s : where("students", "class_id", c.get("id"))) st.add(s.get("id"));
                    JSONObject n = newNotice(r, 1, c.getIntValue("id"), st, new JSONArray());
                    // The notice reuses the post's pics rows instead of resolving the uploads
                    // again.
                    n.put("pictures", f.get("pictures"));
                }
                return ok(o("info", feedItem(r, f)));
            }
            case "feed_list": {
                int num = r.i("num", 20);
                JSONArray l = feeds(r, 0, c.getIntValue("id"), num > 0 ? num : 20);
                // Opening a newest page, not an "old" one, sets the seen mark to the highest id
                // among feeds whose obj is this class, so status stops counting those posts.
                if (!"old".equals(r.s("type"))) seen(c, r.user, where("feeds", "obj", c.get("id")).stream().mapToInt(f -> f.getIntValue("id")).max().orElse(0));
                return ok(o("newspaper", c.get("newspaper"), "feed_list", l, "can_edit", teacher(r.user) ? 1 : 0, "has_more", l.size() == num ? 1 : 0));
            }
            case "delete_feed": {
                JSONObject f = get("feeds", r.i("feed_id"));
                if (f == null || f.getIntValue("kind") != 0) return err(1004, "no such post");
                // The author or any teacher may delete a class-zone post.
                if (f.getIntValue("user_id") != r.user.getIntValue("id") && !teacher(r.user)) return err(1008, "not allowed");
                t("feeds").remove(f);
                return ok(null);
            }
            case "update_newspaper":
                c.put("newspaper", r.s("words"));
                if (r.i("if_notice") == 1) {
                    JSONArray st = new JSONArray();
                    for (JSONObject s : where("students", "class_id", c.get("id"))) st.add(s.get("id"));
                    newNotice(r, 1, c.getIntValue("id"), st, new JSONArray());
                }
                return ok(null);
            case "album": return ok(album(r, 0, c.getIntValue("id")));
            case "detail": {
                JSONObject f = get("feeds", r.i("feed_id"));
                return f == null ? err(1004, "no such post") : ok(arr(feedItem(r, f)));
            }
            case "update_class_info":
                if (r.files.containsKey("logo")) c.put("logo", r.files.get("logo"));
                return ok(o("info", o("id", c.get("id"), "name", c.get("name"), "logo", c.get("logo"))));
            case "app_list": {
                JSONArray l = new JSONArray();
                // Each app URL gets the class id appended as a query parameter.
                for (JSONObject a : rows("class_apps")) l.add(o("icon", a.get("icon"), "name", a.get("name"), "url", a.getString("url") + "?class_id=" + c.get("id")));
                return ok(o("list", l));
            }
            case "child_classes": {
                JSONArray l = new JSONArray();
                Set<Integer> seen = new HashSet<>();
                // Lists each class of the caller's children once, even with siblings in it.
                for (JSONObject k : kids(r)) if (seen.add(k.getIntValue("class_id"))) {
                    JSONObject d = cls(get("classes", k.getIntValue("class_id")));
                    l.add(o("id", d.get("id"), "students", d.get("students")));
                }
                return ok(l);
            }
        }
        return null;
    }

    Object tree(Req r, String op) {
        List<JSONObject> ks = kids(r);
        // Needs a positive child_id naming a child the caller may see; ks then holds only that
        // child.
        if (ks.isEmpty() || r.i("child_id") <= 0) return err(1004, "no such child");
        int child = ks.get(0).getIntValue("id");
        // tree_id wins over feed_id.
        JSONObject f = get("feeds", r.i("tree_id") > 0 ? r.i("tree_id") : r.i("feed_id"));
        // An entry of another child, or a class-zone post, is treated as missing.
        if (f != null && (f.getIntValue("kind") != 1 || f.getIntValue("obj") != child)) f = null;
        switch (op) {
            case "list": { int num = r.i("num", 20); return ok(o("list", feeds(r, 1, child, num > 0 ? num : 20))); }
            case "publish": return ok(o("info", feedItem(r, newFeed(r, 1, child))));
            case "detail": return f == null ? err(1004, "no such entry") : ok(arr(feedItem(r, f)));
            case "delete": if (f == null) return err(1004, "no such entry"); t("feeds").remove(f); return ok(null);
            case "mark": {
                if (f == null) return err(1004, "no such entry");
                // Looks for the tag id among the sub_tags of every configured tag.
                for (Object t : db.getJSONObject("config").getJSONArray("tags"))
                    for (Object st : ((JSONObject) t).getJSONArray("sub_tags")) if (((JSONObject) st).getIntValue("id") == r.i("tag_id")) f.put("tag", o("id", r.i("tag_id"), "name", ((JSONObject) st).get("name")));
                // Succeeds only when the entry now carries the asked tag. An unknown tag_id leaves
                // any earlier tag in place and answers 1004.
                return f.containsKey("tag") && f.getJSONObject("tag").getIntValue("id") == r.i("tag_id") ? ok(null) : err(1004, "no such tag");
            }
            case "clear_mark": if (f == null) return err(1004, "no such entry"); f.remove("tag"); return ok(null);
            case "album": return ok(album(r, 1, child));
            case "delete_picture":
                // Pictures are only hidden, which album skips; feed lists still show them.
                for (JSONObject x : rows("feeds"))
                    if (x.getIntValue("kind") == 1 && x.getIntValue("obj") == child && x.getJSONArray("pictures").stream().anyMatch(p -> ((JSONObject) p).getIntValue("id") == r.i("picture_id")))
                        add(x, "hidden", r.i("picture_id"));
                return ok(null);
        }
        return null;
    }

    /** comment/ and fav/: types 0 = class-zone post, other = tree-house entry; the author hears of it through the hub log. */
    Object social(Req r, String op) {
        JSONObject f = get("feeds", r.i("feed_id"));
        if (f == null) return err(1004, "no such post");
        Object uid = r.user.get("id");
        switch (op) {
            case "comment/send": {
                // to_user is set only for a reply, when both comment_id and to_uid are positive.
                JSONObject to = r.i("comment_id") > 0 && r.i("to_uid") > 0 ? get("users", r.i("to_uid")) : null;
                // Comment ids are 1000 above the shared sequence, so they stay unique across all
                // feeds: a sequence value of 5 gives 1005.
                JSONObject c = o("id", (int) seq() + 1000, "user_id", uid, "content", r.s("content"), "ctime", now(),
                        "to_user", to == null ? null : o("id", to.get("id"), "name", to.get("name")));
                f.getJSONArray("comments").add(c);
                log(r, f, c.getString("content"));
                return ok(arr(comment(c)));
            }
            case "comment/del":
                // Only the commenter's own comment with that id is removed.
                f.getJSONArray("comments").removeIf(x -> ((JSONObject) x).getIntValue("id") == r.i("id") && ((JSONObject) x).get("user_id").equals(uid));
                return ok(null);
            case "comment/get_list": {
                JSONArray items = new JSONArray();
                List<Object> l = new ArrayList<>(f.getJSONArray("comments"));
                Collections.reverse(l);
                // Newest first, ids below more_id, 20 at most.
                for (Object x : l) if ((r.i("more_id") <= 0 || ((JSONObject) x).getIntValue("id") < r.i("more_id")) && items.size() < 20) items.add(comment((JSONObject) x));
                return ok(o("items", items, "more", o("id", items.isEmpty() ? 0 : items.getJSONObject(items.size() - 1).getJSONObject("comment").get("id"))));
            }
            case "fav/send":
                add(f, "favs", uid);
                log(r, f, null);
                return ok(arr(o("id", uid, "head", r.user.get("head"))));
            case "fav/del": f.getJSONArray("favs").remove(uid); return ok(null);
        }
        return null;
    }

    /**
     * Nothing is logged when users act on their own posts. types is 0 for the class zone and 1 for
     * the tree house, and kind is 1 for a comment and 2 for a like.
     */
    void log(Req r, JSONObject f, String content) {
        if (f.getIntValue("user_id") != r.user.getIntValue("id"))
            insert("logs", o("to", f.get("user_id"), "by", r.user.get("id"), "types", f.getIntValue("kind") == 0 ? 0 : 1, "feed_id", f.get("id"),
                    "kind", content == null ? 2 : 1, "content", content, "time", now()));
    }

    Object misc(Req r, String op) {
        JSONObject u = r.user;
        switch (op) {
            case "info/find": return ok(o("sections", db.get("discovery")));
            // Adds the type once; status reports found as 0 after type 0.
            case "info/set_read": add(u, "read_find", r.i("type")); return ok(null);
            case "app/groups": {
                JSONArray l = new JSONArray();
                for (JSONObject g : where("groups", "school_id", r.i("school_id"))) {
                    JSONArray ts = new JSONArray();
                    for (Object id : g.getJSONArray("teacher_ids")) {
                        JSONObject p = person(get("users", (Integer) id));
                        p.put("first_letter", p.getString("name").substring(0, 1).toUpperCase());
                        ts.add(p);
                    }
                    l.add(o("id", g.get("id"), "name", g.get("name"), "logo", g.get("logo"), "in_group", has(g.getJSONArray("teacher_ids"), u.get("id")) ? 1 : 0, "teachers", ts));
                }
                return ok(o("list", l));
            }
            case "app/contact_of_class": {
                JSONObject c = get("classes", r.i("class_id"));
                if (c == null) return err(1004, "no such class");
                return ok(o("class", o("id", c.get("id"), "school_id", c.get("school_id"), "is_head", c.getIntValue("head_teacher") == u.getIntValue("id") ? 1 : 0,
                        "teachers", teachersOf(c))));
            }
            case "sms/add_bl": add(u, "blacklist", r.i("to_id")); return ok(null);
            // The cast to Object makes remove drop the value itself, not the element at that
            // index.
            case "sms/del_bl": { JSONArray b = u.getJSONArray("blacklist"); if (b != null) b.remove((Object) r.i("to_id")); return ok(null); }
        }
        return null;
    }

    JSONObject appBox(Req r) {
        JSONArray list = new JSONArray(), banner = new JSONArray();
        for (JSONObject a : rows("apps")) list.add(o("id", a.get("id"), "name", a.get("name"), "icon", a.get("icon"), "url", a.get("url")));
        for (Object b : db.getJSONArray("banners")) banner.add(b);
        return ok(o("list", list, "banner", banner));
    }

    // ---- homework ----
    JSONObject exercise(Req r, JSONObject e, int child) {
        // publish_num counts the current students of all of the homework's classes. reply_num
        // counts every stored answer, and marking_num those with status 1.
        JSONObject subs = e.getJSONObject("subs"), t = get("users", e.getIntValue("uid"));
        int reply = 0, marked = 0, total = 0;
        for (Object cid : e.getJSONArray("class_ids")) total += where("students", "class_id", cid).size();
        for (String k : subs.keySet()) { reply++; if (subs.getJSONObject(k).getIntValue("status") == 1) marked++; }
        JSONObject mine = child > 0 ? subs.getJSONObject(String.valueOf(child)) : null;
        // class_ids is sent as text, so [3, 5] becomes "3,5". A child without an answer gets
        // status 7, and the teacher's view (child 0) gets status 1.
        return o("id", e.get("id"), "eid", e.get("id"), "uid", e.get("uid"), "class_id", e.getJSONArray("class_ids").isEmpty() ? 0 : e.getJSONArray("class_ids").get(0),
                "class_ids", e.getJSONArray("class_ids").toJavaList(Integer.class).toString().replaceAll("[\\[\\] ]", ""), "course", e.getIntValue("course"),
                "course_name", e.get("course_name"), "ctime", e.get("ctime"), "mtime", e.get("ctime"), "etype", e.get("etype"), "enums", e.get("enums"),
                "sms", e.get("sms"), "reply_close", e.get("reply_close"), "reply_close_ctime", e.get("reply_close_ctime"), "publish_num", total,
                "read_num", e.getJSONArray("read") == null ? 0 : e.getJSONArray("read").size(), "reply_num", reply, "marking_num", marked,
                "status", mine == null ? (child > 0 ? 7 : 1) : mine.getIntValue("status"), "unread", child > 0 && !has(e.getJSONArray("read"), child) ? 1 : 0,
                "unread_t", 0, "unread_s", 0, "is_new", has(e.getJSONArray("read"), child) ? 0 : 1, "s_answer", mine,
                "s_answer_time", mine == null ? null : mine.get("time"), "mark_detail", mine == null ? null : mine.get("mark_detail"),
                "question", o("words", e.get("words"), "voice", e.get("voice"), "pics", e.get("pics")), "answer", e.get("answer"),
                "teacher", o("id", t.get("id"), "name", t.get("name"), "avatar", t.get("head")));
    }

    JSONObject answer(Req r) {
        // An uploaded answer voice, replaced by a stored one when answer_voice_id is given.
        JSONObject v = voice(r, "answer_voice");
        if (r.i("answer_voice_id") > 0) v = findMedia("voice", r.i("answer_voice_id"));
        return o("words", r.s("answer_words"), "voice", v, "pics", newPics(ids0(r.s("answer_pic_seqs")), r.files, null));
    }

    Object exercises(Req r, String op) {
        JSONObject u = r.user, e = get("exercises", r.i("eid"));
        switch (op) {
            case "publish": case "forward": {
                // forward starts from a clone of the source homework; without a source, a new body
                // is built from the request.
                JSONObject src = op.equals("forward") ? get("exercises", r.i("forward_eid")) : null;
                JSONObject n = src != null ? src.clone() : o("words", r.s("words"), "voice", voice(r, "voice"), "pics", newPics(ids0(r.s("pic_seqs")), r.files, null),
                        "course_name", r.s("course_name"), "enums", r.i("enums"), "answer", answer(r));
                if (src == null && r.i("voice_id") > 0) n.put("voice", findMedia("voice", r.i("voice_id")));
                // These fields always come from the request, so a forward keeps the source's
                // content but gets new classes and empty subs and read lists.
                n.putAll(o("uid", u.get("id"), "school_id", r.i("school_id"), "class_ids", ids(r.s("class_ids")), "etype", r.i("etype"), "sms", r.i("sms"),
                        "reply_close", r.i("reply_close"), "reply_close_ctime", r.s("reply_close_ctime"), "ctime", now(), "subs", new JSONObject(), "read", new JSONArray()));
                insert("exercises", n);
                // Runs after the insert so each notice carries the new homework's id.
                for (Object cid : n.getJSONArray("class_ids")) homeworkNotice(r, n, (Integer) cid);
                return ok(o("eid", n.get("id")));
            }
            case "lists": case "child_lists": {
                JSONArray items = new JSONArray();
                List<JSONObject> l = rows("exercises");
                Collections.reverse(l);
                // child_lists views the homework as the first child the caller may see; lists is
                // the teacher's view of their own homework.
                int child = op.equals("child_lists") && !kids(r).isEmpty() ? kids(r).get(0).getIntValue("id") : 0;
                for (JSONObject x : l) {
                    // The teacher's view shows their own homework that was not cleared with
                    // tclear, below max_id.
                    if (child == 0 && (x.getIntValue("uid") != u.getIntValue("id") || x.getIntValue("t_deleted") == 1 || (r.i("max_id") > 0 && x.getIntValue("id") >= r.i("max_id")))) continue;
                    // The parent's view shows homework for the child's class that was not cleared
                    // with fclear, filtered by the date prefix; max_id is not used here.
                    if (child > 0 && (!has(x.getJSONArray("class_ids"), get("students", child).get("class_id")) || has(x.getJSONArray("p_deleted"), child)
                            || (!r.s("date").isEmpty() && !x.getString("ctime").startsWith(r.s("date"))))) continue;
                    if (items.size() < 20) items.add(exercise(r, x, child));
                    // Every matching homework is marked read for the child, even past the 20
                    // shown.
                    if (child > 0) add(x, "read", child);
                }
                return ok(o("items", items, "more", o("id", items.isEmpty() ? 0 : items.getJSONObject(items.size() - 1).get("id"), "has", items.size() == 20 ? 1 : 0)));
            }
            case "month_unread": {
                JSONArray days = new JSONArray();
                int child = kids(r).isEmpty() ? 0 : kids(r).get(0).getIntValue("id");
                for (JSONObject x : rows("exercises")) {
                    String d = x.getString("ctime").substring(0, 10);
                    // Dates are compared as text, so from_date and to_date must be in the
                    // yyyy-MM-dd form; an empty to_date has no upper bound.
                    if (child > 0 && has(x.getJSONArray("class_ids"), get("students", child).get("class_id")) && !has(x.getJSONArray("read"), child)
                            && d.compareTo(r.s("from_date")) >= 0 && (r.s("to_date").isEmpty() || d.compareTo(r.s("to_date")) <= 0) && !days.contains(d)) days.add(d);
                }
                return ok(o("unread_days", days));
            }
            case "fclear":
                // Hides, for each child, the homework of the given date prefix; an empty date
                // hides all of it.
                for (JSONObject k : kids(r)) for (JSONObject x : rows("exercises"))
                    if (has(x.getJSONArray("class_ids"), k.get("class_id")) && x.getString("ctime").startsWith(r.s("date"))) add(x, "p_deleted", k.get("id"));
                return ok(null);
            case "tclear": for (JSONObject x : where("exercises", "uid", u.get("id"))) x.put("t_deleted", 1); return ok(null);
            case "situation": {
                // Figures for this teacher's homework only, over one school or all schools.
                int total = 0, finished = 0, answered = 0, correct = 0, marking = 0, analysed = 0;
                // the app sends its action target as school_id; when that is no school, all of the teacher's homework counts
                for (JSONObject x : get("schools", r.i("school_id")) != null ? where("exercises", "school_id", r.i("school_id")) : rows("exercises")) {
                    if (x.getIntValue("uid") != u.getIntValue("id")) continue;
                    total++;
                    JSONObject subs = x.getJSONObject("subs");
                    answered += subs.size();
                    boolean all = true;
                    for (String k : subs.keySet()) {
                        JSONObject s = subs.getJSONObject(k);
                        // marking counts answers with status 1, and correct counts those whose
                        // mark_detail has markType 1.
                        if (s.getIntValue("status") == 1) { marking++; if (s.getJSONObject("mark_detail") != null && s.getJSONObject("mark_detail").getIntValue("markType") == 1) correct++; } else all = false;
                    }
                    // A homework is finished when it has answers and every one is marked.
                    if (all && !subs.isEmpty()) finished++;
                    JSONObject an = x.getJSONObject("answer");
                    // A homework counts as analysed when its model answer has text, a voice or
                    // pictures.
                    if (an != null && (!String.valueOf(an.getOrDefault("words", "")).isEmpty() || an.get("voice") != null || (an.getJSONArray("pics") != null && !an.getJSONArray("pics").isEmpty()))) analysed++;
                }
                // the screen shows each figure as a percentage: finished and analysed of the homework, marked of the answers, correct of the marked
                return ok(o("total", total, "finished", pct(finished, total), "answer", pct(analysed, total), "correct", pct(correct, marking), "marking", pct(marking, answered)));
            }
        }
        // The ops below all work on the homework named by eid.
        if (e == null) return err(1004, "no such homework");
        switch (op) {
            case "detail": {   // a parent's copy carries the child's own answer and status
                int child = 0;
                // Uses the last of the caller's children in the homework's classes; teachers get
                // child 0.
                if (!teacher(u)) for (JSONObject k : kids(r)) if (has(e.getJSONArray("class_ids"), k.get("class_id"))) child = k.getIntValue("id");
                return ok(exercise(r, e, child));
            }
            case "classes": {
                JSONArray classes = new JSONArray();
                for (Object cid : e.getJSONArray("class_ids")) {
                    JSONArray kids = new JSONArray();
                    int reply = 0, mark = 0, read = 0;
                    for (JSONObject s : where("students", "class_id", cid)) {
                        // subs are keyed by the child's id as text.
                        JSONObject sub = e.getJSONObject("subs").getJSONObject(s.getString("id"));
                        if (sub != null) { reply++; if (sub.getIntValue("status") == 1) mark++; }
                        if (has(e.getJSONArray("read"), s.get("id"))) read++;
                        kids.add(o("student", o("id", s.get("id"), "name", s.get("name"), "avatar", s.get("head")), "status", sub == null ? 0 : sub.get("status"),
                                "unread_t", 0, "s_answer", sub, "s_answer_time", sub == null ? null : sub.get("time"), "cls", cid));
                    }
                    classes.add(o("class_info", o("id", cid, "name", get("classes", (Integer) cid).get("name")), "send", kids.size(), "read", read, "reply", reply,
                            "mark", mark, "send_notice", 1, "child_ids", kids));
                }
                return ok(o("classes", classes));
            }
            // Only the author may delete.
            case "delete": if (e.getIntValue("uid") != u.getIntValue("id")) return err(1008, "not allowed"); t("exercises").remove(e); return ok(null);
            case "answer": {
                JSONObject a = answer(r);
                // A teacher's answer becomes the homework's model answer.
                if (teacher(u)) { e.put("answer", a); return ok(null); }
                JSONObject child = null;
                for (JSONObject k : kids(r)) if (has(e.getJSONArray("class_ids"), k.get("class_id"))) child = k;
                if (child == null) return err(1004, "no child in this homework's classes");
                // reply_close_ctime is compared as text with now(), so it must use the same format
                // to close answers at the right moment.
                if (e.getIntValue("reply_close") == 1 && e.getString("reply_close_ctime").compareTo(now()) < 0) return err(1009, "answers are closed");
                a.put("time", now());
                // Status 10 marks a submitted answer, and bulk_marking later sets it to 1. A new
                // answer replaces the child's earlier one, marks included.
                a.put("status", 10);
                e.getJSONObject("subs").put(child.getString("id"), a);
                return ok(null);
            }
            case "send_notice": for (Object cid : ids(r.s("class_ids"))) homeworkNotice(r, e, (Integer) cid); return ok(null);
            case "bulk_marking":
                for (Object x : r.list("markings")) {
                    JSONObject m = (JSONObject) x, sub = e.getJSONObject("subs").getJSONObject(m.getString("child_id"));
                    // Children without a stored answer are skipped.
                    if (sub == null) continue;
                    sub.put("mark_detail", m.get("mark_detail"));
                    sub.put("status", 1);
                }
                return ok(null);
            case "homework": add(e, "checked", r.i("child_id")); return ok(null);
        }
        return null;
    }

    /**
     * Integer percent rounded down, and 0 when there is nothing to divide by: pct(2, 3) gives 66.
     */
    static int pct(int n, int of) { return of == 0 ? 0 : n * 100 / of; }

    void homeworkNotice(Req r, JSONObject e, int classId) {
        JSONArray st = new JSONArray();
        for (JSONObject s : where("students", "class_id", classId)) st.add(s.get("id"));
        // Type 29 is named Homework in notices. The sender is the homework's author, not the
        // caller, and eid links the notice back.
        insert("notices", o("school_id", e.get("school_id"), "sender", e.get("uid"), "type", 29, "class_id", classId, "student_ids", st,
                "teacher_ids", new JSONArray(), "words", e.get("words"), "time", now(), "pictures", e.get("pics"), "voice", e.get("voice"), "eid", e.get("id")));
    }

    // ---- practice library ----
    JSONObject practiceItem(Req r, JSONObject p) {
        JSONObject by = get("users", p.getIntValue("uid")), v = p.getJSONObject("voice");
        return o("id", p.get("id"), "uid", p.get("uid"), "uname", by.get("name"), "ctime", p.get("ctime"), "publish_num", p.getJSONArray("classes").size(),
                "fav", has(p.getJSONArray("favs"), r.user.get("id")) ? 1 : 0, "ptype", p.get("ptype"), "course_id", p.get("course_id"),
                "course_name", p.get("course_name"), "words", p.get("words"),
                "json_str", o("voice", v == null ? null : o("url", v.get("url"), "second", String.valueOf(v.getIntValue("second"))), "pics", p.get("pics")));
    }

    Object practice(Req r, String op) {
        JSONObject p = get("practice", r.i("practice_id"));
        switch (op) {
            case "publish": {
                JSONObject n = r.i("id") > 0 ? get("practice", r.i("id")) : null;
                // A positive id edits that practice item; otherwise a new one is made, with ctime
                // in seconds.
                if (n == null) n = insert("practice", o("uid", r.user.get("id"), "school_id", r.i("school_id"), "ctime", (int) (System.currentTimeMillis() / 1000),
                        "classes", new JSONArray(), "favs", new JSONArray()));
                n.putAll(o("ptype", r.i("ptype"), "words", r.s("words"), "course_name", r.s("course_name"), "voice", voice(r, "voice"),
                        "pics", newPics(ids0(r.s("pic_seqs")), r.files, null)));
                if (r.i("voice_id") > 0) n.put("voice", findMedia("voice", r.i("voice_id")));
                // Classes are only added, never replaced. An object adds class_id plus id, so
                // {class_id: 4} adds 4.
                for (Object x : r.list("classJson"))
                    n.getJSONArray("classes").add(x instanceof JSONObject ? ((JSONObject) x).getIntValue("class_id") + ((JSONObject) x).getIntValue("id") : x);
                return ok(null);
            }
            case "get_list": case "get_fav": {
                JSONArray items = new JSONArray();
                List<JSONObject> l = rows("practice");
                Collections.reverse(l);
                // Parents see only items published to their child's class; teachers see all items.
                JSONObject c = teacher(r.user) ? null : classOf(r);
                for (JSONObject x : l) {
                    if (r.i("max_id") > 0 && x.getIntValue("id") >= r.i("max_id") || items.size() >= 20) continue;
                    if (op.equals("get_fav") && !has(x.getJSONArray("favs"), r.user.get("id"))) continue;
                    if (c != null && !has(x.getJSONArray("classes"), c.get("id"))) continue;
                    items.add(practiceItem(r, x));
                    // Each item listed is marked read for the caller, which clears it from the
                    // status counts.
                    add(x, "read", r.user.get("id"));
                }
                return ok(o("items", items, "more", o("id", items.isEmpty() ? 0 : items.getJSONObject(items.size() - 1).get("id"), "has", items.size() == 20 ? 1 : 0)));
            }
            case "set_fav":
                if (p == null) return err(1004, "no such practice");
                // A toggle: the same call adds or removes the favourite.
                if (has(p.getJSONArray("favs"), r.user.get("id"))) p.getJSONArray("favs").remove(r.user.get("id")); else add(p, "favs", r.user.get("id"));
                return ok(null);
            case "detail": {
                if (p == null) return err(1004, "no such practice");
                JSONArray classes = new JSONArray();
                // Lists every class the caller teaches, marking those the item was published to.
                for (JSONObject c : rows("classes"))
                    if (has(c.getJSONArray("teacher_ids"), r.user.get("id")))
                        classes.add(o("class_name", c.get("name"), "publish", has(p.getJSONArray("classes"), c.get("id")) ? 1 : 0, "total", where("students", "class_id", c.get("id")).size()));
                return ok(o("practice", practiceItem(r, p), "classes", classes));
            }
        }
        return null;
    }

    // ---- attendance and leave (status as the app's AttendanceState: 0 present, 1 late, 2 absent with reason (leave), 3 without) ----
    JSONObject att(int child, String date) {
        for (JSONObject a : where("attendance", "child_id", child)) if (date.equals(a.getString("cdate"))) return a;
        return null;
    }

    JSONObject leaveOn(int child, String date) {
        // A leave counts unless it was canceled (status 2), when the day falls within the first 10
        // characters of its start and end.
        for (JSONObject l : where("leaves", "child_id", child))
            if (l.getIntValue("status") != 2 && l.getString("start").substring(0, 10).compareTo(date) <= 0 && l.getString("end").substring(0, 10).compareTo(date) >= 0) return l;
        return null;
    }

    JSONObject row(JSONObject s, String date) {
        JSONObject a = att(s.getIntValue("id"), date), l = leaveOn(s.getIntValue("id"), date);
        // A taken attendance record wins; otherwise a leave on that day gives 2, and no record
        // gives 0 (present).
        int status = a != null ? a.getIntValue("status") : l != null ? 2 : 0;
        return o("child_id", s.get("id"), "teacher_edit", a == null ? 0 : 1, "teacher_submit", a == null ? 0 : 1, "status", status,
                "start_leave_time", l == null ? "" : l.get("start"), "end_leave_time", l == null ? "" : l.get("end"), "cdate", date,
                "child_info", o("id", s.get("id"), "name", s.get("name"), "head", s.get("head")),
                "recode", a == null ? new JSONArray() : arr(o("recode", a.get("recode"), "ctype", status, "ctime", a.get("ctime"), "unread", 0)));
    }

    JSONObject classDay(JSONObject c, String date) {
        JSONArray items = new JSONArray();
        // The rate is the integer percent of status 0 or 1: 18 of 20 students gives 90.
        int att = 0, abs = 0, late = 0, noleave = 0;
        boolean submitted = false;
        for (JSONObject s : where("students", "class_id", c.get("id"))) {
            JSONObject row = row(s, date);
            items.add(row);
            submitted |= row.getIntValue("teacher_submit") == 1;
            int st = row.getIntValue("status");
            // Late students count as attending. Status 2 and 3 count as absent, and only 3 also
            // counts as absent without leave.
            if (st <= 1) att++; else abs++;
            if (st == 1) late++; else if (st == 3) noleave++;
        }
        return o("info", o("rate", items.isEmpty() ? 0 : att * 100 / items.size(), "total", items.size(), "attendance", att, "absence", abs),
                "items", items, "noleave", noleave, "late", late, "submitted", submitted);
    }

    Object leave(Req r, String op) {
        JSONObject c = classOf(r);
        // cdate defaults to today.
        String date = r.s("cdate").isEmpty() ? today() : r.s("cdate");
        switch (op) {
            case "record": {
                JSONArray hist = new JSONArray();
                // The clock rows of the month given as ym; day is the last one in stored order.
                for (JSONObject d : where("clock", "user_id", r.user.get("id")))
                    if (d.getString("date").startsWith(r.s("ym")))
                        hist.add(o("dk_date", d.getLongValue("dk_date"), "start", o("time_hi", d.get("in"), "time_region", d.get("in_region")),
                                "end", o("time_hi", d.get("out"), "time_region", d.get("out_region"))));
                return ok(o("user", person(r.user), "day", hist.isEmpty() ? null : hist.get(hist.size() - 1), "history", hist));
            }
            case "nallclass": {
                JSONArray items = new JSONArray();
                int total = 0, attn = 0, abs = 0, noSubmit = 0;
                for (JSONObject k : where("classes", "school_id", r.i("school_id"))) {
                    JSONObject d = classDay(k, date), info = d.getJSONObject("info");
                    total += info.getIntValue("total"); attn += info.getIntValue("attendance"); abs += info.getIntValue("absence");
                    // A class counts as not submitted while none of its students has an attendance
                    // record for the day.
                    if (!d.getBooleanValue("submitted")) noSubmit++;
                    JSONArray ti = new JSONArray();
                    for (Object id : k.getJSONArray("teacher_ids")) { JSONObject t = get("users", (Integer) id); ti.add(o("id", id, "name", t.get("name"), "mobile", t.get("mobile"), "course", t.get("course"))); }
                    items.add(o("total", info.get("total"), "attendance", info.get("attendance"), "absence", info.get("absence"), "submit_leave", d.getBooleanValue("submitted") ? 1 : 0,
                            "noleave_num", d.get("noleave"), "late_num", d.get("late"), "grade_id", k.get("grade_id"),
                            "grade_name", k.get("grade"), "is_admin", k.getIntValue("head_teacher") == r.user.getIntValue("id") ? 1 : 0,
                            "class_info", o("id", k.get("id"), "name", k.get("name"), "logo", k.get("logo"), "teacherInfo", ti)));
                }
                return ok(o("all", o("class_total", items.size(), "total", total, "attendance", attn, "attendance_rate", total == 0 ? 0 : attn * 100 / total,
                        "absence", abs, "absence_rate", total == 0 ? 0 : abs * 100 / total, "no_submit", noSubmit), "app_h5", db.getJSONObject("config").get("help_url") == null ? new JSONObject() : o("url", db.getJSONObject("config").get("help_url")), "items", items));
            }
            case "apply": {
                JSONObject s = kids(r).isEmpty() ? null : kids(r).get(0);
                if (s == null) return err(1004, "no such child");
                // Only the length is checked; the first 10 characters are later read as the dates.
                if (r.s("start").length() < 10 || r.s("end").length() < 10) return err(1010, "start and end of the leave are needed");
                // A leave starts as status 1 and is sent to the class's teachers as a type 30
                // notice whose words are JSON text.
                JSONObject l = insert("leaves", o("child_id", s.get("id"), "class_id", s.get("class_id"), "parent_id", r.user.get("id"), "start", r.s("start"),
                        "end", r.s("end"), "words", r.s("reason"), "status", 1, "ctime", now()));
                JSONObject k = get("classes", s.getIntValue("class_id"));
                insert("notices", o("school_id", k.get("school_id"), "sender", r.user.get("id"), "type", 30, "class_id", k.get("id"), "student_ids", new JSONArray(),
                        "teacher_ids", k.get("teacher_ids"), "time", now(), "pictures", new JSONArray(), "leave_id", l.get("id"),
                        "words", o("child_info", o("uid", s.get("id"), "name", s.get("name")), "index_words", s.getString("name") + ": " + r.s("reason"),
                                "notice_words", r.s("reason"), "from_date", r.s("start"), "to_date", r.s("end")).toJSONString()));
                return ok(o("id", l.get("id")));
            }
            case "cancel": {
                // Cancels the first leave on that day among the caller's children; date defaults
                // to cdate and then to today. Status 2 makes leaveOn ignore it from then on.
                for (JSONObject k : kids(r)) { JSONObject l = leaveOn(k.getIntValue("id"), r.s("date").isEmpty() ? date : r.s("date")); if (l != null) { l.put("status", 2); return ok(null); } }
                return err(1004, "no leave on that day");
            }
            case "child": {
                JSONObject s = kids(r).isEmpty() ? null : kids(r).get(0);
                if (s == null) return err(1004, "no such child");
                JSONArray info = new JSONArray();
                // Keeps leaves overlapping start to end. "~" sorts after digits and spaces, so a
                // leave starting on the end day at any time still passes.
                for (JSONObject l : where("leaves", "child_id", s.get("id")))
                    if (l.getString("end").compareTo(r.s("start")) >= 0 && (r.s("end").isEmpty() || l.getString("start").compareTo(r.s("end") + "~") <= 0))
                        info.add(o("leave_date", l.getString("start").substring(0, 10), "arrive_time", l.get("end"), "leave_time", l.get("start"), "words", l.get("words"), "status", l.get("status")));
                int present = 0;
                for (JSONObject a : where("attendance", "child_id", s.get("id")))
                    if (a.getIntValue("status") <= 1 && a.getString("cdate").compareTo(r.s("start")) >= 0 && (r.s("end").isEmpty() || a.getString("cdate").compareTo(r.s("end")) <= 0)) present++;
                return ok(o("child", o("record", "Present " + present + " days, leave " + info.size() + " times", "id", s.get("id"), "name", s.get("name")), "leave_info", info));
            }
        }
        // The ops below need a class.
        if (c == null) return err(1004, "no such class");
        switch (op) {
            case "nclass": { JSONObject d = classDay(c, date); return ok(o("info", d.get("info"), "items", d.get("items"))); }
            case "nstartleave": {
                // flg 0: the teacher may edit and now holds the class's day for 10 minutes (released by neditleave or nunlock)
                JSONObject d = classDay(c, date), lock = o("flg", 0, "msg", ""), held = c.getJSONObject("editing");
                if (held != null && date.equals(held.getString("date")) && held.getIntValue("user") != r.user.getIntValue("id")
                        && System.currentTimeMillis() - held.getLongValue("ms") < 10 * 60 * 1000)
                    lock = o("flg", 1, "msg", get("users", held.getIntValue("user")).getString("name") + " is taking this attendance now; try again later.");
                else c.put("editing", o("date", date, "user", r.user.get("id"), "ms", System.currentTimeMillis()));
                return ok(o("info", d.get("info"), "items", d.get("items"), "lock", lock));
            }
            case "neditleave": {
                // Creates attendance rows as needed, then releases the hold whoever held it.
                for (Object x : r.list("leave_json")) {
                    JSONObject j = (JSONObject) x, a = att(j.getIntValue("child_id"), date);
                    if (a == null) a = insert("attendance", o("child_id", j.get("child_id"), "class_id", c.get("id"), "cdate", date, "submit_ms", System.currentTimeMillis()));
                    a.put("status", j.get("status"));
                    a.put("recode", j.get("recode"));
                    a.put("ctime", now());
                }
                c.remove("editing");
                return ok(null);
            }
            case "nunlock": {
                JSONObject held = c.getJSONObject("editing");
                // Only the holder can release the hold.
                if (held != null && held.getIntValue("user") == r.user.getIntValue("id")) c.remove("editing");
                return ok(null);
            }
            case "nstudent": {
                int child = r.i("child_id"), attn = 0, abs = 0;
                JSONArray monthLeave = new JSONArray(), submits = new JSONArray(), recode = new JSONArray();
                for (JSONObject a : where("attendance", "child_id", child)) {
                    // Only records in the month of date, matched on its first 7 characters, count.
                    if (!a.getString("cdate").startsWith(date.substring(0, 7))) continue;
                    if (a.getIntValue("status") <= 1) attn++; else abs++;
                    submits.add(a.get("cdate"));
                    if (a.getString("cdate").equals(date)) recode.add(o("recode", a.get("recode"), "ctype", 0, "ctime", a.get("ctime"), "unread", 0));
                }
                JSONObject lv = leaveOn(child, date);   // the day's leave: ctype 1, the record the parent may cancel
                // The day's leave goes first in the list.
                if (lv != null) recode.add(0, o("recode", lv.getString("words") + " (" + lv.get("start") + " - " + lv.get("end") + ")", "ctype", 1, "ctime", lv.get("ctime"), "unread", 0));
                for (JSONObject l : where("leaves", "child_id", child)) if (l.getIntValue("status") != 2 && l.getString("start").startsWith(date.substring(0, 7))) monthLeave.add(l.getString("start").substring(0, 10));
                int n = attn + abs;
                return ok(o("info", o("attendance", attn, "attendance_rate", n == 0 ? 0 : attn * 100 / n, "absence", abs, "absence_rate", n == 0 ? 0 : abs * 100 / n),
                        "month_leave", monthLeave, "recode", recode, "teacher_submit", submits));
            }
            case "nclassmonth": {
                JSONArray items = new JSONArray();
                Set<Object> taken = new HashSet<>();   // the days the class's attendance was taken: "应出勤天数"
                for (JSONObject s : where("students", "class_id", c.get("id"))) {
                    int attn = 0, abs = 0;
                    JSONArray days = new JSONArray();
                    // taken collects each date on which any student of the class has a record.
                    for (JSONObject a : where("attendance", "child_id", s.get("id")))
                        if (a.getString("cdate").startsWith(date.substring(0, 7))) { if (a.getIntValue("status") <= 1) attn++; else abs++; days.add(o("cdate", a.get("cdate"), "status", a.get("status"))); taken.add(a.get("cdate")); }
                    items.add(o("child_info", o("id", s.get("id"), "name", s.get("name"), "head", s.get("head")), "attendance", attn, "absence", abs, "data", days));
                }
                return ok(o("class_attendance", taken.size(), "items", items));
            }
        }
        return null;
    }

    // ---- other hosts ----
    String page(Req r) {
        if (!r.path.startsWith("evaluating.manage/")) {
            // Every page other than the explanation shows the first school's name and the path as
            // a heading.
            JSONObject school = rows("schools").get(0);
            return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + r.path + "</title></head><body><h1>" + school.getString("name")
                    + "</h1><p>" + r.path.replaceAll("\\.htm$", "").replace('/', ' ') + "</p></body></html>";
        }
        JSONObject s = get("students", r.i("uid"));
        String subject = Evaluation.subjectName(this, r.i("subject_code"));
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>Study explanation</title></head><body><h1>" + subject + "</h1><p>"
                + (s == null ? "No such student." : s.getString("name") + ": " + Evaluation.explain(this, s.getIntValue("id"), r.i("subject_code")))
                + "</p><p>Scores come from the chapter tests answered in the app: each correct answer counts, a star is given at 60%, 80% and 100%.</p></body></html>";
    }

    JSONObject weather(Req r) {
        // location is "lat:lng". The nearest city by squared distance in degrees wins; without
        // both parts every distance is 0 and the first city wins.
        String[] ll = r.s("location").split(":");
        JSONObject best = null;
        double bd = Double.MAX_VALUE;
        for (JSONObject c : rows("cities")) {
            double d = ll.length < 2 ? 0 : Math.pow(c.getDoubleValue("lat") - Double.parseDouble(ll[0]), 2) + Math.pow(c.getDoubleValue("lng") - Double.parseDouble(ll[1]), 2);
            if (d < bd) { bd = d; best = c; }
        }
        int hour = Integer.parseInt(new SimpleDateFormat("H").format(new Date()));
        // The temperature swings 6 degrees around the city's base over the day: the base at 9 and
        // 21 o'clock, base plus 6 at 15 o'clock and base minus 6 at 3 o'clock.
        int temp = best.getIntValue("base") + (int) Math.round(6 * Math.sin((hour - 9) * Math.PI / 12));
        return o("results", arr(o("location", o("name", best.get("name")), "now", o("text", best.get("sky"), "temperature", String.valueOf(temp)))));
    }
}
