// Stand-in for the app's backend: a small test/dev replacement HTTP server, not the real service.
// This file answers the account and profile paths: login/logout, SMS codes, register, passwords,
// phone change, the teacher's own profile, honours, experience, background, feedback, avatar, chat names.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Req;
import stub.server.Store.Advice;
import stub.server.Store.Background;
import stub.server.Store.Experience;
import stub.server.Store.Honor;
import stub.server.Store.Teacher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static stub.server.BackendServer.arr;
import static stub.server.BackendServer.fail;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.o;
import static stub.server.BackendServer.ok;

final class AccountHandlers {
    private AccountHandlers() {}

    static void register(BackendServer s) {
        // --- session
        s.route("user/login", r -> {
            Teacher t = r.store.teacherByPhone(r.s("tel"));
            if (t == null) throw fail("手机号未注册");
            if (!t.pwd.equals(r.params.containsKey("pwd") ? r.params.get("pwd") : "")) throw fail("密码错误");
            r.server.login(r, t.id);
            return o("id", t.id, "name", t.name, "phone", t.phone, "avatar", t.avatar,
                    "huanxinID", t.huanxinID, "huanxinPwd", t.huanxinPwd);
        });
        s.route("user/logOut", r -> {
            r.server.logout(r);
            return ok("已退出登录");
        });

        // --- SMS codes and registration
        s.route("register/getCodeforRegister", r -> {
            String tel = phone(r);
            if (r.store.teacherByPhone(tel) != null) throw fail("该手机号已注册");
            return sendSms(r, tel, "注册");
        });
        s.route("register/getCodeforBackPWD", r -> {
            String tel = phone(r);
            if (r.store.teacherByPhone(tel) == null) throw fail("手机号未注册");
            return sendSms(r, tel, "验证身份");
        });
        s.route("register/checkCaptcha", r -> {
            String tel = r.need("tel");
            String code = r.s("code");
            String sent = r.store.sms.get(tel);
            if (sent == null) throw fail("请先获取验证码");
            if (!sent.equals(code)) throw fail("验证码错误");
            return ok("验证成功");
        });
        s.route("register/register", r -> {
            String tel = phone(r);
            String pwd = password(r.params.get("pwd"));
            if (r.store.teacherByPhone(tel) != null) throw fail("该手机号已注册");
            Teacher t = new Teacher();
            t.id = r.store.newId();
            t.phone = tel;
            t.pwd = pwd;
            t.name = tel;
            t.huanxinID = t.id;
            t.huanxinPwd = "hx" + t.id;
            r.store.teachers.add(t);
            return ok("注册成功");
        });
        s.route("register/reSet", r -> {
            Teacher t = r.store.teacherByPhone(r.need("tel"));
            if (t == null) throw fail("手机号未注册");
            t.pwd = password(r.params.get("pwd"));
            return ok("密码已重置");
        });
        s.route("register/updatePWD", r -> {
            if (!r.me.pwd.equals(r.params.get("pwd"))) throw fail("原密码错误");
            r.me.pwd = password(r.params.get("newpwd"));
            return ok("密码修改成功");
        });
        s.route("register/checkPW", r -> {
            if (!r.me.pwd.equals(r.params.get("password"))) throw fail("密码错误");
            return ok("密码正确");
        });
        s.route("register/updateUserNo", r -> {
            String tel = phone(r);
            Teacher other = r.store.teacherByPhone(tel);
            if (other != null && other != r.me) throw fail("该手机号已被使用");
            r.me.phone = tel;
            return ok("手机号修改成功");
        });

        // --- own profile
        s.route("teacher/detail", r -> {
            Teacher t = r.me;
            return o("id", t.id, "name", t.name, "phone", t.phone, "avatar", t.avatar, "sex", t.sex,
                    "teachingYear", t.teachingYear, "teachingCharacter", t.teachingCharacter,
                    "huanxinID", t.huanxinID);
        });
        s.route("teacher/update", r -> {
            String key = r.need("key");
            String value = r.s("value");
            if (key.equals("name")) {
                if (value.isEmpty()) throw fail("姓名不能为空");
                r.me.name = value;
            } else if (key.equals("sex")) {
                if (!value.equals("1") && !value.equals("2")) throw fail("性别取值应为 1 或 2");
                r.me.sex = value;
            } else if (key.equals("teachingYear")) {
                r.me.teachingYear = value;
            } else if (key.equals("teachingCharacter")) {
                r.me.teachingCharacter = value;
            } else if (key.equals("avatar")) {
                r.me.avatar = value;
            } else {
                throw fail("不能修改的字段: " + key);
            }
            return ok("修改成功");
        });
        s.route("public/uploadPic", r -> {
            if (r.files.isEmpty()) throw fail("请选择图片");
            String path = SchoolHandlers.saveUpload(r, r.files.get(0));
            r.me.avatar = path;
            return o("url", path);
        });

        // --- honours
        s.route("teacher/honorList", r -> {
            JsonArray a = arr();
            for (Honor h : r.store.honors) {
                if (h.teacherId.equals(r.me.id)) a.add(o("id", h.id, "name", h.name, "time", h.time));
            }
            return a;
        });
        s.route("teacher/addHonor", r -> {
            Honor h = new Honor();
            h.id = r.store.newId();
            h.teacherId = r.me.id;
            h.name = r.need("name");
            h.time = month(r.need("time"));
            r.store.honors.add(h);
            return ok("添加成功");
        });
        s.route("teacher/updateHonor", r -> {
            Honor h = own(r.store.honors, r);
            h.name = r.need("name");
            h.time = month(r.need("time"));
            return ok("修改成功");
        });
        s.route("teacher/deleteHonor", r -> {
            return delete(r.store.honors, r);
        });

        // --- work experience
        s.route("teacher/experienceList", r -> {
            JsonArray a = arr();
            for (Experience e : r.store.experiences) if (e.teacherId.equals(r.me.id)) a.add(json(e));
            return a;
        });
        s.route("teacher/experienceDetail", r -> {
            return json(own(r.store.experiences, r));
        });
        s.route("teacher/addExperience", r -> {
            Experience e = new Experience();
            e.id = r.store.newId();
            e.teacherId = r.me.id;
            e.createTime = Store.now();
            fill(e, r);
            r.store.experiences.add(e);
            return ok("添加成功");
        });
        s.route("teacher/updateExperience", r -> {
            fill(own(r.store.experiences, r), r);
            return ok("修改成功");
        });
        s.route("teacher/deleteExperience", r -> {
            return delete(r.store.experiences, r);
        });

        // --- education background
        s.route("teacher/backgroudList", r -> {
            JsonArray a = arr();
            for (Background b : r.store.backgrounds) {
                if (!b.teacherId.equals(r.me.id)) continue;
                a.add(o("id", b.id, "teacherId", b.teacherId, "school", b.school, "major", b.major,
                        "education", b.education, "startTime", b.startTime, "endTime", b.endTime,
                        "createTime", b.createTime, "updateTime", b.updateTime));
            }
            return a;
        });
        s.route("teacher/addBackgroud", r -> {
            Background b = new Background();
            b.id = r.store.newId();
            b.teacherId = r.me.id;
            b.createTime = Store.now();
            fill(b, r);
            r.store.backgrounds.add(b);
            return ok("添加成功");
        });
        s.route("teacher/updateBackgroud", r -> {
            fill(own(r.store.backgrounds, r), r);
            return ok("修改成功");
        });
        s.route("teacher/deleteBackgroud", r -> {
            return delete(r.store.backgrounds, r);
        });

        // --- feedback and chat names
        s.route("public/addAdvice", r -> {
            Advice a = new Advice();
            a.id = r.store.newId();
            a.teacherId = r.me.id;
            a.content = r.need("content");
            a.type = r.s("type");
            a.createTime = Store.now();
            r.store.advices.add(a);
            return ok("感谢您的反馈");
        });
        s.route("public/getMessageNickName", r -> {
            JsonArray a = arr();
            for (String id : list(r.s("ruankoIDJSON"))) {
                for (Teacher t : r.store.teachers) {
                    if (id.equals(t.huanxinID)) a.add(o("id", id, "name", t.name, "avatar", t.avatar));
                }
            }
            // The app Gson-parses data as {"data":[...]}.
            JsonObject d = new JsonObject();
            d.add("data", a);
            return d;
        });
    }

    // --- helpers

    private static BackendServer.Reply sendSms(Req r, String tel, String purpose) {
        String code = r.store.newSmsCode(tel);
        // This stub only prints the code to standard output, where a test or developer can read
        // it; the real service texts it to the phone.
        System.out.println("[SMS] to " + tel + ": 您的" + purpose + "验证码是 " + code);
        return ok("验证码已发送");
    }

    private static String phone(Req r) throws Fail {
        String tel = r.s("tel");
        if (!tel.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return tel;
    }

    private static String password(String pwd) throws Fail {
        if (pwd == null || pwd.isEmpty()) throw fail("密码不能为空");
        return pwd;
    }

    /** "2015-3" → "2015-03"; other text is kept as sent. */
    private static String month(String s) {
        String[] p = s.split("-");
        if (p.length == 2 && p[1].length() == 1) return p[0] + "-0" + p[1];
        return s;
    }

    private static JsonObject json(Experience e) {
        return o("id", e.id, "teacherId", e.teacherId, "startTime", e.startTime, "endTime", e.endTime,
                "school", e.school, "position", e.position, "clazz", e.clazz, "content", e.content,
                "createTime", e.createTime, "updateTime", e.updateTime);
    }

    private static void fill(Experience e, Req r) throws Fail {
        e.startTime = month(r.s("startTime"));
        e.endTime = month(r.s("endTime"));
        e.school = r.need("school");
        e.position = r.s("position");
        e.clazz = r.s("clazz");
        e.content = r.s("content");
        e.updateTime = Store.now();
    }

    private static void fill(Background b, Req r) throws Fail {
        b.school = r.need("school");
        b.major = r.s("major");
        b.education = r.s("education").isEmpty() ? "0" : r.s("education");
        b.startTime = month(r.s("startTime"));
        b.endTime = month(r.s("endTime"));
        b.updateTime = Store.now();
    }

    /** The session teacher's entry named by {@code id}. */
    private static <T> T own(List<T> list, Req r) throws Fail {
        String id = r.need("id");
        for (T t : list) {
            if (id.equals(field(t, "id"))) {
                if (!r.me.id.equals(field(t, "teacherId"))) throw fail("只能修改自己的条目");
                return t;
            }
        }
        throw fail("条目不存在");
    }

    /** Deletes the session teacher's entries named by {@code id} (one id or a comma list). */
    private static <T> Object delete(List<T> list, Req r) throws Fail {
        List<String> ids = list(r.need("id"));
        List<T> gone = new ArrayList<T>();
        for (T t : list) {
            if (!ids.contains(field(t, "id"))) continue;
            if (!r.me.id.equals(field(t, "teacherId"))) throw fail("只能删除自己的条目");
            gone.add(t);
        }
        if (gone.isEmpty()) throw fail("条目不存在");
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) if (gone.contains(it.next())) it.remove();
        return ok("删除成功");
    }

    private static String field(Object o, String name) {
        try {
            return (String) o.getClass().getField(name).get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
