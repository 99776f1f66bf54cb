/*
 * Holds one brand with its icon and name and a list of child data entries. selectChildPos tracks
 * the position of a chosen child and starts at -1.
 */
package cn.selbelor.hongtaiyang.technician.domain;

import java.util.List;

public class ServiceCate {

    public String brandId;//品牌 ID
    public String icon;//品牌图标
    public String name;//品牌名称
    public List<ChildDataBean> childData;

    @Override
    public String toString() {
        // childData is printed through the list's own toString, which calls ChildDataBean.toString
        // on each element; a null list prints as null.
        return "ServiceCate{" +
                "brandId='" + brandId + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", childData=" + childData +
                '}';
    }

    /**
     * -1 is not a valid index into childData, so callers must check it before calling get with it.
     */
    public int selectChildPos = -1;

    /**
     * A static nested class, so its instances are created without any ServiceCate and carry their
     * own brandId.
     */
    public static class ChildDataBean {

        public String brandId;//品牌 ID
        public String branddataId;//品牌数据 ID
        public String icon;//品牌数据图标
        public String name;//品牌数据名称

        @Override
        public String toString() {
            return "ChildDataBean{" +
                    "brandId='" + brandId + '\'' +
                    ", branddataId='" + branddataId + '\'' +
                    ", icon='" + icon + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
