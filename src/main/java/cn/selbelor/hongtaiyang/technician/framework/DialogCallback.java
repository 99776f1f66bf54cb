/*
 * Callback receiving an int named whichButton and any number of extra objects.
 */
package cn.selbelor.hongtaiyang.technician.framework;

public interface DialogCallback {
    void onCallBack(int whichButton, Object... obj);
}
