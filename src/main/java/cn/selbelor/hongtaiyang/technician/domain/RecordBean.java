/*
 * Holds one record's amounts, remark, state, order number, time and type, all as strings.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class RecordBean {

    public String shopAmount;
    public String amount;
    public String remark;
    public String state;
    public String orderNo;
    public String time;
    public String type;

    public String orderAmount;

}
