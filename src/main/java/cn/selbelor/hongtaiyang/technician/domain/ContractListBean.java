/*
 * Holds one contract entry's shop id, PDF link, title and content.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class ContractListBean {

    public String shopId;
    public String htmlPdf;
    public String htmlTitle;
    public String content;
}
