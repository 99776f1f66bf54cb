// Stand-in backend routes: waiterApi/*, userApi/*.
package server;

import static server.Backend.*;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Serves the waiterApi routes: register() hands each path to on(), and the handlers read the
 * caller through r.user(). myOrder keeps the waiter's orders whose orderState is in the TABS entry
 * for flag (null keeps all) and sorts them by downTimes, newest first. It then copies each order,
 * adding the customer's avatar, nickName and mobile, plus distance when a position is known.
 */
class WaiterApi {
    /** Order states per myOrder flag (the order tabs): all, 待接单, 待服务, 服务中, 已完成. */
    private static final List<List<Integer>> TABS = Arrays.asList(null, Arrays.asList(2), Arrays.asList(3),
            Arrays.asList(4), Arrays.asList(5, 6));

    static void register() {
        on("/waiterApi/userInfo", r -> {
            JsonObject u = r.user().deepCopy();
            u.remove("password");
            u.remove("openid");
            return u;
        });
        on("/waiterApi/pageHome", r -> {
            JsonObject u = r.token == null ? null : r.user();
            String id = s(u, "userId");
            return obj("banner", table("banners"), "freeHours", s(u, "freeHours"),
                    "newCount", where("news", n -> s(n, "userId").equals(id) && !s(n, "isRead").equals("1")).size());
        });
        on("/waiterApi/obliCount", r -> {
            List<JsonObject> mine = orders(r.user());
            return obj("recCount", count(mine, 2), "loadCount", count(mine, 3), "serCount", count(mine, 4),
                    "evaCount", mine.stream().filter(o -> (state(o) == 5 || state(o) == 6)
                            && !s(o, "evaluatedState").equals("1")).count());
        });
        on("/waiterApi/myOrder", WaiterApi::myOrder);
        on("/waiterApi/getWaiterBindShop", r -> {
            JsonObject u = r.user(), shop = find("shops", "shopId", s(u, "shopId"));
            String status = s(u, "bindStatus").isEmpty() ? "0" : s(u, "bindStatus");
            // Only a bound shop ("1") is handed back with its id; a pending application ("2") shows the shop without it.
            return obj("shopId", status.equals("1") ? s(shop, "shopId") : "", "bindStatus", status,
                    "shopName", s(shop, "shopName"), "shopDoorway", s(shop, "shopDoorway"),
                    "shopAddress", s(shop, "shopAddress"), "bindTime", s(u, "bindTime"));
        });
        on("/waiterApi/upWaiterLonLat", r -> {
            JsonObject u = r.user();
            double lat = r.d("realLat"), lon = r.d("realLon");
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw no("定位信息错误");
            u.addProperty("realLat", String.valueOf(lat));
            u.addProperty("realLon", String.valueOf(lon));
            return null;
        });
    }

    private static Object myOrder(Req r) {
        JsonObject u = r.user();
        int flag = r.i("flag", 0);
        if (flag < 0 || flag >= TABS.size()) throw no("参数flag格式错误");
        List<JsonObject> list = orders(u);
        if (TABS.get(flag) != null) list.removeIf(o -> !TABS.get(flag).contains(state(o)));
        list.sort(Comparator.comparing((JsonObject o) -> s(o, "downTimes")).reversed());
        // Where the technician is: the last position sent, else the starting point set in the profile.
        String lat = s(u, "realLat").isEmpty() ? s(u, "lat") : s(u, "realLat");
        String lon = s(u, "realLon").isEmpty() ? s(u, "lon") : s(u, "realLon");
        for (int i = 0; i < list.size(); i++) {
            JsonObject o = list.get(i).deepCopy(), c = find("users", "userId", s(o, "userId"));
            o.addProperty("avatar", s(c, "avatar"));
            o.addProperty("nickName", s(c, "nickName"));
            o.addProperty("mobile", s(c, "mobile"));
            if (!lat.isEmpty() && !lon.isEmpty())
                o.addProperty("distance", metres(Double.parseDouble(lat), Double.parseDouble(lon),
                        o.get("receiveLat").getAsDouble(), o.get("receiveLon").getAsDouble()));
            list.set(i, o);
        }
        return page(r, list);
    }

    static List<JsonObject> orders(JsonObject waiter) {
        return where("orders", o -> s(o, "waiterId").equals(s(waiter, "userId")));
    }

    static int state(JsonObject order) {
        return order.get("orderState").getAsInt();
    }

    private static long count(List<JsonObject> orders, int state) {
        return orders.stream().filter(o -> state(o) == state).count();
    }
}
