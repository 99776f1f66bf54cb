/*
 * Holds one shop's details, licence and permit fields, sales count and image list, plus a list of
 * TechBean entries. Every scalar value is kept as a String except the isRecommend flag.
 */
package cn.selbelor.hongtaiyang.technician.domain;

import java.util.List;

public class StoreBean {

    public String id;
    public boolean isRecommend;
    public String shopId;
    public String businessHours;
    public String businessLic;

    public String shopImage;
    public String postSaleTel;
    public String sanitaryPermit;
    public String distance;
    public String shopDynamic;
    public String shopName;
    public String shopAddress;
    public String saleCount;
    public List<String> images;
    public List<TechBean> avatars;

}
