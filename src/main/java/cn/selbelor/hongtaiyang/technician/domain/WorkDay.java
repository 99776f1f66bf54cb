/*
 * Marks one day as selected or not, with the flag set at construction.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class WorkDay {
    public boolean isSelect;

    public WorkDay(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
