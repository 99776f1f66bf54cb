package server;

import static server.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The backend's home tab and service endpoints: work state, free hours, service pictures, products, reviews. */
class HomeApi {
    static void register() {
        // The API root serves a page by its code (the home banner's page).
        on("", r -> {
            JsonObject h = db.getAsJsonObject("htmls").getAsJsonObject(r.need("code"));
            if (h == null) throw no("内容不存在");
            return obj("htmlContent", s(h, "content"));
        });
        on("/waiterApi/restOrWork", r -> {
            JsonObject u = r.user();
            boolean working = s(u, "restOrWork").equals("1");
            if (!s(u, "isAuthenWaiter").equals("2")) throw no("请先完成实名认证");
            if (!working && !s(u, "isDeposit").equals("1")) throw no("请先缴纳保证金");
            u.addProperty("restOrWork", working ? "0" : "1");
            r.msg = working ? "已切换为休息中" : "已切换为工作中";
            return null;
        });
        on("/waiterApi/setFreeTime", r -> {
            JsonObject u = r.user();
            JsonArray days = array(r, "freeHours");
            if (days.size() != 7) throw no("参数freeHours格式错误");
            for (int i = 0; i < 7; i++) {
                JsonObject d = days.get(i).getAsJsonObject();
                if (!s(d, "week").equals("日一二三四五六".substring(i, i + 1))) throw no("参数freeHours格式错误");
                for (JsonElement h : d.getAsJsonArray("hours"))
                    if (h.getAsInt() < 0 || h.getAsInt() > 23) throw no("参数freeHours格式错误");
            }
            u.addProperty("freeHours", days.toString());
            r.msg = "设置成功";
            return null;
        });
        on("/waiterApi/getserviceImgs", r -> {
            String imgs = s(self(r), "imgsFile");
            return obj("imgsFile", imgs.isEmpty() ? "[]" : imgs);
        });
        on("/waiterApi/uploadServiceImg", r -> {
            JsonObject u = self(r);
            JsonArray imgs = array(r, "imgsFile");
            if (imgs.size() > 9) throw no("服务图片最多9张");
            for (JsonElement e : imgs) if (s(e.getAsJsonObject(), "url").isEmpty()) throw no("参数imgsFile格式错误");
            String old = s(u, "imgsFile");
            r.msg = !old.isEmpty() && JsonParser.parseString(old).getAsJsonArray().size() > imgs.size() ? "删除成功" : "保存成功";
            u.addProperty("imgsFile", imgs.toString());
            return null;
        });
        on("/waiterApi/getMyProduct", r -> {
            String id = s(r.user(), "userId");
            List<JsonObject> list = where("products", p -> s(p, "waiterId").equals(id));
            list.sort(Comparator.comparing((JsonObject p) -> Long.parseLong(s(p, "productId"))).reversed());
            return page(r, list);
        });
        on("/waiterApi/pushMyProduct", r -> {
            JsonObject p = own(r, r.need("productId"));
            int flag = r.i("flag", -1);
            if (flag != 0 && flag != 1) throw no("参数flag格式错误");
            p.addProperty("onLineState", flag == 1 ? "1" : "0");
            r.msg = flag == 1 ? "已提交上架审核" : "已下架";
            return null;
        });
        on("/waiterApi/deleteProduct", r -> {
            JsonArray gone = new JsonArray();
            for (String id : r.need("proIds").split(",")) gone.add(own(r, id.trim()));
            for (JsonElement p : gone) table("products").remove(p);
            r.msg = "删除成功";
            return null;
        });
        on("/waiterApi/proInfo", r -> own(r, r.need("productId")));
        on("/waiterApi/getBrand", r -> table("brands"));
        on("/waiterApi/getOptions", r -> db.getAsJsonObject("options"));
        on("/waiterApi/addProduct", r -> {
            JsonObject u = r.user();
            if (!s(u, "isAuthenWaiter").equals("2")) throw no("请先完成实名认证");
            JsonObject p = obj("productId", nextId("products", "productId"), "waiterId", s(u, "userId"),
                    "tackNum", "5.0", "serverNum", "5.0", "saleCount", "0");
            fill(r, p);
            table("products").add(p);
            r.msg = "发布成功，请等待审核";
            return null;
        });
        on("/waiterApi/upProduct", r -> {
            fill(r, own(r, r.need("productId")));
            r.msg = "修改成功，请等待审核";
            return null;
        });
        on("/waiterApi/proDetail", r -> {
            JsonObject p = find("products", "productId", r.need("productId"));
            if (p == null) throw no("服务不存在");
            JsonObject d = p.deepCopy(), w = find("users", "userId", s(p, "waiterId"));
            JsonArray all = comments(s(p, "productId")), two = new JsonArray();
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (int i = 0; i < all.size(); i++) {
                if (i < 2) two.add(all.get(i));
                String tags = s(all.get(i).getAsJsonObject(), "tags");
                if (!tags.isEmpty())
                    for (JsonElement t : JsonParser.parseString(tags).getAsJsonArray()) counts.merge(s(t.getAsJsonObject(), "tagName"), 1, Integer::sum);
            }
            JsonArray tags = new JsonArray();
            counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> tags.add(obj("tagName", e.getKey(), "counts", e.getValue())));
            d.add("comment", two);
            d.add("tags", tags);
            for (JsonElement b : table("brands"))
                for (JsonElement c : b.getAsJsonObject().getAsJsonArray("childData"))
                    if (s(c.getAsJsonObject(), "branddataId").equals(s(p, "brandId"))) d.addProperty("name", s(c.getAsJsonObject(), "name"));
            d.addProperty("businessHours", s(w, "businessHours"));
            d.addProperty("shareTitle", s(w, "nickName") + "的" + s(p, "productName"));
            d.addProperty("shareContent", "¥" + s(p, "productPrice") + "/" + s(p, "serverDuration") + "分钟");
            d.addProperty("url", base + "/" + BUCKET + "/seed/event.html?productId=" + s(p, "productId"));
            return d;
        });
        on("/waiterApi/proComment", r -> {
            if (find("products", "productId", r.need("productId")) == null) throw no("服务不存在");
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement c : comments(r.s("productId"))) all.add(c.getAsJsonObject());
            JsonObject page = page(r, all);
            return obj("comment", page.get("records"), "total", all.size());
        });
        on("/waiterApi/commentReply", r -> {
            JsonObject u = r.user(), c = comment(r);
            String content = r.need("content");
            if (!s(find("products", "productId", s(c, "productId")), "waiterId").equals(s(u, "userId")))
                throw no("只能回复自己服务的评价");
            if (!c.has("reply")) c.add("reply", new JsonArray());
            c.getAsJsonArray("reply").add(obj("userId", s(u, "userId"), "content", content, "times", now()));
            r.msg = "回复成功";
            return null;
        });
        on("/waiterApi/report", r -> {
            JsonObject u = r.user(), c = comment(r);
            String msg = r.need("reportMsg"), id = s(c, "productCommentId");
            if (!db.has("reports")) db.add("reports", new JsonArray());
            if (!where("reports", x -> s(x, "productCommentId").equals(id) && s(x, "userId").equals(s(u, "userId"))).isEmpty())
                throw no("您已举报过该评价");
            table("reports").add(obj("productCommentId", id, "userId", s(u, "userId"), "reportMsg", msg, "time", now()));
            r.msg = "举报成功，我们会尽快处理";
            return null;
        });
    }

    /** The signed-in technician, who must be the one the request's userId names. */
    private static JsonObject self(Req r) {
        JsonObject u = r.user();
        if (!r.need("userId").equals(s(u, "userId"))) throw no("无权操作");
        return u;
    }

    private static JsonObject own(Req r, String productId) {
        JsonObject p = find("products", "productId", productId);
        if (p == null) throw no("服务不存在");
        if (!s(p, "waiterId").equals(s(r.user(), "userId"))) throw no("无权操作该服务");
        return p;
    }

    private static JsonObject comment(Req r) {
        JsonObject c = find("productComments", "productCommentId", r.need("productCommentId"));
        if (c == null) throw no("评价不存在");
        return c;
    }

    private static JsonArray array(Req r, String k) {
        return json(r, k, true).getAsJsonArray();
    }

    private static JsonElement json(Req r, String k, boolean array) {
        try {
            JsonElement e = JsonParser.parseString(r.need(k));
            if (array ? e.isJsonArray() : e.isJsonObject()) return e;
        } catch (JsonParseException ignored) {
        }
        throw no("参数" + k + "格式错误");
    }

    /** A product's reviews, newest first, with the reviewer's and the replier's name and avatar. */
    private static JsonArray comments(String productId) {
        List<JsonObject> list = where("productComments", c -> s(c, "productId").equals(productId));
        list.sort(Comparator.comparing((JsonObject c) -> s(c, "times")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            JsonObject o = c.deepCopy(), by = find("users", "userId", s(c, "userId"));
            o.addProperty("avatar", s(by, "avatar"));
            o.addProperty("nickName", s(by, "nickName"));
            JsonArray reply = new JsonArray();
            if (c.has("reply"))
                for (JsonElement e : c.getAsJsonArray("reply")) {
                    JsonObject x = e.getAsJsonObject(), w = find("users", "userId", s(x, "userId"));
                    reply.add(obj("avatar", s(w, "avatar"), "nickName", s(w, "nickName"), "times", s(x, "times"), "content", s(x, "content")));
                }
            o.add("reply", reply);
            out.add(o);
        }
        return out;
    }

    /** Checks and stores what the create/edit screen sends; a changed service goes back to review. */
    private static void fill(Req r, JsonObject p) {
        JsonObject parent = find("brands", "brandId", r.need("parentbrandId"));
        String child = r.need("brandId");
        boolean known = false;
        if (parent != null)
            for (JsonElement c : parent.getAsJsonArray("childData")) known |= s(c.getAsJsonObject(), "branddataId").equals(child);
        if (!known) throw no("服务分类不存在");
        String name = r.need("productName");
        double price;
        try {
            price = Double.parseDouble(r.need("productPrice"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) throw no("请输入正确的服务价格");
        JsonArray images = array(r, "productImage"), steps = array(r, "remark");
        if (images.size() == 0) throw no("请上传服务照片");
        for (JsonElement step : steps) if (s(step.getAsJsonObject(), "flow").isEmpty()) throw no("服务流程不能为空");
        String video = r.s("productVideo");
        if (!video.isEmpty() && s(json(r, "productVideo", false).getAsJsonObject(), "url").isEmpty()) throw no("参数productVideo格式错误");
        for (String k : new String[]{"serverDuration", "orderDistance", "freeDistance", "outDistance", "content"}) r.need(k);
        for (String k : new String[]{"serverDuration", "orderDistance", "isQuick", "freeDistance", "outDistance", "content",
                "isOwn", "ownPrice", "projectPrice", "projectServerPrice", "useRule"}) p.addProperty(k, r.s(k));
        p.addProperty("brandId", child);
        p.addProperty("parentbrandId", r.s("parentbrandId"));
        p.addProperty("productName", name);
        p.addProperty("productPrice", String.format(Locale.US, "%.2f", price));
        p.addProperty("productImage", images.toString());
        p.addProperty("coverImage", s(images.get(0).getAsJsonObject(), "url"));
        p.addProperty("productVideo", video);
        p.addProperty("remark", steps.toString());
        p.addProperty("onLineState", "1");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
