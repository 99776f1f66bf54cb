/*
 * Handlers for a technician's own account: the real-time order switch, avatar, nickname, profile
 * fields, mobile number, an ID-card recognition answer, identity certification, the résumé and
 * posts. Each handler takes the requesting user from the request, checks its parameters, throws on
 * bad input and then writes string properties onto the user record or onto rows of the resumes and
 * shows tables. File parameters pass through uploaded or urls, which reject any URL that stored
 * does not find, so media must be uploaded before the call that names it. Certification sets
 * isAuthenWaiter to "1", and the real-time switch turns on only when that value is "2". A mobile
 * change needs the SMS codes held for both the old and the new number and removes both once it
 * succeeds.
 */
package server;

import static server.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** The backend's profile, verification, résumé and post endpoints. */
class ProfileApi {
    private static final String[][] ID_WORDS = {{"公民身份号码", "idCardNum"}, {"姓名", "userName"}, {"民族", "nation"},
            {"住址", "natives"}, {"性别", "sex"}};

    static void register() {
        on("/waiterApi/setReal", r -> {
            JsonObject u = r.user();
            String flag = r.need("flag");
            if (!flag.equals("0") && !flag.equals("1")) throw no("参数flag格式错误");
            if (flag.equals("1") && !s(u, "isAuthenWaiter").equals("2")) throw no("请先完成实名认证");
            u.addProperty("realSwitchResident", flag);
            r.msg = flag.equals("1") ? "已开启实时接单" : "已关闭实时接单";
            return null;
        });
        on("/commonServer/upAvatar", r -> {
            JsonObject u = r.user();
            String avatar = uploaded(r, "avatar");
            u.addProperty("avatar", avatar);
            r.msg = "头像修改成功";
            return avatar;
        });
        on("/commonServer/upNickName", r -> {
            JsonObject u = r.user();
            String name = r.need("nickName");
            if (name.length() > 12) throw no("昵称不能超过12个字");
            u.addProperty("nickName", name);
            r.msg = "昵称修改成功";
            return name;
        });
        // Each screen sends only its own fields: the main service, or hours, introduction and proof pictures.
        on("/waiterApi/upUserInfo", r -> {
            JsonObject u = r.user();
            boolean any = false;
            for (String k : new String[]{"mainServer", "businessHours", "selfInfo"})
                if (r.p.containsKey(k)) {
                    u.addProperty(k, r.need(k));
                    any = true;
                }
            if (r.p.containsKey("proveImage")) {
                JsonArray images = urls(r, "proveImage");
                if (images.size() > 5) throw no("资质图片最多5张");
                u.addProperty("proveImage", images.toString());
                any = true;
            }
            if (!any) throw no("没有要修改的资料");
            r.msg = "修改成功";
            return null;
        });
        on("/front/user/changeMobile", r -> {
            JsonObject u = r.user();
            String mobile = r.need("mobile");
            if (!mobile.matches("1\\d{10}")) throw no("手机号格式错误");
            if (mobile.equals(s(u, "mobile"))) throw no("新手机号不能与原手机号相同");
            if (!where("users", o -> s(o, "mobile").equals(mobile) && s(o, "userType").equals("WAITER")).isEmpty())
                throw no("该手机号已注册");
            JsonObject codes = db.getAsJsonObject("smsCodes");
            if (!r.need("smsCode").equals(s(codes, mobile))) throw no("验证码错误");
            if (!r.need("oldSmsCode").equals(s(codes, s(u, "mobile")))) throw no("验证码错误");
            codes.remove(mobile);
            codes.remove(s(u, "mobile"));
            u.addProperty("mobile", mobile);
            r.msg = "手机号修改成功";
            return null;
        });
        // Stands in for ID-card recognition: it reads no picture and fills in only what the account
        // already holds; the user types the rest. Answered as a JSON text, as the recogniser's is.
        on("/commonServer/idCard", r -> {
            JsonObject u = r.user();
            uploaded(r, "url");
            String side = r.need("id_card_side");
            if (!side.equals("front") && !side.equals("back")) throw no("参数id_card_side格式错误");
            JsonObject words = obj("image_status", "normal");
            for (String[] k : ID_WORDS) {
                String v = s(u, k[1]);
                words.add(k[0], obj("words", k[1].equals("sex") ? (v.equals("1") ? "男" : v.equals("0") ? "女" : v) : v));
            }
            return gson.toJson(obj("words_result", words));
        });
        on("/waiterApi/certification", r -> {
            JsonObject u = r.user();
            String state = s(u, "isAuthenWaiter");
            if (state.equals("1")) throw no("认证审核中，请勿重复提交");
            if (state.equals("2")) throw no("您已通过实名认证");
            String front = uploaded(r, "idCardFrondImage"), back = uploaded(r, "idCardReverseImage");
            String face = uploaded(r, "faceImage"), num = r.need("idCardNum"), name = r.need("cardName");
            if (!num.matches("\\d{17}[\\dXx]")) throw no("身份证号码格式错误");
            int penal = r.i("isPenal", -1);
            if (penal != 0 && penal != 1) throw no("请选择是否有犯罪记录");
            if (penal == 1 && r.s("penalRemark").isEmpty()) throw no("请输入刑事犯罪记录");
            JsonArray prove = urls(r, "proveImages");
            Object[] kv = {"idCardFrondImage", front, "idCardReverseImage", back, "faceImage", face, "idCardNum", num,
                    "userName", name, "proveImages", prove.toString(), "isPenal", String.valueOf(penal),
                    "penalRemark", penal == 1 ? r.s("penalRemark") : "", "nation", r.s("nation"),
                    "natives", r.s("natives"), "sex", r.s("sex"), "isAuthenWaiter", "1"};
            for (int i = 0; i < kv.length; i += 2) u.addProperty((String) kv[i], (String) kv[i + 1]);
            r.msg = "提交成功，请等待审核";
            return null;
        });
        on("/waiterApi/getwaiterInfo", r -> {
            JsonObject resume = find("resumes", "userId", s(r.user(), "userId"));
            return resume == null ? new JsonObject() : resume;
        });
        // The app sends the certificates as a comma list and the album and videos as userImages and
        // userVideos; it reads back a JSON list [{url}] as proveImages and imgs and videos.
        on("/waiterApi/upwaiterInfo", r -> {
            String id = s(r.user(), "userId");
            if (!r.s("userId").isEmpty() && !r.s("userId").equals(id)) throw no("无权修改他人简历");
            JsonObject resume = find("resumes", "userId", id);
            if (resume == null) {
                resume = obj("userId", id, "waiterUserId", id, "createTime", now());
                table("resumes").add(resume);
            }
            for (String k : new String[]{"userName", "high", "weight", "nation", "education", "natives", "userSelfinfo", "healthImage"})
                resume.addProperty(k, r.s(k));
            String sex = r.s("sex");
            resume.addProperty("sex", sex.equals("男") ? "1" : sex.equals("女") ? "0" : sex);
            JsonArray prove = new JsonArray();
            for (String url : r.s("proveImage").split(",")) if (!url.isEmpty()) prove.add(obj("url", url));
            resume.addProperty("proveImages", prove.toString());
            resume.addProperty("imgs", r.s("userImages"));
            resume.addProperty("videos", r.s("userVideos"));
            resume.addProperty("updateTime", now());
            r.msg = "修改成功";
            return null;
        });
        on("/waiterApi/getShowList", r -> {
            String id = s(r.user(), "userId");
            List<JsonObject> list = where("shows", o -> s(o, "userId").equals(id));
            list.sort(Comparator.comparing((JsonObject o) -> s(o, "time")).thenComparing(o -> Long.parseLong(s(o, "showId"))).reversed());
            return page(r, list);
        });
        on("/waiterApi/pushShow", r -> {
            JsonObject u = r.user();
            String content = r.need("content"), type = r.need("showType");
            if (!type.equals("0") && !type.equals("1")) throw no("参数showType格式错误");
            JsonArray media = urls(r, "imageOrVideo");
            if (media.size() == 0) throw no("至少上传一张图片或视频");
            if (type.equals("0") && media.size() > 1) throw no("只能发布一个视频");
            if (media.size() > 9) throw no("最多发布9张图片");
            table("shows").add(obj("showId", nextId("shows", "showId"), "userId", s(u, "userId"), "subTitle", content,
                    "content", content, "showType", type, "imageOrVideo", media.toString(), "time", now()));
            r.msg = "发布成功";
            return null;
        });
    }

    /** A picture or video URL that the bucket holds. */
    private static String uploaded(Req r, String k) {
        String url = r.need(k);
        if (stored(url) == null) throw no("文件不存在，请重新上传");
        return url;
    }

    /** A JSON list [{url}] of files the bucket holds ("" is an empty list). */
    private static JsonArray urls(Req r, String k) {
        JsonArray list = new JsonArray();
        if (r.s(k).isEmpty()) return list;
        try {
            for (JsonElement e : JsonParser.parseString(r.s(k)).getAsJsonArray()) {
                String url = s(e.getAsJsonObject(), "url");
                if (stored(url) == null) throw no("文件不存在，请重新上传");
                list.add(obj("url", url));
            }
        } catch (IllegalStateException | com.google.gson.JsonParseException e) {
            throw no("参数" + k + "格式错误");
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
