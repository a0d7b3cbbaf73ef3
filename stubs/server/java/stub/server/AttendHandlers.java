// Stand-in for the app's backend: a small test/dev replacement HTTP server, not the real service.
// This file answers the attendance and patrol paths: a class's day, a student's history and last
// record, record details, patrols (list, detail, tasks, add, in/out of school), manual records and hand-overs.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Req;
import stub.server.Store.Clazz;
import stub.server.Store.Parent;
import stub.server.Store.Patrol;
import stub.server.Store.PatrolTask;
import stub.server.Store.Record;
import stub.server.Store.School;
import stub.server.Store.Student;
import stub.server.Store.Teacher;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stub.server.BackendServer.arr;
import static stub.server.BackendServer.fail;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.o;
import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.page;

final class AttendHandlers {
    private AttendHandlers() {}

    static void register(BackendServer s) {
        // --- reading records
        s.route("organization/attentByClass", r -> {
            Clazz c = r.store.clazz(r.s("classID"));
            if (c == null) throw new Fail("-3", "班级不存在");
            if (!r.store.isBound(r.me.id, c.schoolId) && !SchoolHandlers.entrustedToday(r.store, c.id, r.me.id)) {
                throw new Fail("-3", "您无权查看该班级");
            }
            String date = r.s("dateStr").isEmpty() ? Store.today() : Store.normDate(r.s("dateStr"));
            if (date == null) throw fail("日期格式错误");
            JsonArray rows = arr();
            List<Student> all = r.store.studentsOf(c.id);
            int attended = 0;
            for (Student st : page(all, r)) {
                Record rec = SchoolHandlers.dayRecord(r.store, st.id, date);
                rows.add(o("student_id", st.id, "name", st.name, "avatar", st.avatar,
                        "type", rec == null ? "" : rec.type,
                        "attentTime", rec == null ? "" : rec.time.format(Store.HOUR_MIN),
                        "attentAddress", rec == null ? "" : rec.address,
                        "isinschool", rec == null ? "" : rec.isinschool));
            }
            for (Student st : all) if (SchoolHandlers.dayRecord(r.store, st.id, date) != null) attended++;
            JsonObject d = o("allCount", all.size(), "attentCount", attended, "noAttentCount", all.size() - attended,
                    "className", c.name, "dateStr", date);
            d.add("studentlist", rows);
            return d;
        });
        s.route("organization/attentByStudent", r -> {
            Student st = student(r);
            String type = r.s("type");
            List<Record> rows = new ArrayList<Record>();
            for (Record rec : r.store.recordsOf(st.id)) {
                if (type.isEmpty() || type.equals("-1") || type.equals(rec.type)) rows.add(rec);
            }
            JsonArray a = arr();
            for (Record rec : page(rows, r)) {
                a.add(o("id", rec.id, "type", rec.type, "createTime", rec.time.format(Store.DATE_TIME),
                        "address", rec.address, "name", st.name, "teacherName", SchoolHandlers.name(r.store, rec.teacherId),
                        "avatar", st.avatar, "patrolID", rec.patrolId, "isinschool", rec.isinschool));
            }
            return a;
        });
        s.route("organization/attentdetail", r -> {
            Record rec = r.store.record(r.need("id"));
            if (rec == null) throw fail("考勤记录不存在");
            Student st = r.store.student(rec.studentId);
            Teacher t = r.store.teacher(rec.teacherId);
            Parent p = r.store.parent(rec.parentId);
            return o("id", rec.id, "type", rec.type, "name", st == null ? "" : st.name, "address", rec.address,
                    "teacherName", t == null ? "" : t.name, "teacherPhone", t == null ? "" : t.phone,
                    "createTime", rec.time.format(Store.DATE_TIME), "parentName", p == null ? "" : p.name,
                    "parentPhone", p == null ? "" : p.phone, "code", rec.code, "isinschool", rec.isinschool);
        });
        s.route("organization/lastAttent", r -> {
            Student st = student(r);
            Record rec = r.store.latest(st.id);
            if (rec == null) {
                return o("id", st.id, "name", st.name, "createTime", "", "address", "", "type", "", "x", "",
                        "y", "", "teacherName", "", "teacherID", "", "teacherAvatar", "");
            }
            Teacher t = r.store.teacher(rec.teacherId);
            return o("id", st.id, "recordID", rec.id, "name", st.name, "avatar", st.avatar,
                    "createTime", rec.time.format(Store.DATE_TIME), "address", rec.address, "type", rec.type,
                    "x", number(rec.x), "y", number(rec.y), "isinschool", rec.isinschool,
                    "teacherName", t == null ? "" : t.name, "teacherID", t == null ? "" : t.id,
                    "teacherAvatar", t == null ? "" : t.avatar);
        });

        // --- patrols
        s.route("organization/myPatrolTask", r -> {
            School sc = SchoolHandlers.boundSchool(r);
            String date = r.s("time").isEmpty() ? Store.today() : Store.normDate(r.s("time"));
            if (date == null) throw fail("日期格式错误");
            List<JsonObject> groups = new ArrayList<JsonObject>();
            for (Clazz c : r.store.classesOf(sc.id)) {
                JsonArray list = arr();
                List<Patrol> done = new ArrayList<Patrol>();
                for (Patrol p : r.store.patrols) {
                    if (p.classId.equals(c.id) && p.time.toLocalDate().toString().equals(date)) done.add(p);
                }
                Collections.sort(done, (a, b) -> b.time.compareTo(a.time));
                for (Patrol p : done) {
                    list.add(o("patrolId", p.id, "time", p.time.format(Store.HOUR_MIN),
                            "teachername", SchoolHandlers.name(r.store, p.teacherId),
                            "shouldnum", r.store.recordsOfPatrol(p.id).size(), "realnum", realnum(r.store, p)));
                }
                if (done.isEmpty()) {
                    // Scheduled but not yet done that day: time "" (the app shows "-").
                    for (PatrolTask t : r.store.patrolTasks) {
                        if (!t.classId.equals(c.id) || !t.dates.contains(date)) continue;
                        list.add(o("patrolId", t.id, "time", "", "teachername", teacherNames(r.store, t),
                                "shouldnum", r.store.studentsOf(c.id).size(), "realnum", 0));
                    }
                }
                if (list.size() == 0) continue;
                JsonObject g = o("className", c.name, "classID", c.id);
                g.add("patrolList", list);
                groups.add(g);
            }
            JsonArray a = arr();
            for (JsonObject g : page(groups, r)) a.add(g);
            return a;
        });
        s.route("organization/patrolDetail", r -> {
            Patrol p = r.store.patrol(r.need("patrolID"));
            if (p == null) throw fail("巡视记录不存在");
            JsonArray rows = arr();
            List<Record> recs = r.store.recordsOfPatrol(p.id);
            for (Record rec : recs) {
                Student st = r.store.student(rec.studentId);
                if (st == null) continue;
                rows.add(o("student_id", st.id, "name", st.name, "avatar", st.avatar, "phone", st.phone,
                        "type", rec.type, "isinschool", rec.isinschool, "workAttentID", rec.id));
            }
            Clazz c = r.store.clazz(p.classId);
            JsonObject d = o("id", p.id, "shouldnum", recs.size(), "realnum", realnum(r.store, p),
                    "address", p.address, "createTime", p.time.format(Store.DATE_TIME),
                    "teacher_name", SchoolHandlers.name(r.store, p.teacherId), "className", c == null ? "" : c.name);
            d.add("studentlist", rows);
            return d;
        });
        s.route("organization/patrolTaskDetail", r -> {
            PatrolTask t = r.store.patrolTask(r.need("id"));
            if (t == null) throw fail("巡视任务不存在");
            Clazz c = r.store.clazz(t.classId);
            return o("id", t.id, "className", c == null ? "" : c.name, "classId", t.classId,
                    "teacherId", join(t.teacherIds), "teacherNames", teacherNames(r.store, t), "time", join(t.dates));
        });
        s.route("teacher/addPatrol", r -> {
            Clazz c = SchoolHandlers.clazz(r);
            if (!r.s("schoolID").isEmpty() && !r.s("schoolID").equals(c.schoolId)) throw fail("班级不属于该机构");
            if (!r.store.isBound(r.me.id, c.schoolId) && !SchoolHandlers.entrustedToday(r.store, c.id, r.me.id)) {
                throw fail("您无权巡视该班级");
            }
            List<String> absent = list(r.s("studentID"));
            for (String id : absent) {
                Student st = r.store.student(id);
                if (st == null || !st.classId.equals(c.id)) throw fail("学生不在该班级: " + id);
            }
            Patrol p = new Patrol();
            p.id = r.store.newId();
            p.classId = c.id;
            p.schoolId = c.schoolId;
            p.teacherId = r.me.id;
            p.time = LocalDateTime.now();
            p.address = r.s("address");
            p.x = r.s("x");
            p.y = r.s("y");
            r.store.patrols.add(p);
            r.store.patrolRecords(p, absent);
            return ok("巡视成功");
        });
        s.route("teacher/updateSchoolState", r -> {
            String state = r.s("state");
            if (!state.isEmpty() && !state.equals("-1")) throw fail("state 取值应为 \"\" 或 -1");
            String sid = r.need("studentID");
            for (Record rec : r.store.recordsOfPatrol(r.need("patrolID"))) {
                if (rec.studentId.equals(sid)) {
                    rec.isinschool = state;
                    return ok("修改成功");
                }
            }
            throw fail("该学生不在这次巡视中");
        });

        // --- manual records and hand-overs
        s.route("teacher/addPatrolForOne", r -> {
            Clazz c = SchoolHandlers.clazz(r);
            Student st = student(r);
            if (!st.classId.equals(c.id)) throw fail("学生不在该班级");
            boolean entrusted = SchoolHandlers.entrustedToday(r.store, c.id, r.me.id);
            if (!entrusted && !r.store.isBound(r.me.id, c.schoolId)) throw fail("您无权为该班级考勤");
            Record rec = newRecord(r, st, entrusted ? "5" : "4");
            rec.code = r.s("code");
            return ok("考勤成功");
        });
        s.route("teacher/sweepPage", r -> {
            Clazz c = SchoolHandlers.clazz(r);
            Student st = student(r);
            Parent p = r.store.parent(r.need("parentID"));
            if (!st.classId.equals(c.id)) throw fail("学生不在该班级");
            if (p == null || !p.studentId.equals(st.id)) throw fail("家长信息不符");
            School sc = r.store.school(c.schoolId);
            JsonObject d = o("className", c.name, "parentName", p.name, "parentPhone", p.phone,
                    "schoolName", sc == null ? "" : sc.orgName + "-" + sc.schoolName);
            d.add("student", o("id", st.id, "name", st.name, "avatar", st.avatar, "phone", st.phone,
                    "sex", st.sex.equals("1") ? "1" : "0", "address", st.address, "enterTime", st.enterTime,
                    "schoolId", c.schoolId, "state", st.state, "tel", st.tel));
            return d;
        });
        s.route("teacher/sweep", r -> {
            Student st;
            Parent p;
            if (r.has("touchID")) {
                p = null;
                for (Parent x : r.store.parents) if (x.touchID.equals(r.s("touchID"))) p = x;
                if (p == null) throw fail("无效的接送码");
                st = r.store.student(p.studentId);
                if (st == null) throw fail("学生不存在");
            } else {
                st = student(r);
                p = r.store.parent(r.need("parentID"));
                if (p == null || !p.studentId.equals(st.id)) throw fail("家长信息不符");
                if (!r.s("classID").isEmpty() && !r.s("classID").equals(st.classId)) throw fail("学生不在该班级");
            }
            Clazz c = r.store.clazz(st.classId);
            if (c == null || (!r.store.isBound(r.me.id, c.schoolId)
                    && !SchoolHandlers.entrustedToday(r.store, c.id, r.me.id))) {
                throw fail("您无权为该学生办理接送");
            }
            Record rec = newRecord(r, st, "3");
            rec.parentId = p.id;
            rec.isinschool = "-1";
            return ok("考勤成功");
        });
    }

    // --- helpers

    private static Student student(Req r) throws Fail {
        Student st = r.store.student(r.need("studentID"));
        if (st == null) throw fail("学生不存在");
        return st;
    }

    /** A record by the session teacher, now, at the sent place. */
    private static Record newRecord(Req r, Student st, String type) {
        Record rec = new Record();
        rec.id = r.store.newId();
        rec.studentId = st.id;
        rec.classId = st.classId;
        rec.type = type;
        rec.time = LocalDateTime.now();
        rec.address = r.s("address");
        rec.x = r.s("x");
        rec.y = r.s("y");
        rec.teacherId = r.me.id;
        r.store.records.add(rec);
        return rec;
    }

    private static int realnum(Store st, Patrol p) {
        int n = 0;
        for (Record rec : st.recordsOfPatrol(p.id)) if (!"-1".equals(rec.isinschool)) n++;
        return n;
    }

    private static String teacherNames(Store st, PatrolTask t) {
        List<String> names = new ArrayList<String>();
        for (String id : t.teacherIds) names.add(SchoolHandlers.name(st, id));
        return join(names);
    }

    private static String join(List<String> l) {
        StringBuilder b = new StringBuilder();
        for (String s : l) b.append(b.length() > 0 ? "," : "").append(s);
        return b.toString();
    }

    /** A coordinate as a number, or "" when missing or not numeric (the app parses it as a double). */
    private static String number(String v) {
        try {
            Double.parseDouble(v);
            return v.trim();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
