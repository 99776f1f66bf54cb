package server;

import static server.Backend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The backend's wallet, deposit, shop, contract, customer, invitation and map endpoints. */
class MineApi {
    static void register() {
        on("/waiterApi/waiterTransactionRecord", r -> {
            String id = s(r.user(), "userId");
            return page(r, newest(where("records", o -> s(o, "userId").equals(id)), "time", "recordId"));
        });
        on("/waiterApi/payCashout", MineApi::cashout);
        on("/waiterApi/mydepositMoney", r -> {
            JsonObject u = r.user();
            if (!r.s("userId").isEmpty() && !r.s("userId").equals(s(u, "userId"))) throw no("用户信息不符");
            boolean paid = s(u, "isDeposit").equals("1");
            return obj("state", paid ? "1" : "0", "money", paid ? s(u, "depositMoney") : depositPrice());
        });
        on("/waiterApi/depositMoney", r -> {
            JsonObject u = r.user();
            if (s(u, "isDeposit").equals("1")) throw no("您已缴纳保证金");
            String type = r.need("payType");
            int payId = r.i("payId", 0);
            if (!type.equals(payId == 1 ? "aliPay" : payId == 6 ? "wxPay" : payId == 5 ? "unionPay" : "")) throw no("支付方式错误");
            String id = nextId("deposits", "depositMoneyId");
            table("deposits").add(obj("depositMoneyId", id, "userId", s(u, "userId"), "money", depositPrice(),
                    "payType", type, "state", "0", "time", now("yyyy-MM-dd HH:mm")));
            return obj("depositMoneyId", id);
        });
        on("/pay/app", MineApi::pay);
        on("/waiterApi/searchShop", r -> {
            String key = r.s("searchName");
            return where("shops", o -> s(o, "shopName").contains(key) || s(o, "shopAddress").contains(key));
        });
        on("/userApi/shopDetail", r -> {
            JsonObject shop = shop(r.need("shopId")).deepCopy();
            JsonArray waiters = new JsonArray();
            for (JsonObject w : where("users", o -> s(o, "shopId").equals(s(shop, "shopId")) && s(o, "bindStatus").equals("1")))
                waiters.add(obj("userId", s(w, "userId"), "nickName", s(w, "nickName"), "avatar", s(w, "avatar")));
            shop.add("waiterList", waiters);
            shop.addProperty("distance", metres(r.d("lat"), r.d("lon"), Double.parseDouble(s(shop, "lat")), Double.parseDouble(s(shop, "lon"))));
            return shop;
        });
        on("/waiterApi/htmlDetail", r -> {
            JsonObject u = r.user(), c = contract(r.s("shopId").isEmpty() ? s(u, "shopId") : r.s("shopId"));
            JsonObject sign = sign(u, s(c, "shopId"));
            return obj("shopId", s(c, "shopId"), "htmlId", s(c, "htmlId"), "htmlTitle", s(c, "htmlTitle"),
                    "htmlContent", s(c, "htmlContent"), "htmlflg", sign != null && inForce(sign) ? 1 : 0);
        });
        on("/waiterApi/contanctDetail", r -> {
            JsonObject sign = sign(r.user(), r.need("shopId"));
            if (sign == null) throw no("未签约该门店");
            return sign;
        });
        on("/waiterApi/applyBindShop", r -> {
            JsonObject u = r.user(), shop = shop(r.need("shopId"));
            if (s(u, "bindStatus").equals("1")) {
                if (!s(u, "shopId").equals(s(shop, "shopId"))) throw no("您已入驻其他门店，请先解绑");
                r.msg = "您已入驻该门店";
                return null;
            }
            u.addProperty("shopId", s(shop, "shopId"));
            u.addProperty("bindStatus", "2");
            r.msg = "申请已提交，请等待审核";
            return null;
        });
        on("/waiterApi/addContract", r -> {
            JsonObject u = r.user(), c = contract(r.need("shopId"));
            if (!s(u, "shopId").equals(s(c, "shopId"))) throw no("请先申请入驻该门店");
            if (stored(r.need("signName")) == null) throw no("签名图片不存在");
            LocalDate day = date(r.need("signDate"));
            JsonObject sign = sign(u, s(c, "shopId"));
            if (sign == null) table("signs").add(sign = obj("userId", s(u, "userId"), "shopId", s(c, "shopId")));
            for (String k : new String[]{"htmlId", "htmlTitle", "htmlPdf"}) sign.addProperty(k, s(c, k));
            sign.addProperty("signName", r.s("signName"));
            sign.addProperty("signDate", day.toString());
            sign.addProperty("startTime", day.toString());
            sign.addProperty("endTime", day.plusYears(1).toString());
            sign.addProperty("state", "1");
            u.addProperty("bindStatus", "1");
            u.addProperty("bindTime", day.toString());
            r.msg = "签约成功";
            return null;
        });
        on("/waiterApi/waiterUnbindShop", r -> {
            JsonObject u = r.user();
            String shopId = r.need("shopId");
            if (!shopId.equals(s(u, "shopId"))) throw no("您未绑定该门店");
            u.addProperty("shopId", "");
            u.addProperty("bindStatus", "0");
            u.addProperty("bindTime", "");
            JsonObject sign = sign(u, shopId);
            if (sign != null) sign.addProperty("state", "2");
            r.msg = "解绑成功";
            return null;
        });
        on("/waiterApi/meContractList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : where("signs", o -> s(o, "userId").equals(s(r.user(), "userId")))) {
                JsonObject c = o.deepCopy();
                c.addProperty("state", inForce(o) ? "1" : "2");
                list.add(c);
            }
            return list;
        });
        on("/waiterApi/xyContract", r -> {
            JsonObject sign = sign(r.user(), r.need("shopId"));
            if (sign == null) throw no("未签约该门店");
            LocalDate end = date(s(sign, "endTime"));
            sign.addProperty("endTime", (end.isBefore(LocalDate.now()) ? LocalDate.now() : end).plusYears(1).toString());
            sign.addProperty("state", "1");
            r.msg = "续约成功";
            return null;
        });
        on("/waiterApi/contractList", r -> {
            JsonObject u = r.user();
            return where("contracts", c -> {
                JsonObject sign = sign(u, s(c, "shopId"));
                return sign == null || !inForce(sign);
            });
        });
        on("/waiterApi/colleconList", r -> {
            String id = s(r.user(), "userId");
            List<JsonObject> list = newest(where("collections", o -> s(o, "waiterId").equals(id)), "time", "colleconId");
            for (int i = 0; i < list.size(); i++) {
                JsonObject o = list.get(i).deepCopy(), c = find("users", "userId", s(o, "userId"));
                o.addProperty("nickName", s(c, "nickName"));
                o.addProperty("avatar", s(c, "avatar"));
                list.set(i, o);
            }
            return page(r, list);
        });
        on("/waiterApi/deleteCollecon", r -> {
            String id = s(r.user(), "userId");
            List<JsonObject> l = where("collections", o -> s(o, "colleconId").equals(r.need("colleconId")) && s(o, "waiterId").equals(id));
            if (l.isEmpty()) throw no("收藏记录不存在");
            table("collections").remove(l.get(0));
            r.msg = "删除成功";
            return null;
        });
        on("/waiterApi/friendQR", r -> {
            JsonArray list = db.getAsJsonArray("friendQR").deepCopy();
            for (JsonElement e : list)
                e.getAsJsonObject().addProperty("url", s(e.getAsJsonObject(), "url") + "?inviteUserId=" + s(r.user(), "userId"));
            return list;
        });
        on("/waiterApi/myFriend", r -> {
            String id = s(r.user(), "userId");
            List<JsonObject> list = newest(where("users", o -> s(o, "inviteUserId").equals(id)), "time", "userId");
            for (int i = 0; i < list.size(); i++)
                list.set(i, obj("userId", s(list.get(i), "userId"), "nickName", s(list.get(i), "nickName"),
                        "avatar", s(list.get(i), "avatar"), "mobile", s(list.get(i), "mobile"), "time", s(list.get(i), "time")));
            return page(r, list);
        });
        on("/commonServer/sharDownload", r -> db.get("share"));
        on("/waiterApi/upLonLat", r -> {
            JsonObject u = r.user();
            double lat = r.d("lat"), lon = r.d("lon");
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || lat == 0 && lon == 0) throw no("定位信息错误");
            u.addProperty("lat", String.valueOf(lat));
            u.addProperty("lon", String.valueOf(lon));
            u.addProperty("proName", r.s("proName"));
            r.msg = "设置成功";
            return null;
        });
    }

    private static Object cashout(Req r) {
        JsonObject u = r.user();
        BigDecimal money;
        try {
            money = new BigDecimal(r.need("money"));
        } catch (NumberFormatException e) {
            throw no("提现金额格式错误");
        }
        if (money.signum() <= 0 || money.scale() > 2) throw no("提现金额格式错误");
        BigDecimal balance = new BigDecimal(s(u, "waiterAmount"));
        if (money.compareTo(balance) > 0) throw no("可提现余额不足");
        String to;
        if (r.need("cashoutType").equals("aliPay")) {
            to = "支付宝" + r.need("aliPayAccount") + "（" + r.need("realName") + "）";
        } else if (r.s("cashoutType").equals("wxPay")) {
            to = "微信" + r.need("wxOpenId");
        } else {
            throw no("提现方式错误");
        }
        BigDecimal fee = money.multiply(new BigDecimal(s(db.getAsJsonObject("pars").getAsJsonObject("6"), "parValue")))
                .setScale(2, RoundingMode.HALF_UP);
        u.addProperty("waiterAmount", balance.subtract(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
        table("records").add(obj("recordId", nextId("records", "recordId"), "userId", s(u, "userId"), "type", "0",
                "amount", money.setScale(2, RoundingMode.HALF_UP).toPlainString(), "state", "审核中",
                "remark", "提现至" + to + "，手续费" + fee.toPlainString() + "元", "time", now("yyyy-MM-dd HH:mm")));
        r.msg = "提现申请已提交";
        return null;
    }

    /** Starts an app payment of a deposit order: Alipay's order string or WeChat's prepay fields. */
    private static Object pay(Req r) {
        r.user();
        if (!r.s("orderEntity").equals("Deposit") || !r.s("handlerName").equals("orderPayHandler")) throw no("不支持的支付业务");
        JsonObject d = find("deposits", "depositMoneyId", r.need("busId"));
        if (d == null) throw no("订单不存在");
        if (s(d, "state").equals("1")) throw no("订单已支付");
        String tradeNo = "D" + s(d, "depositMoneyId") + System.currentTimeMillis();
        switch (r.i("payId", 0)) {
            case 1:
                // Alipay's app payment takes an order string that carries the merchant's real app
                // id and a signature made with the merchant's key. This string has neither, so
                // Alipay itself would reject it; only the biz_content part holds real order data.
                return obj("aliPayInfo", "app_id=stand-in&method=alipay.trade.app.pay&biz_content="
                        + gson.toJson(obj("out_trade_no", tradeNo, "total_amount", s(d, "money"), "subject", "保证金")));
            // WeChat Pay's app request needs a prepayid issued by WeChat's unified order call, a
            // package value and a sign computed over these fields. Here the prepayid is built from
            // the trade number, no package is sent and the sign is a random UUID.
            case 6:
                return obj("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "wx" + tradeNo,
                        "noncestr", UUID.randomUUID().toString().replace("-", ""),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", UUID.randomUUID().toString());
            default:
                throw no("暂不支持该支付方式");
        }
    }

    private static String depositPrice() {
        return s(db.getAsJsonObject("pars").getAsJsonObject("7"), "parValue");
    }

    private static JsonObject shop(String shopId) {
        JsonObject shop = find("shops", "shopId", shopId);
        if (shop == null) throw no("门店不存在");
        return shop;
    }

    private static JsonObject contract(String shopId) {
        JsonObject c = find("contracts", "shopId", shopId);
        if (c == null) throw no("该门店暂无合作协议");
        return c;
    }

    private static JsonObject sign(JsonObject user, String shopId) {
        List<JsonObject> l = where("signs", o -> s(o, "userId").equals(s(user, "userId")) && s(o, "shopId").equals(shopId));
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean inForce(JsonObject sign) {
        return s(sign, "state").equals("1") && !date(s(sign, "endTime")).isBefore(LocalDate.now());
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (RuntimeException e) {
            throw no("日期格式错误");
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static List<JsonObject> newest(List<JsonObject> list, String time, String id) {
        list.sort(Comparator.comparing((JsonObject o) -> s(o, time)).thenComparing(o -> Long.parseLong(s(o, id))).reversed());
        return list;
    }
}
