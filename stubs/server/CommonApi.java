// Stand-in backend routes: commonServer/*, common/*, login/*, front/user/*.
package server;

import static server.Backend.*;

import com.google.gson.JsonObject;

import java.util.UUID;

class CommonApi {

    static void register() {
        on("/login/token", CommonApi::login);
        on("/commonServer/get_version", r -> found("versions", "verCode", r.need("verCode"), "没有该版本信息"));
        on("/commonServer/getPar", r -> keyed("pars", r.need("flag"), "参数不存在"));
        on("/commonServer/getHtml", r -> keyed("htmls", r.s("flag").isEmpty() ? r.need("code") : r.s("flag"), "内容不存在"));
        on("/commonServer/oss/info", r -> {
            JsonObject o = db.getAsJsonObject("oss").deepCopy();
            o.addProperty("endpoint", base);
            return o;
        });
    }

    /** Signs in a technician: password, an SMS code sent by getSmsCode, or a QQ/WeChat/Weibo openid. */
    private static Object login(Req r) {
        String type = r.s("accountType"), name = r.need("username");
        JsonObject u;
        if (type.equals("USERNAME") || type.equals("MOBILE")) {
            u = where("users", o -> s(o, "mobile").equals(name) && s(o, "userType").equals("WAITER")).stream().findFirst().orElse(null);
            if (u == null) throw no("该手机号未注册");
            JsonObject codes = db.getAsJsonObject("smsCodes");
            String password = r.need("password"), want = type.equals("USERNAME") ? s(u, "password") : s(codes, name);
            if (!password.equals(want)) throw no(type.equals("USERNAME") ? "账号或密码错误" : "验证码错误");
            codes.remove(name);
        } else if (type.equals("QQ") || type.equals("WEIXIN") || type.equals("WEIBO")) {
            u = find("users", "openid", type + ":" + name);
            if (u == null) {
                u = AccountApi.newWaiter("", r.s("nickName"), r.s("avatar"));
                u.addProperty("openid", type + ":" + name);
                table("users").add(u);
            }
        } else {
            throw no("不支持的登录方式");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, s(u, "userId"));
        return obj("access_token", token, "token_type", "bearer");
    }

    private static JsonObject found(String table, String key, String value, String refusal) {
        JsonObject o = find(table, key, value);
        if (o == null) throw no(refusal);
        return o;
    }

    private static JsonObject keyed(String map, String key, String refusal) {
        JsonObject o = db.getAsJsonObject(map).getAsJsonObject(key);
        if (o == null) throw no(refusal);
        return o;
    }
}
