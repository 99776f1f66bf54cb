/*
 * Holds a shop's id, address, name and doorway; all are Strings, so the object can go through Java
 * serialization.
 */
package cn.selbelor.hongtaiyang.technician.domain;

import java.io.Serializable;

public class Store implements Serializable {

    public String shopId;
    public String shopAddress;
    public String shopName;
    public String shopDoorway;

}
