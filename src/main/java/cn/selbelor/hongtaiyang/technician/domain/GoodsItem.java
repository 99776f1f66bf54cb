/*
 * Describes one product, with price and duration kept as strings, plus a selection flag that
 * starts false.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class GoodsItem {

    public String productId;
    public String coverImage;
    public String onLineState;
    public String productPrice;
    public String serverDuration;
    public String productName;
    public boolean isSelect;
}
