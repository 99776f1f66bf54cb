package server;

import static server.Backend.*;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

/** The backend's sign-up, login, password and account endpoints. */
class AccountApi {
    private static final Random random = new Random();

    static void register() {
        // REG wants a number nobody uses yet, UPDATE (login, password, old number) one that is registered.
        on("/common/getMobile", r -> {
            String mobile = mobile(r, "mobile"), type = r.need("useType");
            if (type.equals("REG") && waiter(mobile) != null) throw no("该手机号已注册");
            if (type.equals("UPDATE") && waiter(mobile) == null) throw no("该手机号未注册");
            return mobile;
        });
        on("/common/getSmsCode", r -> {
            String mobile = mobile(r, "mobile"), code = String.valueOf(100000 + random.nextInt(900000));
            r.need("useType");
            // Nothing is sent here: the code is only kept in the smsCodes map, where tests can
            // read it through Backend.tableJson.
            db.getAsJsonObject("smsCodes").addProperty(mobile, code);
            r.msg = "验证码已发送";
            return null;
        });
        on("/login/register", r -> {
            String mobile = mobile(r, "telephone");
            if (!r.s("userType").equals("AGENT") || !r.s("handlerName").equals("registerAppUserHandler"))
                throw no("不支持的注册方式");
            if (waiter(mobile) != null) throw no("该手机号已注册");
            String password = r.need("password");
            code(r, mobile);
            JsonObject u = newWaiter(mobile, "", "");
            u.addProperty("password", password);
            u.addProperty("inviteUserId", r.i("inviteUserId", 0) + "");
            table("users").add(u);
            r.msg = "注册成功";
            return null;
        });
        on("/common/resetPwdBySmsCode", r -> {
            if (!r.s("userType").equals("AGENT")) throw no("用户类型错误");
            String mobile = mobile(r, "mobile"), password = r.need("newPassword");
            JsonObject u = waiter(mobile);
            if (u == null) throw no("该手机号未注册");
            code(r, mobile);
            u.addProperty("password", password);
            r.msg = "密码修改成功";
            return null;
        });
        on("/commonServer/verifyMobile", r -> obj("isBind", s(r.user(), "mobile").isEmpty() ? "0" : "1"));
        on("/front/user/bindMobile", r -> {
            JsonObject u = r.user();
            String mobile = mobile(r, "mobile");
            if (waiter(mobile) != null) throw no("该手机号已绑定其他账号");
            code(r, mobile);
            u.addProperty("mobile", mobile);
            r.msg = "绑定成功";
            return null;
        });
        // Stands in for face recognition: the face is known when the picture is the one kept as an account's face.
        on("/waiterApi/faceLogin/login/token", r -> {
            if (!r.s("accountType").equals("FACELOGIN")) throw no("不支持的登录方式");
            byte[] face = stored(r.need("faceImage"));
            JsonObject u = face == null ? null : where("users", o -> s(o, "userType").equals("WAITER")
                    && Arrays.equals(face, stored(s(o, "faceImage")))).stream().findFirst().orElse(null);
            if (u == null) throw no("未识别到您的人脸，请使用其他方式登录");
            String token = UUID.randomUUID().toString();
            tokens.put(token, s(u, "userId"));
            return obj("access_token", token, "token_type", "bearer");
        });
    }

    /** A technician account made at sign-up or at a first QQ/WeChat/Weibo login. */
    static JsonObject newWaiter(String mobile, String nickName, String avatar) {
        return obj("userId", nextId("users", "userId"), "userType", "WAITER", "mobile", mobile,
                "nickName", nickName.isEmpty() && !mobile.isEmpty() ? "技师" + mobile.substring(7) : nickName,
                "avatar", avatar, "isLogin", "1", "isAuthenWaiter", "0", "isDeposit", "0", "tackNum", "0",
                "serverNum", "0", "waiterAmount", "0.00", "restOrWork", "0", "realSwitchResident", "0", "shopId", "",
                "bindStatus", "0", "freeHours", "");
    }

    private static JsonObject waiter(String mobile) {
        return where("users", o -> s(o, "mobile").equals(mobile) && s(o, "userType").equals("WAITER"))
                .stream().findFirst().orElse(null);
    }

    private static String mobile(Req r, String key) {
        String m = r.need(key);
        if (!m.matches("1\\d{10}")) throw no("手机号格式错误");
        return m;
    }

    /** Checks smsCode against the last code sent to the number and uses it up. */
    private static void code(Req r, String mobile) {
        JsonObject codes = db.getAsJsonObject("smsCodes");
        if (!r.need("smsCode").equals(s(codes, mobile))) throw no("验证码错误");
        codes.remove(mobile);
    }
}
