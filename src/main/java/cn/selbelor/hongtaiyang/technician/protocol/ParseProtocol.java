/*
 * Turns server JSON into the app's domain beans, one static method per list or detail screen. Each
 * list parser walks the array in order and builds one bean per element, reading fields with opt
 * getters. A missing key therefore yields an empty string, 0, false or NaN rather than an
 * exception. JSONException reaches the caller only for non-object array elements, malformed nested
 * JSON text, or a required array that getJSONArray cannot find. parseActiveList and
 * parseStoreDetail check the first character of an image field to decide whether it holds one
 * object or an array.
 */
package cn.selbelor.hongtaiyang.technician.protocol;

import android.text.TextUtils;

import cn.selbelor.hongtaiyang.technician.domain.ActiveBean;
import cn.selbelor.hongtaiyang.technician.domain.GoodsItem;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
import cn.selbelor.hongtaiyang.technician.domain.ReRecommend;
import cn.selbelor.hongtaiyang.technician.domain.RecommendBean;
import cn.selbelor.hongtaiyang.technician.domain.RecordBean;
import cn.selbelor.hongtaiyang.technician.domain.ServiceCate;
import cn.selbelor.hongtaiyang.technician.domain.Store;
import cn.selbelor.hongtaiyang.technician.domain.StoreBean;
import cn.selbelor.hongtaiyang.technician.domain.TechBean;
import cn.selbelor.hongtaiyang.technician.domain.UserBean;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseProtocol {


    /**
     * An empty array gives an empty list, and any element that is not an object throws
     * JSONException and no list is returned. brandId, icon and name are copied as strings.
     */
    public static List<ServiceCate> parseServiceCateList(JSONArray json) throws JSONException {
        List<ServiceCate> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            ServiceCate item = new ServiceCate();
            item.brandId = jsonObj.optString("brandId");
            item.icon = jsonObj.optString("icon");
            item.name = jsonObj.optString("name");
            // Each child is read by Gson from its JSON text, so ChildDataBean field names must
            // match the server keys. A category without childData keeps an empty list.
            JSONArray childData = jsonObj.optJSONArray("childData");
            item.childData = new ArrayList<>();
            for (int j = 0; childData != null && j < childData.length(); j++) {
                // toString of the child element gives its JSON text, which Gson parses again into
                // a ChildDataBean.
                String s = childData.get(j).toString();
                Gson gson = new Gson();
                ServiceCate.ChildDataBean childDataBean = gson.fromJson(s, ServiceCate.ChildDataBean.class);
                item.childData.add(childDataBean);
            }
            list.add(item);
        }
        return list;
    }

    /**
     * All six fields stay strings, including price and duration, so any number formatting is left
     * to the screens that show them.
     */
    public static List<GoodsItem> parseMyServiceList(JSONArray jsonArray) throws JSONException {
        List<GoodsItem> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            GoodsItem goods = new GoodsItem();
            goods.coverImage = jsonObj.optString("coverImage");
            goods.onLineState = jsonObj.optString("onLineState");
            goods.productId = jsonObj.optString("productId");
            goods.productName = jsonObj.optString("productName");
            goods.productPrice = jsonObj.optString("productPrice");
            goods.serverDuration = jsonObj.optString("serverDuration");
            list.add(goods);
        }

        return list;
    }

    public static List<RecommendBean> parseRecommend(JSONArray json) throws JSONException {
        List<RecommendBean> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            RecommendBean recommend = new RecommendBean();
            recommend.avatar = jsonObj.optString("avatar");
            recommend.nickName = jsonObj.optString("nickName");
            recommend.serverNum = jsonObj.optString("serverNum");
            recommend.tackNum = jsonObj.optString("tackNum");
            recommend.content = jsonObj.optString("content");
            recommend.times = jsonObj.optString("times");
            recommend.userId = jsonObj.optString("userId");
            // isAnonym is true only when the value reads exactly "1", so 0, a missing key or any
            // other text gives false.
            recommend.isAnonym = jsonObj.optString("isAnonym").equals("1");
            recommend.productCommentId = jsonObj.optString("productCommentId");

            // optString returns text for a JSON string and the serialized form for an actual
            // array, so either shape parses here. Each element must be an object with url;
            // anything else throws and aborts the whole list.
            String images = jsonObj.optString("images");
            recommend.images = new ArrayList<>();
            if (!TextUtils.isEmpty(images)) {
                JSONArray jsonArray = new JSONArray(images);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    recommend.images.add(jsonObject.optString("url"));
                }
            }

            recommend.reRecommends = new ArrayList<>();
            // optString is used only to test for emptiness, so a missing reply leaves an empty
            // list. getJSONArray then needs an actual JSON array, and a non-empty string in its
            // place throws JSONException.
            if (!TextUtils.isEmpty(jsonObj.optString("reply"))) {
                JSONArray reply = jsonObj.getJSONArray("reply");
                for (int j = 0; j < reply.length(); j++) {
                    JSONObject jsonObject = reply.getJSONObject(j);
                    ReRecommend reRecommend = new ReRecommend();
                    reRecommend.avatar = jsonObject.optString("avatar");
                    reRecommend.nickName = jsonObject.optString("nickName");
                    reRecommend.times = jsonObject.optString("times");
                    reRecommend.content = jsonObject.optString("content");
                    recommend.reRecommends.add(reRecommend);
                }
            }
            list.add(recommend);
        }
        return list;
    }

    /**
     * Returns a wildcard Collection backed by an ArrayList, suited to addAll into an adapter's
     * list.
     */
    public static Collection<? extends OrderItem> parseOrderList(JSONArray json) throws JSONException {
        List<OrderItem> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            OrderItem orderItem = new OrderItem();
            orderItem.orderId = jsonObj.optString("orderId");
            orderItem.userId = jsonObj.optString("userId");
            orderItem.appointmentTimes = jsonObj.optString("appointmentTimes");
            orderItem.downTimes = jsonObj.optString("downTimes");
            orderItem.avatar = jsonObj.optString("avatar");
            orderItem.nickName = jsonObj.optString("nickName");
            orderItem.mobile = jsonObj.optString("mobile");
            orderItem.userId = jsonObj.optString("userId");

            orderItem.serverDuration = jsonObj.optString("serverDuration");//服务时长
            orderItem.productCount = jsonObj.optInt("productCount");//服务数量
            orderItem.receiveAddressInfo = jsonObj.optString("receiveAddressInfo");//详细地址
            // The server sends metres, and dividing by 1000 gives kilometres before get1Point:
            // 2350 becomes 2.35. A missing distance defaults to 0 here, unlike parseStoreDetail.
            orderItem.distance = MyUtils.get1Point(jsonObj.optDouble("distance", 0) / 1000);//距离里程 –米为单位
            orderItem.orderState = jsonObj.optInt("orderState");//订单状态
            orderItem.productName = jsonObj.optString("productName");//项目名称库名称
            orderItem.productPrice = jsonObj.optString("productPrice");//项目价格
            orderItem.freightAmount = jsonObj.optString("freightAmount");//技师路费
            orderItem.carAmount = jsonObj.optString("carAmount");//技师工时费
            orderItem.sendTime = jsonObj.optString("sendTime");//加钟时长(小时  分钟)
            // optDouble without a default gives NaN when the key is absent.
            orderItem.receiveLat = jsonObj.optDouble("receiveLat");//纬度
            orderItem.receiveLon = jsonObj.optDouble("receiveLon");//经度
            // optString turns a numeric 1 into "1", so both a string and a number 1 mark the order
            // as quick.
            orderItem.isQuick = jsonObj.optString("isQuick").equals("1");//是否是快约单
            orderItem.quickHours = jsonObj.optString("quickHours");//快约时长
            orderItem.afterSaleState = jsonObj.optString("afterSaleState");//退款状态

            // Kept as ints, so a missing or non-numeric value becomes 0.
            orderItem.evaluatedState = jsonObj.optInt("evaluatedState");//评价状态
            orderItem.isServerStart = jsonObj.optInt("isServerStart");//加钟状态
            list.add(orderItem);
        }
        return list;
    }

    /**
     * Each element becomes a UserBean with avatar, nickName, a masked mobile and time.
     */
    public static Collection<? extends UserBean> parseUserList(JSONArray json) throws JSONException {
        List<UserBean> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            UserBean contact = new UserBean();
            contact.avatar = jsonObj.optString("avatar");
            contact.nickName = jsonObj.optString("nickName");
            contact.mobile = jsonObj.optString("mobile");
            // A mobile of 11 or more characters keeps its first three characters and indexes 7 to
            // 10, with four asterisks between: "abcdefghijk" becomes "abc****hijk". Characters
            // past the eleventh are dropped, and shorter values stay unmasked.
            if (contact.mobile.length()>=11)
                contact.mobile = contact.mobile.substring(0, 3)+"****"+contact.mobile.substring(7,11);
            contact.time = jsonObj.optString("time");
            list.add(contact);
        }
        return list;
    }

    /**
     * image receives the first url, taken from the single object or from element 0 of the array,
     * while urls collects every url in order.
     */
    public static Collection<? extends ActiveBean> parseActiveList(JSONArray json) throws JSONException {
        List<ActiveBean> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            ActiveBean active = new ActiveBean();
            active.time = jsonObj.optString("time");
            active.subTitle = jsonObj.optString("subTitle");
            active.content = jsonObj.optString("content");
            active.showType = jsonObj.optString("showType");
            active.urls = new ArrayList<>();
            String imageOrVideo = jsonObj.optString("imageOrVideo");
            if (!TextUtils.isEmpty(imageOrVideo)) {
                // Text that starts with neither { nor [ leaves urls empty and image unassigned,
                // and an empty value does the same.
                if (imageOrVideo.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(imageOrVideo);
                    active.urls.add(jsonObject.optString("url"));
                    active.image = jsonObject.optString("url");
                } else if (imageOrVideo.startsWith("[")) {
                    JSONArray imgs = new JSONArray(imageOrVideo);
                    for (int j = 0; j < imgs.length(); j++) {
                        JSONObject jsonObject = imgs.getJSONObject(j);
                        active.urls.add(jsonObject.optString("url"));
                        if (j==0)
                            active.image = imgs.getJSONObject(j).optString("url");
                    }
                }
            }
            list.add(active);
        }
        return list;
    }

    /**
     * Reuses OrderItem only as a holder for title and content; every other field keeps its bean
     * default.
     */
    public static List<OrderItem> parseProblem(JSONArray json) throws JSONException {
        List<OrderItem> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            OrderItem problem = new OrderItem();
            problem.title = jsonObj.optString("title");
            problem.content = jsonObj.optString("content");
            list.add(problem);
        }
        return list;
    }

    /**
     * Copies each key into the UserBean field of the same name, including faceToken and
     * colleconId, with no masking.
     */
    public static Collection<? extends UserBean> parseCollectionList(JSONArray json) throws JSONException {
        List<UserBean> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            UserBean collection = new UserBean();
            collection.avatar= jsonObj.optString("avatar");
            collection.faceToken = jsonObj.optString("faceToken");
            collection.nickName = jsonObj.optString("nickName");
            collection.remark = jsonObj.optString("remark");
            collection.userId = jsonObj.optString("userId");

            collection.colleconId = jsonObj.optString("colleconId");
            list.add(collection);
        }
        return list;
    }

    /**
     * All eight values are kept as strings as the server sends them, so amounts are neither parsed
     * nor rounded.
     */
    public static Collection<? extends RecordBean> parsePurseRecord(JSONArray json) throws JSONException {
        List<RecordBean> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            RecordBean record = new RecordBean();
            JSONObject jsonObj = json.getJSONObject(i);
            record.type = jsonObj.optString("type");
            record.amount = jsonObj.optString("amount");
            record.state = jsonObj.optString("state");
            record.time = jsonObj.optString("time");
            record.remark = jsonObj.optString("remark");
            record.shopAmount = jsonObj.optString("shopAmount");
            record.orderAmount = jsonObj.optString("orderAmount");
            record.orderNo = jsonObj.optString("orderNo");
            list.add(record);
        }
        return list;
    }

    /**
     * Reads one order object, not an array. Beyond the fields in parseOrderList, it builds
     * otherInfo and a combined address and fills the changed-order fields from the nested
     * chargeDta object.
     */
    public static OrderItem parseOrderDetail(JSONObject jsonObj) throws JSONException {
        OrderItem orderItem = new OrderItem();
        orderItem.orderId = jsonObj.optString("orderId");
        orderItem.downTimes = jsonObj.optString("downTimes");
        orderItem.appointmentTimes = jsonObj.optString("appointmentTimes");
        orderItem.payTime = jsonObj.optString("payTime");//支付时间
        orderItem.serverStartTime = jsonObj.optString("serverStartTime");//服务开始时间
        orderItem.serverEndTime = jsonObj.optString("serverEndTime");//服务结束时间
        orderItem.coverImage = jsonObj.optString("coverImage");//封面图
        orderItem.productName = jsonObj.optString("productName");//项目名称库名称
        orderItem.productPrice = jsonObj.optString("productPrice");//项目价格
        orderItem.carAmount = jsonObj.optString("carAmount");//技师工时费
        orderItem.freightAmount = jsonObj.optString("freightAmount");//技师路费
        orderItem.waiterHours = jsonObj.optString("waiterHours");//技师服务时长
        orderItem.paidAmount = jsonObj.optString("paidAmount");//已付金额
        orderItem.productId = jsonObj.optString("productId");//项目id
        orderItem.orderState = jsonObj.optInt("orderState");//订单状态
        orderItem.isServerStart = jsonObj.optInt("isServerStart");//加钟状态
        // Read as an int, so a string "1" coerces to 1 and counts as quick, and a missing key
        // gives false.
        orderItem.isQuick = jsonObj.optInt("isQuick")==1;//是否是快速约钟
        orderItem.quickHours = jsonObj.optString("quickHours");//快速约钟时间
        orderItem.receiveLat = jsonObj.optDouble("receiveLat");//纬度
        orderItem.receiveLon = jsonObj.optDouble("receiveLon");//经度
        orderItem.serverDuration = jsonObj.optString("serverDuration");//服务时长
        orderItem.productCount = jsonObj.optInt("productCount");//数量
        // chargeDta is optional. When it is absent, optJSONObject returns null and the first
        // optString throws NullPointerException, which is caught and logged. The change fields,
        // and userId, then stay unset while the rest of the order still parses.
        try {
            JSONObject chargeDta = jsonObj.optJSONObject("chargeDta");
            orderItem.diffencePrice = chargeDta.optString("diffencePrice");//收费更改需要支付的差价
            orderItem.userId = chargeDta.optString("userId");
            orderItem.changeTime = chargeDta.optString("changeTime");//时间顺延
            orderItem.isChange = chargeDta.optString("isChange");//是否是收费更改
            orderItem.oldbandName = chargeDta.optString("oldbandName");//老设备 品牌
            orderItem.oldproductName = chargeDta.optString("oldproductName");//老设备 名称
            orderItem.payStatus = chargeDta.optString("payStatus");//改单支付状态
            // The server's payType key inside chargeDta goes to chargePayType, keeping it apart
            // from the order-level payType read below.
            orderItem.chargePayType = chargeDta.optString("payType");//改单支付方式
            orderItem.changeProductCount = chargeDta.optString("productCount");//改单时的项目数量
            MyUtils.log("解析变更信息"+orderItem.userId+orderItem.changeTime+orderItem.isChange+","+orderItem.oldbandName);
        } catch (Exception e) {
            MyUtils.log("解析变更信息错误"+e.getLocalizedMessage());
            e.printStackTrace();
        }
        // otherInfo is the receiver name, then a label in full-width parentheses chosen by som,
        // then the receiver mobile. som 1 picks the first label, and any other value or a missing
        // som picks the second.
        orderItem.otherInfo = jsonObj.optString("receiveUserName") + "（" + (jsonObj.optInt("som")==1?"男士":"女士") + "）" + jsonObj.optString("receiveMobile");
        // Area name and address are joined with no separator, and a missing part adds an empty
        // string.
        orderItem.receiveAddressInfo = jsonObj.optString("receiveAreaName") + jsonObj.optString("receiveAddressInfo");
        orderItem.mobile = jsonObj.optString("mobile");
        orderItem.userName = jsonObj.optString("userName");

        orderItem.orderNo = jsonObj.optString("orderNo");
        orderItem.payType = jsonObj.optString("payType");
        orderItem.leaveMsg = jsonObj.optString("leaveMsg");
        orderItem.evaluatedState = jsonObj.optInt("evaluatedState");//是否评论 0没有评论  1已评论
        // Both flags are true only for the exact string "1".
        orderItem.isOwn = jsonObj.optString("isOwn").equals("1");//自有项目
        orderItem.isServerEnd = jsonObj.optString("isServerEnd").equals("1");//服务是否结束
        orderItem.projectPrice = jsonObj.optString("projectPrice");//金额加钟时
        orderItem.projectServerPrice = jsonObj.optString("projectServerPrice");//时长加钟时
        return orderItem;
    }

    /**
     * Each element maps to a Store holding four strings; missing keys become empty strings.
     */
    public static List<Store> parseStoreList(JSONArray json) throws JSONException {
        List<Store> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObj = json.getJSONObject(i);
            Store store = new Store();
            store.shopAddress = jsonObj.optString("shopAddress");
            store.shopDoorway = jsonObj.optString("shopDoorway");
            store.shopId = jsonObj.optString("shopId");
            store.shopName = jsonObj.optString("shopName");
            list.add(store);
        }
        return list;
    }

    /**
     * waiterList is read with getJSONArray, so a detail object without it throws JSONException and
     * no StoreBean is returned.
     */
    public static StoreBean parseStoreDetail(JSONObject jsonObj) throws JSONException {
        StoreBean storeBean = new StoreBean();//店铺信息
        storeBean.shopImage = jsonObj.optString("shopDoorway");//店铺信息
        String shopImages = jsonObj.optString("shopImage");//店铺信息
        storeBean.images = new ArrayList<>();
        // If shopImage starts with {, its single url is added; if it starts with [, every url is
        // added in order. Any other non-empty text adds the shopDoorway value already in shopImage
        // instead, and an empty shopImage leaves images empty.
        if (!TextUtils.isEmpty(shopImages))
            if (shopImages.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(shopImages);
                storeBean.images.add(jsonObject.optString("url"));
            } else if (shopImages.startsWith("[")) {
                JSONArray shopImage = new JSONArray(shopImages);
                for (int j = 0; j < shopImage.length(); j++) {
                    JSONObject jsonObject = shopImage.getJSONObject(j);
                    storeBean.images.add(jsonObject.optString("url"));
                }
            } else storeBean.images.add(storeBean.shopImage);
        storeBean.shopName = jsonObj.optString("shopName");//店铺名称
        storeBean.isRecommend = jsonObj.optString("recommend").equals("1");//推荐
        storeBean.saleCount = jsonObj.optString("saleCount");//销量
        storeBean.shopId = jsonObj.optString("shopId");//id
        // The same shopId value goes into both shopId and id.
        storeBean.id = jsonObj.optString("shopId");//id

        // No default is given, so a missing distance gives NaN, which is divided by 1000 and
        // passed on to get1Point as NaN.
        storeBean.distance = MyUtils.get1Point(jsonObj.optDouble("distance")/1000);//距离
        storeBean.businessHours = jsonObj.optString("businessHours");//店铺营业时间
        storeBean.postSaleTel = jsonObj.optString("postSaleTel");//门店电话
        storeBean.shopAddress = jsonObj.optString("shopAddress");//店铺地址

        storeBean.shopDynamic = jsonObj.optString("shopDynamic");//店铺动态
        storeBean.businessLic = jsonObj.optString("businessLic");//店铺营业执照
        storeBean.sanitaryPermit = jsonObj.optString("sanitaryPermit");//卫生许可证

        JSONArray waiterList = jsonObj.getJSONArray("waiterList");//技师列表
        storeBean.avatars = new ArrayList<>();
        // Keeps the server's order of waiters, with only avatar, nickName and userId read for
        // each.
        for (int i = 0; i < waiterList.length(); i++) {
            JSONObject jsonObject = waiterList.getJSONObject(i);
            TechBean techBean = new TechBean();
            techBean.avatar = jsonObject.optString("avatar");
            techBean.nickName = jsonObject.optString("nickName");
            techBean.userId = jsonObject.optString("userId");
            storeBean.avatars.add(techBean);
        }
        return storeBean;
    }
}
