// Stand-in for the app's backend: a small test/dev replacement HTTP server, not the real service.
// This file answers the organisation paths: schools and bindings, classes and rosters, teachers,
// the home tab, delegations (entrust / cancelEntrust), student edits, and the share feed with uploads.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Req;
import stub.server.Store.Binding;
import stub.server.Store.Clazz;
import stub.server.Store.Entrust;
import stub.server.Store.Post;
import stub.server.Store.Record;
import stub.server.Store.School;
import stub.server.Store.Student;
import stub.server.Store.Teacher;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stub.server.BackendServer.arr;
import static stub.server.BackendServer.fail;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.o;
import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.page;

final class SchoolHandlers {
    private SchoolHandlers() {}

    static void register(BackendServer s) {
        // --- schools
        s.route("teacher/mySchool", r -> {
            JsonArray a = arr();
            for (School sc : r.store.schools) {
                if (!r.store.isBound(r.me.id, sc.id)) continue;
                JsonObject row = school(sc);
                row.addProperty("classCount", r.store.classesOf(sc.id).size()); // NoAgentActivity
                a.add(row);
            }
            return a;
        });
        s.route("teacher/notmySchool", r -> {
            JsonArray a = arr();
            for (School sc : r.store.schools) if (!r.store.isBound(r.me.id, sc.id)) a.add(school(sc));
            return a;
        });
        s.route("teacher/askForBindSchool", r -> {
            School sc = school(r);
            Binding b = r.store.binding(r.me.id, sc.id);
            if (b != null && !"pending".equals(b.state)) throw fail("您已加入该机构");
            if (b != null) throw fail("已提交过申请，请等待机构审核");
            b = new Binding();
            b.teacherId = r.me.id;
            b.schoolId = sc.id;
            b.state = "pending";
            r.store.bindings.add(b);
            return ok("申请已提交，请等待机构审核");
        });
        s.route("teacher/askForNoBindSchool", r -> {
            School sc = school(r);
            Binding b = r.store.binding(r.me.id, sc.id);
            if (b == null || "pending".equals(b.state)) throw fail("您未加入该机构");
            if ("unbinding".equals(b.state)) throw fail("已提交过解绑申请");
            b.state = "unbinding";
            return ok("解绑申请已提交，等待机构确认");
        });
        s.route("organization/updateSchool", r -> {
            School sc = boundSchool(r);
            String key = r.need("key"), value = r.s("value");
            if (key.equals("phone")) sc.phone = value;
            else if (key.equals("orgName")) sc.orgName = value;
            else if (key.equals("schoolName")) sc.schoolName = value;
            else throw fail("不能修改的字段: " + key);
            return ok("修改成功");
        });
        s.route("organization/deleteSchool", r -> {
            School sc = boundSchool(r);
            if (!r.store.classesOf(sc.id).isEmpty()) throw fail("该机构下还有班级，不能删除");
            r.store.schools.remove(sc);
            for (Iterator<Binding> it = r.store.bindings.iterator(); it.hasNext(); ) {
                if (it.next().schoolId.equals(sc.id)) it.remove();
            }
            return ok("删除成功");
        });

        // --- classes of the teacher
        s.route("teacher/main", r -> {
            School sc = boundSchool(r);
            String today = Store.today();
            JsonArray classes = arr();
            int all = 0, attended = 0;
            for (Clazz c : visibleClasses(r, sc.id)) {
                int count = r.store.studentsOf(c.id).size();
                int att = attendedCount(r.store, c.id, today);
                all += count;
                attended += att;
                classes.add(o("id", c.id, "name", c.name, "studentcount", count, "attentCount", att,
                        "isEntrust", isEntrust(r, c)));
            }
            JsonObject d = o("allCount", all, "allAttentCount", attended, "noAttentCount", all - attended);
            d.add("class", classes);
            return d;
        });
        s.route("teacher/myClass", r -> {
            return idNames(page(visibleClasses(r, boundSchool(r).id), r));
        });
        s.route("teacher/myPatrolClass", r -> {
            return idNames(page(visibleClasses(r, boundSchool(r).id), r));
        });
        s.route("teacher/mySchoolClass", r -> {
            School sc = boundSchool(r);
            JsonArray head = arr(), assist = arr(), sched = arr();
            for (Clazz c : r.store.classesOf(sc.id)) {
                if (r.me.id.equals(c.headmaster)) head.add(o("id", c.id, "name", c.name));
                if (r.me.id.equals(c.assistant)) assist.add(o("id", c.id, "name", c.name));
                if (r.me.id.equals(c.scheduled)) sched.add(o("id", c.id, "name", c.name));
            }
            JsonObject d = new JsonObject();
            d.add("headmasterList", head);
            d.add("assistantList", assist);
            d.add("scheduledList", sched);
            return d;
        });
        s.route("teacher/myEntrustClass", r -> {
            String today = Store.today();
            JsonArray a = arr();
            for (School sc : r.store.schools) {
                if (!r.store.isBound(r.me.id, sc.id)) continue;
                JsonArray toMe = arr(), meToOther = arr(), mine = arr();
                for (Clazz c : r.store.classesOf(sc.id)) {
                    JsonObject item = o("id", c.id, "name", c.name, "allCount", r.store.studentsOf(c.id).size(),
                            "allAttentCount", attendedCount(r.store, c.id, today),
                            "isHeadmaster", r.me.id.equals(c.headmaster) ? 1 : 0);
                    boolean given = false, received = false;
                    for (Entrust e : r.store.liveEntrusts(c.id)) {
                        if (e.fromId.equals(r.me.id)) given = true;
                        if (e.toId.equals(r.me.id)) received = true;
                    }
                    if (received) toMe.add(item);
                    else if (given) meToOther.add(item);
                    else if (r.store.hasRole(c, r.me.id)) mine.add(item);
                }
                JsonObject school = school(sc);
                school.add("othertomeClass", toMe);
                school.add("metootherClass", meToOther);
                school.add("myClass", mine);
                a.add(school);
            }
            return a;
        });

        // --- delegation
        s.route("teacher/allscheduled", r -> {
            School sc = boundSchool(r);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Teacher t : r.store.teachers) {
                if (t == r.me || !r.store.isBound(t.id, sc.id)) continue;
                rows.add(o("id", t.id, "name", t.name, "phone", t.phone, "avatar", t.avatar,
                        "className", classNames(r.store, t.id, sc.id)));
            }
            JsonArray a = arr();
            for (JsonObject row : page(rows, r)) a.add(row);
            return a;
        });
        s.route("teacher/entrust", r -> {
            Clazz c = clazz(r);
            if (!r.me.id.equals(c.headmaster)) throw fail("只有班主任可以委托该班级");
            Teacher to = r.store.teacher(r.need("toteacherID"));
            if (to == null) throw fail("被委托的老师不存在");
            if (to == r.me) throw fail("不能委托给自己");
            if (!r.store.isBound(to.id, c.schoolId)) throw fail("该老师不在本机构");
            List<String> dates = new ArrayList<String>();
            for (String d : list(r.need("dateStr"))) {
                String n = Store.normDate(d);
                if (n == null) throw fail("日期格式错误: " + d);
                if (n.compareTo(Store.today()) < 0) throw fail("不能委托过去的日期: " + n);
                if (!dates.contains(n)) dates.add(n);
            }
            if (dates.isEmpty()) throw fail("请选择委托日期");
            for (Entrust e : r.store.liveEntrusts(c.id)) {
                if (e.fromId.equals(r.me.id)) throw fail("该班级已委托，请先取消委托");
            }
            Collections.sort(dates);
            Entrust e = new Entrust();
            e.id = r.store.newId();
            e.classId = c.id;
            e.fromId = r.me.id;
            e.toId = to.id;
            e.dates = dates;
            r.store.entrusts.add(e);
            return ok("委托成功");
        });
        s.route("teacher/cancelEntrust", r -> {
            Clazz c = clazz(r);
            boolean any = false;
            for (Entrust e : r.store.liveEntrusts(c.id)) {
                if (e.fromId.equals(r.me.id)) {
                    r.store.entrusts.remove(e);
                    any = true;
                }
            }
            if (!any) throw fail("该班级没有委托");
            return ok("已取消委托");
        });

        // --- class, roster, teachers
        s.route("organization/classDetail", r -> {
            Clazz c = clazz(r);
            JsonObject d = o("headmaster", name(r.store, c.headmaster), "assistant", name(r.store, c.assistant),
                    "scheduled", name(r.store, c.scheduled));
            d.add("clazz", o("id", c.id, "name", c.name, "schoolId", c.schoolId,
                    "studentCount", r.store.studentsOf(c.id).size(), "headmaster", c.headmaster,
                    "assistant", c.assistant, "scheduled", c.scheduled));
            return d;
        });
        s.route("organization/classStudent", r -> {
            Clazz c = clazz(r);
            List<Student> rows = new ArrayList<Student>();
            for (Student st : r.store.studentsOf(c.id)) {
                if (!r.s("state").isEmpty() && !r.s("state").equals(st.state)) continue;
                rows.add(st);
            }
            JsonArray a = arr();
            for (Student st : page(rows, r)) a.add(studentRow(r.store, st, c));
            return a;
        });
        s.route("teacher/lookforStudent", r -> {
            School sc = boundSchool(r);
            String kw = r.s("keyword");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (Clazz c : r.store.classesOf(sc.id)) {
                for (Student st : r.store.studentsOf(c.id)) {
                    if (st.name.contains(kw) || st.phone.contains(kw)) rows.add(studentRow(r.store, st, c));
                }
            }
            JsonArray a = arr();
            for (JsonObject row : page(rows, r)) a.add(row);
            JsonObject d = new JsonObject();
            d.add("studentList", a);
            return d;
        });
        s.route("organization/updateStudent", r -> {
            Student st = r.store.student(r.need("studentID"));
            if (st == null) throw fail("学生不存在");
            String key = r.need("key"), value = r.s("value");
            if (key.equals("tel")) st.tel = value;
            else if (key.equals("phone")) st.phone = value;
            else if (key.equals("address")) st.address = value;
            else if (key.equals("name") && !value.isEmpty()) st.name = value;
            else throw fail("不能修改的字段: " + key);
            return ok("修改成功");
        });
        s.route("organization/studentDetail", r -> {
            Student st = r.store.student(r.need("studentID"));
            if (st == null) throw fail("学生不存在");
            Clazz c = r.store.clazz(st.classId);
            return o("id", st.id, "name", st.name, "avatar", st.avatar, "phone", st.phone, "tel", st.tel,
                    "sex", st.sex, "address", st.address, "className", c == null ? "" : c.name);
        });
        s.route("organization/teacherDetail", r -> {
            Teacher t = teacher(r);
            return o("id", t.id, "name", t.name, "sex", t.sex, "phone", t.phone, "avatar", t.avatar);
        });
        s.route("teacher/shareTeacherDetail", r -> {
            Teacher t = teacher(r);
            School sc = r.store.school(r.s("schoolID"));
            String schoolId = sc == null ? "" : sc.id;
            return o("id", t.id, "name", t.name, "phone", t.phone, "avatar", t.avatar,
                    "schoolName", sc == null ? "" : sc.orgName + "-" + sc.schoolName,
                    "className", classNames(r.store, t.id, schoolId), "jobStr", jobs(r.store, t.id, schoolId),
                    "huanxinID", t.huanxinID);
        });

        // --- share feed
        s.route("teacher/shareList", r -> {
            School sc = boundSchool(r);
            List<Post> rows = new ArrayList<Post>();
            // teacherID (optional): one teacher's posts, for TeacherHomeActivity
            String teacherId = r.s("teacherID");
            for (Post p : r.store.posts) {
                if (p.schoolId.equals(sc.id) && (teacherId.isEmpty() || p.teacherId.equals(teacherId))) rows.add(p);
            }
            Collections.sort(rows, (a, b) -> a.time.equals(b.time)
                    ? Long.compare(Store.num(b.id), Store.num(a.id)) : b.time.compareTo(a.time));
            JsonArray a = arr();
            for (Post p : page(rows, r)) {
                Teacher t = r.store.teacher(p.teacherId);
                JsonArray imgs = arr();
                for (String img : p.images) imgs.add(o("url", img));
                JsonObject row = o("id", p.id, "teacherID", p.teacherId, "teacherName", t == null ? "" : t.name,
                        "avatar", t == null ? "" : t.avatar, "content", p.content, "address", p.address,
                        "createTime", p.time.format(Store.DATE_TIME), "schoolID", p.schoolId);
                row.add("imgList", imgs);
                a.add(row);
            }
            return a;
        });
        s.route("teacher/addShare", r -> {
            School sc = boundSchool(r);
            if (r.files.isEmpty()) throw fail("请至少选择一张图片");
            if (r.files.size() > 9) throw fail("最多上传9张图片");
            Post p = new Post();
            p.id = r.store.newId();
            p.schoolId = sc.id;
            p.teacherId = r.me.id;
            p.content = r.s("content");
            p.address = r.s("address");
            p.time = LocalDateTime.now();
            for (Multipart.Part part : r.files) p.images.add(saveUpload(r, part));
            r.store.posts.add(p);
            return ok("发布成功");
        });
        s.route("teacher/deleteShare", r -> {
            Post p = r.store.post(r.need("id"));
            if (p == null) throw fail("分享不存在");
            if (!p.teacherId.equals(r.me.id)) throw fail("只能删除自己的分享");
            r.store.posts.remove(p);
            return ok("删除成功");
        });
    }

    // --- helpers

    /** Stores an uploaded file under upload/ and returns its relative path. */
    static String saveUpload(Req r, Multipart.Part part) {
        String fn = part.filename == null ? "" : part.filename.toLowerCase();
        String type = part.type == null ? "" : part.type.toLowerCase();
        String ext = ".jpg";
        if (fn.endsWith(".png") || type.contains("png")) ext = ".png";
        else if (fn.endsWith(".gif") || type.contains("gif")) ext = ".gif";
        else if (fn.endsWith(".webp") || type.contains("webp")) ext = ".webp";
        String path = "upload/" + r.store.newId() + ext;
        String ctype = ext.equals(".jpg") ? "image/jpeg" : "image/" + ext.substring(1);
        r.store.putFile(path, ctype, part.data);
        return path;
    }

    static JsonObject school(School sc) {
        return o("id", sc.id, "orgName", sc.orgName, "schoolName", sc.schoolName,
                "name", sc.orgName + "-" + sc.schoolName, "phone", sc.phone);
    }

    private static School school(Req r) throws Fail {
        School sc = r.store.school(r.need("schoolID"));
        if (sc == null) throw fail("机构不存在");
        return sc;
    }

    /** The school named by schoolID, which the session teacher must be bound to. */
    static School boundSchool(Req r) throws Fail {
        School sc = school(r);
        if (!r.store.isBound(r.me.id, sc.id)) throw fail("您不是该机构的老师");
        return sc;
    }

    static Clazz clazz(Req r) throws Fail {
        Clazz c = r.store.clazz(r.need("classID"));
        if (c == null) throw fail("班级不存在");
        return c;
    }

    private static Teacher teacher(Req r) throws Fail {
        Teacher t = r.store.teacher(r.need("teacherID"));
        if (t == null) throw fail("老师不存在");
        return t;
    }

    /** Classes of the school where the teacher has a role, then those entrusted to the teacher today. */
    static List<Clazz> visibleClasses(Req r, String schoolId) {
        Set<Clazz> out = new LinkedHashSet<Clazz>();
        for (Clazz c : r.store.classesOf(schoolId)) if (r.store.hasRole(c, r.me.id)) out.add(c);
        for (Clazz c : r.store.classesOf(schoolId)) if (entrustedToday(r.store, c.id, r.me.id)) out.add(c);
        return new ArrayList<Clazz>(out);
    }

    static boolean entrustedToday(Store st, String classId, String teacherId) {
        for (Entrust e : st.entrusts) {
            if (e.classId.equals(classId) && e.toId.equals(teacherId) && e.dates.contains(Store.today())) return true;
        }
        return false;
    }

    /** "1" = I entrusted it (still running), "2" = entrusted to me today, "0" = neither. */
    private static String isEntrust(Req r, Clazz c) {
        for (Entrust e : r.store.liveEntrusts(c.id)) if (e.fromId.equals(r.me.id)) return "1";
        return entrustedToday(r.store, c.id, r.me.id) ? "2" : "0";
    }

    /** The student's record shown for that day: the latest one, leaving out patrol absences. */
    static Record dayRecord(Store st, String studentId, String date) {
        for (Record rec : st.recordsOf(studentId)) {
            if (!rec.time.toLocalDate().equals(LocalDate.parse(date))) continue;
            if ("2".equals(rec.type) && "-1".equals(rec.isinschool)) continue;
            return rec;
        }
        return null;
    }

    static int attendedCount(Store st, String classId, String date) {
        int n = 0;
        for (Student s : st.studentsOf(classId)) if (dayRecord(st, s.id, date) != null) n++;
        return n;
    }

    static JsonObject studentRow(Store st, Student s, Clazz c) {
        JsonObject row = o("id", s.id, "name", s.name, "avatar", s.avatar, "phone", s.phone, "tel", s.tel,
                "sex", s.sex, "className", c.name, "classID", c.id);
        Record last = st.latest(s.id);
        if (last != null) {
            row.add("attentMap", o("createTime", last.time.format(Store.DATE_TIME), "address", last.address,
                    "type", last.type, "isinschool", last.isinschool));
        }
        return row;
    }

    private static JsonArray idNames(List<Clazz> classes) {
        JsonArray a = arr();
        for (Clazz c : classes) a.add(o("id", c.id, "name", c.name));
        return a;
    }

    static String name(Store st, String teacherId) {
        Teacher t = st.teacher(teacherId);
        return t == null ? "" : t.name;
    }

    private static String classNames(Store st, String teacherId, String schoolId) {
        StringBuilder b = new StringBuilder();
        for (Clazz c : st.classesOf(schoolId)) {
            if (st.hasRole(c, teacherId)) b.append(b.length() > 0 ? "," : "").append(c.name);
        }
        return b.toString();
    }

    private static String jobs(Store st, String teacherId, String schoolId) {
        Set<String> jobs = new LinkedHashSet<String>();
        for (Clazz c : st.classesOf(schoolId)) {
            if (teacherId.equals(c.headmaster)) jobs.add("班主任");
            if (teacherId.equals(c.assistant)) jobs.add("助教");
            if (teacherId.equals(c.scheduled)) jobs.add("通勤老师");
        }
        StringBuilder b = new StringBuilder();
        for (String j : jobs) b.append(b.length() > 0 ? "," : "").append(j);
        return b.toString();
    }
}
