// Stand-in backend routes: order actions, the order detail, refunds, tags and the technicians' reviews of customers.
package server;

import static server.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OrderApi {
    static void register() {
        on("/commonServer/getTag", r -> {
            JsonArray tags = db.getAsJsonObject("tags").getAsJsonArray(r.need("flag"));
            if (tags == null) throw no("标签不存在");
            return tags;
        });
        on("/waiterApi/upOrderState", r -> {
            JsonObject o = order(r);
            int flag = r.i("flag", 0);
            if (flag == 1) {
                at(WaiterApi.state(o) == 2);
                o.addProperty("orderState", 3);
                r.msg = "接单成功";
            } else if (flag == 2) {
                at(WaiterApi.state(o) == 3 && o.get("isServerStart").getAsInt() == 0);
                o.addProperty("isServerStart", 1);
                r.msg = "已开始服务，等待用户确认";
            } else {
                throw no("参数flag格式错误");
            }
            return null;
        });
        on("/waiterApi/cancelOrder", r -> {
            JsonObject o = order(r), u = r.user();
            at(WaiterApi.state(o) == 3);
            o.addProperty("orderState", 0);
            // Cancelling an accepted order costs the technician the 30 yuan the app's dialog names.
            u.addProperty("waiterAmount", String.format(Locale.US, "%.2f", Double.parseDouble(s(u, "waiterAmount")) - 30));
            table("records").add(obj("recordId", nextId("records", "recordId"), "userId", s(u, "userId"), "type", "3",
                    "amount", "30.00", "state", "已扣除", "remark", "接单后取消，赔付爽约金", "time", now()));
            r.msg = "订单已取消";
            return null;
        });
        on("/waiterApi/refuseOrder", r -> {
            JsonObject o = order(r);
            String remark = r.need("refuseRemark");
            at(WaiterApi.state(o) == 2);
            o.addProperty("orderState", -1);
            o.addProperty("refuseRemark", remark);
            r.msg = "已拒绝接单";
            return null;
        });
        on("/waiterApi/orderDetail", r -> {
            JsonObject o = order(r).deepCopy(), c = find("users", "userId", s(o, "userId"));
            o.addProperty("coverImage", s(find("products", "productId", s(o, "productId")), "coverImage"));
            o.addProperty("mobile", s(c, "mobile"));
            o.addProperty("userName", s(c, "nickName"));
            return o;
        });
        on("/waiterApi/finishOrder", r -> {
            JsonObject o = order(r);
            String face = r.need("faceImage");
            at(WaiterApi.state(o) == 4 && !s(o, "isServerEnd").equals("1"));
            o.addProperty("orderState", 5);
            o.addProperty("isServerEnd", "1");
            o.addProperty("serverEndTime", now());
            o.addProperty("faceImage", face);
            r.msg = "服务已完成";
            return null;
        });
        on("/waiterApi/refundInfo", r -> {
            JsonObject o = order(r);
            if (s(o, "afterSaleState").isEmpty()) throw no("该订单没有退款申请");
            return obj("waiterRefundState", s(o, "waiterRefundState"), "waiterRefundRemark", s(o, "waiterRefundRemark"),
                    "refundCause", s(o, "refundCause"), "refundImage", s(o, "refundImage"));
        });
        on("/waiterApi/refund", r -> {
            JsonObject o = order(r);
            String state = s(o, "waiterRefundState"), msg = r.s("msg");
            if (!s(o, "afterSaleState").equals("1") || !(state.isEmpty() || state.equals("-1"))) throw no("该退款申请已处理");
            if (msg.isEmpty()) throw no("请填写回复内容");
            boolean accept = r.i("flag", -1) == 1;
            if (!accept && r.i("flag", -1) != 0) throw no("参数flag格式错误");
            o.addProperty("waiterRefundState", accept ? "1" : "0");
            o.addProperty("waiterRefundRemark", msg);
            o.addProperty("afterSaleState", accept ? "3" : "2");
            r.msg = accept ? "已同意退款" : "已拒绝退款";
            return null;
        });
        on("/waiterApi/waiterComment", r -> {
            JsonObject o = order(r), u = r.user();
            int grade = r.i("grade", 0);
            String content = r.need("content");
            at((WaiterApi.state(o) == 5 || WaiterApi.state(o) == 6) && o.get("evaluatedState").getAsInt() == 0);
            if (grade < 1 || grade > 5) throw no("请为用户评分");
            table("waiterComments").add(obj("orderId", s(o, "orderId"), "waiterId", s(u, "userId"), "userId", s(o, "userId"),
                    "grade", grade, "content", content, "images", json(r, "images"), "tags", json(r, "tags"), "times", now()));
            o.addProperty("evaluatedState", 1);
            o.addProperty("orderState", 6);
            r.msg = "评价成功";
            return null;
        });
        on("/waiterApi/myWaiterComment", r -> {
            r.user();
            JsonObject c = find("users", "userId", r.need("userId"));
            if (c == null || !s(c, "userType").equals("USER")) throw no("用户不存在");
            List<JsonObject> list = where("waiterComments", o -> s(o, "userId").equals(s(c, "userId")));
            list.sort(Comparator.comparing((JsonObject o) -> s(o, "times")).reversed());
            Map<String, Integer> counts = new LinkedHashMap<>();
            JsonArray comment = new JsonArray(), tags = new JsonArray();
            double sum = 0;
            for (JsonObject o : list) {
                sum += o.get("grade").getAsInt();
                if (!s(o, "tags").isEmpty())
                    for (JsonElement t : JsonParser.parseString(s(o, "tags")).getAsJsonArray())
                        counts.merge(s(t.getAsJsonObject(), "tagName"), 1, Integer::sum);
                JsonObject w = find("users", "userId", s(o, "waiterId"));
                comment.add(obj("avatar", s(w, "avatar"), "nickName", s(w, "nickName"), "times", s(o, "times"),
                        "content", s(o, "content"), "images", s(o, "images")));
            }
            counts.forEach((k, v) -> tags.add(obj("tagName", k, "counts", v)));
            return obj("userId", s(c, "userId"), "avatar", s(c, "avatar"), "nickName", s(c, "nickName"),
                    "score", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0, "tags", tags, "comment", comment);
        });
    }

    /** The signed-in technician's order named by orderId. */
    private static JsonObject order(Req r) {
        JsonObject u = r.user(), o = find("orders", "orderId", r.need("orderId"));
        if (o == null || !s(o, "waiterId").equals(s(u, "userId"))) throw no("订单不存在");
        return o;
    }

    private static void at(boolean ok) {
        if (!ok) throw no("订单状态已变更，请刷新后重试");
    }

    /** A JSON array parameter kept as text ("" for none). */
    private static String json(Req r, String k) {
        try {
            return r.s(k).isEmpty() || JsonParser.parseString(r.s(k)).getAsJsonArray().size() == 0 ? "" : r.s(k);
        } catch (RuntimeException e) {
            throw no("参数" + k + "格式错误");
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
