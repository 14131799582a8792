/*
 * add() registers each handler on StandInServer by method and path pattern, and each lambda reads
 * the request's parameters (RSA-wrapped ones through rsa), reads or changes users in the shared
 * Store and answers with ok or fail JSON. Codes that /mobile/send puts in smsCodes are checked by
 * codeOk, which removes a code once it matches, so each code passes one check only. Successful
 * logins go through login, which sets the session cookie from Store.login.
 */
package server;

import static server.StandInServer.on;
import static server.StandInServer.rsa;
import static server.Store.fail;
import static server.Store.ok;

import com.google.gson.JsonObject;

import java.util.Random;

/** Stand-in server: account, SMS code, login, registration, password and profile requests. */
final class AccountRoutes {

    private static final Random RANDOM = new Random();

    static void add() {
        final Store s = StandInServer.store;

        on("POST", "/mobile/send", r -> {
            String mobile = rsa(r.p("mobile"));
            String from = String.valueOf(r.p("from"));
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return fail("mobile-1", "手机号码不正确");
            }
            Store.User owner = s.userByMobile(mobile);
            if (owner != null && (from.equals("sign") || from.equals("rebind"))) {
                return fail("mobile-2", "该手机号已绑定其他账号");
            }
            if (owner == null && (from.equals("forget") || from.equals("unbind"))) {
                return fail("mobile-3", "该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(mobile, code);
            // The code is only printed to the server's console; no text message is sent.
            System.out.println("[server] SMS code for " + mobile + " (" + from + "): " + code);
            return ok("message", "验证码已发送");
        });

        on("POST", "/accounts/login1", r -> {
            Store.User u;
            if (r.p("email") != null) {
                String email = rsa(r.p("email"));
                String password = rsa(r.p("password"));
                u = null;
                for (Store.User x : s.users.values()) {
                    boolean named = email != null && (email.equals(x.email) || email.equals(x.mobile));
                    if (named && x.password != null && x.password.equals(password)) {
                        u = x;
                    }
                }
                if (u == null) {
                    return fail("ac-1", "账号或密码错误");
                }
            } else {
                String mobile = rsa(r.p("mobile"));
                if (!codeOk(s, mobile, r.p("code"))) {
                    return fail("ac-2", "验证码错误");
                }
                u = s.userByMobile(mobile);
                if (u == null) {
                    u = s.newUser("读者" + mobile.substring(7));
                    u.mobile = mobile;
                    u.from = 7;
                }
            }
            return login(r, s, u);
        });

        on("POST", "/accounts2/register/encode", r -> {
            String mobile = rsa(r.p("mobile"));
            String password = rsa(r.p("password"));
            if (password == null || password.length() < 6) {
                return fail("ac-3", "密码至少6位");
            }
            if (s.userByMobile(mobile) != null) {
                return fail("mobile-2", "该手机号已注册");
            }
            if (!codeOk(s, mobile, r.p("code"))) {
                return fail("ac-2", "验证码错误");
            }
            Store.User u = s.newUser("读者" + mobile.substring(7));
            u.mobile = mobile;
            u.password = password;
            JsonObject json = login(r, s, u);
            json.addProperty("userId", String.valueOf(u.id));
            return json;
        });

        StandInServer.Api third = r -> {
            String type = r.p("type") != null ? r.p("type") : "2";
            String token = r.p("accessToken") != null ? r.p("accessToken") : r.p("code");
            if (token == null || token.isEmpty()) {
                return fail("ac-4", "授权失败");
            }
            Store.User u = null;
            for (Store.User x : s.users.values()) {
                if ((type + ":" + token).equals(x.thirdKey)) {
                    u = x;
                }
            }
            if (u == null) {
                u = s.newUser("书友" + token.substring(0, Math.min(4, token.length())));
                u.thirdKey = type + ":" + token;
                u.from = Integer.parseInt(type);
            }
            return login(r, s, u);
        };
        on("POST", "/accounts/third/part/login", third);
        on("GET", ".*/third/part/verfiy.*", third);

        on("POST", "/accounts/modifyPassword/encode", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            String old = rsa(r.p("password"));
            String pw = rsa(r.p("password_new"));
            if (r.user.password != null && !r.user.password.equals(old)) {
                return fail("ac-5", "原密码错误");
            }
            if (pw == null || pw.length() < 6 || !pw.equals(rsa(r.p("password_repeat")))) {
                return fail("ac-3", "两次输入的新密码不一致或少于6位");
            }
            r.user.password = pw;
            return ok("message", "密码已修改");
        });

        on("GET", "/ajax/auth/code", r -> {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            s.captchas.put(String.valueOf(r.p("t")), code);
            return StandInServer.png("captcha", 88, 36, code);
        });

        on("POST", "/accounts/forgot/encode", r -> {
            String email = rsa(r.p("email"));
            String code = s.captchas.remove(String.valueOf(r.p("t")));
            if (code == null || !code.equals(r.p("code"))) {
                return fail("ac-6", "图片验证码错误");
            }
            for (Store.User u : s.users.values()) {
                if (email != null && email.equals(u.email)) {
                    u.password = String.format("%08d", RANDOM.nextInt(100000000));
                    // The new password is only printed to the server's console; no mail is sent.
                    System.out.println("[server] mail to " + email + ": new password " + u.password);
                    return ok("message", "新密码已发送到您的邮箱");
                }
            }
            return fail("ac-7", "该邮箱未注册");
        });

        on("POST", "/mobile/modifypass", r -> {
            String mobile = rsa(r.p("mobile"));
            String pw = rsa(r.p("password"));
            Store.User u = s.userByMobile(mobile);
            if (u == null) {
                return fail("mobile-3", "该手机号未注册");
            }
            if (!codeOk(s, mobile, r.p("code"))) {
                return fail("ac-2", "验证码错误");
            }
            if (pw == null || pw.length() < 6) {
                return fail("ac-3", "密码至少6位");
            }
            u.password = pw;
            return ok("message", "密码已重置");
        });

        on("POST", "/mobile/bind", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            String mobile = rsa(r.p("mobile"));
            if (s.userByMobile(mobile) != null) {
                return fail("mobile-2", "该手机号已绑定其他账号");
            }
            if (!codeOk(s, mobile, r.p("code"))) {
                return fail("ac-2", "验证码错误");
            }
            String password = rsa(r.p("password"));
            r.user.mobile = mobile;
            r.user.password = password != null ? password : r.user.password;
            return ok("message", "绑定成功");
        });

        on("POST", "/mobile/update", r -> {
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            String mobile = rsa(r.p("mobile"));
            boolean unbind = "2".equals(r.p("type"));
            if (mobile == null || (unbind ? !mobile.equals(r.user.mobile) : s.userByMobile(mobile) != null)) {
                return fail("mobile-2", unbind ? "不是当前绑定的手机号" : "该手机号已绑定其他账号");
            }
            if (!codeOk(s, mobile, r.p("code"))) {
                return fail("ac-2", "验证码错误");
            }
            r.user.mobile = unbind ? null : mobile;
            return ok("message", unbind ? "解绑成功" : "换绑成功");
        });

        on("GET", "/accounts/people", r -> {
            Store.User u = r.user;
            if (u == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            int unread = 0;
            for (Store.Msg m : u.msgs) {
                unread += m.read ? 0 : 1;
            }
            long left = u.vipUntil - System.currentTimeMillis();
            return ok("status", true, "money", u.money, "shell", u.shell, "noticeCount", unread,
                    "isVip", s.isVip(u), "vipOverDay", left > 0 ? (int) ((left + Store.DAY - 1) / Store.DAY) : 0);
        });

        on("GET", "/userinfo", r -> {
            Store.User u = r.user;
            if (u == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            return ok("name", u.name, "money", String.valueOf(u.money), "monthly", String.valueOf(u.monthly),
                    "icon", u.icon, "shell", u.shell / 100.0);
        });

        on("POST", "/accounts/modifyIcon", r -> {
            byte[] icon = r.files.get("iconfile");
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (icon == null || icon.length == 0) {
                return fail("ac-8", "没有收到图片");
            }
            r.user.icon = "/img/upload/" + r.user.id + "-" + s.id() + ".jpg";
            s.uploads.put(r.user.icon, icon);
            return ok("icon", r.user.icon);
        });

        on("POST", "/accounts/modifyName", r -> {
            String name = r.p("name") == null ? "" : r.p("name").trim();
            if (r.user == null) {
                return fail(Store.NO_LOGIN, "请先登录");
            }
            if (name.isEmpty() || name.length() > 20) {
                return fail("ac-9", "昵称须为1到20个字");
            }
            r.user.name = name;
            return ok("message", "昵称已修改");
        });
    }

    private static boolean codeOk(Store s, String mobile, String code) {
        return mobile != null && code != null && code.equals(s.smsCodes.get(mobile)) && s.smsCodes.remove(mobile) != null;
    }

    private static JsonObject login(StandInServer.Req r, Store s, Store.User u) {
        r.setCookie(StandInServer.SESSION, s.login(u));
        return ok("name", u.name, "money", u.money, "shell", u.shell, "icon", u.icon, "from", u.from,
                "userId", u.id, "mobile", u.mobile != null);
    }
}
