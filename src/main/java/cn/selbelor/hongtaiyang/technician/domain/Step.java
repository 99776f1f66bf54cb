/*
 * Holds the text entered for one step, which starts as an empty string rather than null.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class Step {
    // 这个圈输入了啥
    public String inputThing = "";
}
