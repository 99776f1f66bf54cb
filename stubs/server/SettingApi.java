/*
 * Handlers for feedback, help entries, messages, appeals, user lookups and collecting a user.
 * Lists keep the requesting user's rows and sort newest first by comparing the time text, which
 * matches time order for the yyyy-MM-dd HH:mm pattern written here. Lookups by userId throw when
 * no user matches, and collecting the same user twice is refused.
 */
package server;

import static server.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** The backend's settings, help, feedback, message and chat endpoints. */
class SettingApi {
    static void register() {
        on("/waiterApi/suggestList", r -> {
            String id = s(r.user(), "userId");
            return page(r, newest(where("suggests", o -> s(o, "userId").equals(id)), "createTime"));
        });
        on("/waiterApi/addSuggest", r -> {
            JsonObject u = r.user();
            String content = r.need("content"), images = r.s("images").equals("[]") ? "" : r.s("images");
            table("suggests").add(obj("suggestId", nextId("suggests", "suggestId"), "userId", s(u, "userId"),
                    "content", content, "images", images, "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "reply", ""));
            r.msg = "提交成功";
            return null;
        });
        on("/waiterApi/helpProblemList", r -> {
            String flag = r.need("flag");
            JsonArray out = new JsonArray();
            for (JsonObject h : where("helps", o -> s(o, "flag").equals(flag)))
                out.add(obj("title", s(h, "title"), "content", s(h, "content")));
            return out;
        });
        on("/waiterApi/myNews", r -> {
            String id = s(r.user(), "userId");
            return page(r, newest(where("news", o -> s(o, "userId").equals(id)), "times"));
        });
        on("/waiterApi/newDetail", r -> {
            // The Mine tab's 申诉 posts content and a contact mobile, no newsId: kept as that account's appeal.
            if (r.s("newsId").isEmpty() && !r.s("content").isEmpty()) {
                table("appeals").add(obj("userId", s(r.user(), "userId"), "content", r.s("content"), "mobile", r.s("mobile"),
                        "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
                return null;
            }
            JsonObject n = find("news", "newsId", r.need("newsId"));
            if (n == null || !s(n, "userId").equals(s(r.user(), "userId"))) throw no("消息不存在");
            n.addProperty("isRead", "1");
            return n;
        });
        on("/commonServer/getUserType", r -> {
            JsonObject u = person(r.need("userId"));
            return obj("userType", s(u, "userType"), "nickName", s(u, "nickName"));
        });
        on("/commonServer/rongGetUserInfo", r -> {
            JsonObject u = person(r.need("userIds"));
            return obj("userId", s(u, "userId"), "nickName", s(u, "nickName"), "avatar", s(u, "avatar"));
        });
        on("/waiterApi/exitCollect", r -> obj("isCollect", collected(r.user(), person(r.need("userId"))) ? "1" : "0"));
        on("/waiterApi/collect", r -> {
            JsonObject u = r.user(), c = person(r.need("userId"));
            if (collected(u, c)) throw no("已收藏该用户");
            table("collections").add(obj("colleconId", nextId("collections", "colleconId"), "waiterId", s(u, "userId"),
                    "userId", s(c, "userId"), "remark", r.s("remark"), "time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
            r.msg = "收藏成功";
            return null;
        });
    }

    private static List<JsonObject> newest(List<JsonObject> list, String time) {
        list.sort(Comparator.comparing((JsonObject o) -> s(o, time)).reversed());
        return list;
    }

    private static JsonObject person(String userId) {
        JsonObject u = find("users", "userId", userId);
        if (u == null) throw no("用户不存在");
        return u;
    }

    private static boolean collected(JsonObject waiter, JsonObject user) {
        return !where("collections", o -> s(o, "waiterId").equals(s(waiter, "userId")) && s(o, "userId").equals(s(user, "userId"))).isEmpty();
    }
}
