// Stand-in for the app's backend: a small test/dev replacement HTTP server, not the real service.
// This file holds the in-memory data (seeded from seed.json), the lookups the handlers share,
// and the stored files (uploads and generated seed images).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter HOUR_MIN = DateTimeFormatter.ofPattern("HH:mm");

    // --- the data

    public static final class Teacher {
        public String id, phone, pwd, name, sex = "1", avatar = "", teachingYear = "", teachingCharacter = "",
                huanxinID, huanxinPwd;
    }

    public static final class School { public String id, orgName, schoolName, phone = ""; }

    /** A teacher's link to a school: "bound", "pending" (asked to join) or "unbinding" (asked to leave). */
    public static final class Binding { public String teacherId, schoolId, state; }

    public static final class Clazz { public String id, schoolId, name, headmaster = "", assistant = "", scheduled = ""; }

    public static final class Student {
        public String id, classId, name, avatar = "", phone = "", tel = "", sex = "1", address = "", enterTime = "",
                state = "1";
    }

    /** A parent of one student; {@code touchID} is the 5-digit sound code used by teacher/sweep. */
    public static final class Parent { public String id, studentId, name, phone = "", touchID = ""; }

    /** An attendance record; type 1-5, isinschool "" or "-1"; patrolId set for type 2. */
    public static final class Record {
        public String id, studentId, classId, type, address = "", x = "", y = "", isinschool = "", code = "",
                teacherId = "", parentId = "", patrolId = "";
        public transient LocalDateTime time;
    }

    public static final class Patrol {
        public String id, classId, schoolId, teacherId, address = "", x = "", y = "";
        public transient LocalDateTime time;
    }

    /** A scheduled patrol: which teachers patrol the class on which dates (yyyy-MM-dd). */
    public static final class PatrolTask {
        public String id, classId;
        public List<String> teacherIds = new ArrayList<String>(), dates = new ArrayList<String>();
    }

    /** A delegation: the head teacher {@code fromId} hands the class to {@code toId} on those dates. */
    public static final class Entrust {
        public String id, classId, fromId, toId;
        public List<String> dates = new ArrayList<String>();
    }

    public static final class Post {
        public String id, schoolId, teacherId, content = "", address = "";
        public transient LocalDateTime time;
        public List<String> images = new ArrayList<String>();
    }

    public static final class Honor { public String id, teacherId, name, time; }

    public static final class Experience {
        public String id, teacherId, startTime, endTime, school, position, clazz, content, createTime, updateTime;
    }

    public static final class Background {
        public String id, teacherId, school, major, education, startTime, endTime, createTime, updateTime;
    }

    public static final class Advice { public String id, teacherId, type, content, createTime; }

    /** A stored file served back on GET. */
    public static final class Blob {
        public final String type;
        public final byte[] data;

        Blob(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public final List<Teacher> teachers = new ArrayList<Teacher>();
    public final List<School> schools = new ArrayList<School>();
    public final List<Binding> bindings = new ArrayList<Binding>();
    public final List<Clazz> classes = new ArrayList<Clazz>();
    public final List<Student> students = new ArrayList<Student>();
    public final List<Parent> parents = new ArrayList<Parent>();
    public final List<Record> records = new ArrayList<Record>();
    public final List<Patrol> patrols = new ArrayList<Patrol>();
    public final List<PatrolTask> patrolTasks = new ArrayList<PatrolTask>();
    public final List<Entrust> entrusts = new ArrayList<Entrust>();
    public final List<Post> posts = new ArrayList<Post>();
    public final List<Honor> honors = new ArrayList<Honor>();
    public final List<Experience> experiences = new ArrayList<Experience>();
    public final List<Background> backgrounds = new ArrayList<Background>();
    public final List<Advice> advices = new ArrayList<Advice>();
    /** relative path (e.g. "upload/x.png") → file */
    public final Map<String, Blob> files = new HashMap<String, Blob>();
    /** phone → last SMS code sent to it */
    final Map<String, String> sms = new HashMap<String, String>();
    private int nextId = 10001;
    private final SecureRandom random = new SecureRandom();

    // --- public inspection helpers

    /** The last SMS code made for that phone, or null. */
    public synchronized String smsCode(String phone) { return sms.get(phone); }

    public synchronized Teacher teacherByPhone(String phone) {
        for (Teacher t : teachers) if (t.phone.equals(phone)) return t;
        return null;
    }

    public synchronized Teacher teacher(String id) { return find(teachers, id); }

    public synchronized School school(String id) { return find(schools, id); }

    public synchronized Clazz clazz(String id) { return find(classes, id); }

    public synchronized Student student(String id) { return find(students, id); }

    public synchronized Parent parent(String id) { return find(parents, id); }

    public synchronized Record record(String id) { return find(records, id); }

    public synchronized Patrol patrol(String id) { return find(patrols, id); }

    public synchronized PatrolTask patrolTask(String id) { return find(patrolTasks, id); }

    public synchronized Post post(String id) { return find(posts, id); }

    /**
     * Plays the school's side of a pending request (nothing in the app does): a join request becomes
     * a binding, an unbind request removes it. Returns false when there is no pending request.
     */
    public synchronized boolean approve(String teacherId, String schoolId) {
        Binding b = binding(teacherId, schoolId);
        if (b == null || "bound".equals(b.state)) return false;
        if ("pending".equals(b.state)) b.state = "bound";
        else bindings.remove(b);
        return true;
    }

    /** Today's date as yyyy-MM-dd. */
    public static String today() { return LocalDate.now().toString(); }

    // --- shared lookups

    String newId() { return String.valueOf(nextId++); }

    String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        return code;
    }

    static String now() { return LocalDateTime.now().format(DATE_TIME); }

    List<Student> studentsOf(String classId) {
        List<Student> out = new ArrayList<Student>();
        for (Student s : students) if (s.classId.equals(classId)) out.add(s);
        return out;
    }

    List<Clazz> classesOf(String schoolId) {
        List<Clazz> out = new ArrayList<Clazz>();
        for (Clazz c : classes) if (c.schoolId.equals(schoolId)) out.add(c);
        return out;
    }

    List<Parent> parentsOf(String studentId) {
        List<Parent> out = new ArrayList<Parent>();
        for (Parent p : parents) if (p.studentId.equals(studentId)) out.add(p);
        return out;
    }

    public Binding binding(String teacherId, String schoolId) {
        for (Binding b : bindings) if (b.teacherId.equals(teacherId) && b.schoolId.equals(schoolId)) return b;
        return null;
    }

    /** Bound (also while an unbind request is pending). */
    boolean isBound(String teacherId, String schoolId) {
        Binding b = binding(teacherId, schoolId);
        return b != null && !"pending".equals(b.state);
    }

    boolean hasRole(Clazz c, String teacherId) {
        return teacherId.equals(c.headmaster) || teacherId.equals(c.assistant) || teacherId.equals(c.scheduled);
    }

    /** Records of a student, newest first. */
    List<Record> recordsOf(String studentId) {
        List<Record> out = new ArrayList<Record>();
        for (Record r : records) if (r.studentId.equals(studentId)) out.add(r);
        sortNewestFirst(out);
        return out;
    }

    Record latest(String studentId) {
        List<Record> l = recordsOf(studentId);
        return l.isEmpty() ? null : l.get(0);
    }

    List<Record> recordsOfPatrol(String patrolId) {
        List<Record> out = new ArrayList<Record>();
        for (Record r : records) if (patrolId.equals(r.patrolId)) out.add(r);
        return out;
    }

    /** Delegations of a class that still have a date today or later. */
    List<Entrust> liveEntrusts(String classId) {
        List<Entrust> out = new ArrayList<Entrust>();
        String today = today();
        for (Entrust e : entrusts) {
            if (!e.classId.equals(classId)) continue;
            for (String d : e.dates) {
                if (d.compareTo(today) >= 0) {
                    out.add(e);
                    break;
                }
            }
        }
        return out;
    }

    static void sortNewestFirst(List<Record> l) {
        Collections.sort(l, (a, b) -> a.time.equals(b.time) ? Long.compare(num(b.id), num(a.id)) : b.time.compareTo(a.time));
    }

    static long num(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "2015-3-5" or "2015-03-05" → "2015-03-05"; null when not a date. */
    static String normDate(String s) {
        String[] p = s.trim().split("-");
        if (p.length != 3) return null;
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
        } catch (Exception e) {
            return null;
        }
    }

    void putFile(String path, String type, byte[] data) { files.put(path, new Blob(type, data)); }

    private static <T> T find(List<T> list, String id) {
        if (id == null) return null;
        for (T t : list) {
            try {
                if (id.equals(t.getClass().getField("id").get(t))) return t;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    // --- seed

    /**
     * Reads the seed. Entities are mapped by field name; "daysAgo" (0 = today, 1 = yesterday, -1 = tomorrow)
     * and "at" (time of day) give the dates, relative to today.
     */
    static Store load(InputStream in) throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Gson g = new Gson();
        Store s = new Store();
        LocalDate today = LocalDate.now();
        for (JsonElement e : arr(seed, "teachers")) {
            Teacher t = g.fromJson(e, Teacher.class);
            if (t.avatar.isEmpty() && !e.getAsJsonObject().has("avatar")) t.avatar = "avatar/teacher_" + t.id + ".png";
            if (t.huanxinID == null) t.huanxinID = t.id;
            if (t.huanxinPwd == null) t.huanxinPwd = "hx" + t.id;
            s.teachers.add(t);
        }
        for (JsonElement e : arr(seed, "schools")) {
            School sc = g.fromJson(e, School.class);
            s.schools.add(sc);
            for (JsonElement t : arr(e.getAsJsonObject(), "teachers")) {
                Binding b = new Binding();
                b.teacherId = t.getAsString();
                b.schoolId = sc.id;
                b.state = "bound";
                s.bindings.add(b);
            }
        }
        for (JsonElement e : arr(seed, "classes")) s.classes.add(g.fromJson(e, Clazz.class));
        for (JsonElement e : arr(seed, "students")) {
            Student st = g.fromJson(e, Student.class);
            if (st.avatar.isEmpty() && !e.getAsJsonObject().has("avatar")) st.avatar = "avatar/student_" + st.id + ".png";
            s.students.add(st);
            for (JsonElement pe : arr(e.getAsJsonObject(), "parents")) {
                Parent p = g.fromJson(pe, Parent.class);
                p.studentId = st.id;
                s.parents.add(p);
            }
        }
        for (JsonElement e : arr(seed, "records")) {
            Record r = g.fromJson(e, Record.class);
            Student st = s.student(r.studentId);
            r.classId = st == null ? "" : st.classId;
            r.time = at(today, e.getAsJsonObject());
            s.records.add(r);
        }
        for (JsonElement e : arr(seed, "patrols")) {
            Patrol p = g.fromJson(e, Patrol.class);
            Clazz c = s.clazz(p.classId);
            p.schoolId = c == null ? "" : c.schoolId;
            p.time = at(today, e.getAsJsonObject());
            s.patrols.add(p);
            List<String> absent = new ArrayList<String>();
            for (JsonElement a : arr(e.getAsJsonObject(), "absent")) absent.add(a.getAsString());
            s.patrolRecords(p, absent);
        }
        for (JsonElement e : arr(seed, "patrolTasks")) {
            PatrolTask t = g.fromJson(e, PatrolTask.class);
            for (JsonElement d : arr(e.getAsJsonObject(), "daysAgo")) t.dates.add(today.minusDays(d.getAsInt()).toString());
            s.patrolTasks.add(t);
        }
        for (JsonElement e : arr(seed, "posts")) {
            Post p = g.fromJson(e, Post.class);
            p.time = at(today, e.getAsJsonObject());
            JsonObject o = e.getAsJsonObject();
            int n = o.has("imageCount") ? o.get("imageCount").getAsInt() : 1;
            for (int i = 1; i <= Math.max(1, n); i++) p.images.add("upload/share_" + p.id + "_" + i + ".png");
            s.posts.add(p);
        }
        // Small solid PNGs for every seeded image path, so the image loader gets real pictures.
        Set<String> paths = new LinkedHashSet<String>();
        for (Teacher t : s.teachers) paths.add(t.avatar);
        for (Student st : s.students) paths.add(st.avatar);
        for (Post p : s.posts) paths.addAll(p.images);
        for (String path : paths) {
            if (!path.isEmpty() && !path.contains("missing")) s.putFile(path, "image/png", png(path.hashCode()));
        }
        return s;
    }

    /** Adds one type-2 record per student of the patrol's class ("-1" for the absent ones). */
    void patrolRecords(Patrol p, List<String> absent) {
        for (Student st : studentsOf(p.classId)) {
            Record r = new Record();
            r.id = newId();
            r.studentId = st.id;
            r.classId = p.classId;
            r.type = "2";
            r.time = p.time;
            r.address = p.address;
            r.x = p.x;
            r.y = p.y;
            r.isinschool = absent.contains(st.id) ? "-1" : "";
            r.teacherId = p.teacherId;
            r.patrolId = p.id;
            records.add(r);
        }
    }

    static byte[] png(int seed) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(0x40 + (seed & 0x7f), 0x40 + ((seed >> 8) & 0x7f), 0x40 + ((seed >> 16) & 0x7f));
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }

    private static LocalDateTime at(LocalDate today, JsonObject o) {
        int daysAgo = o.has("daysAgo") ? o.get("daysAgo").getAsInt() : 0;
        String time = o.has("at") ? o.get("at").getAsString() : "08:00";
        return LocalDateTime.of(today.minusDays(daysAgo), LocalTime.parse(time.length() == 5 ? time + ":00" : time));
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
