/*
 * Carries an int event type and optional text; the one-argument constructor leaves content null.
 */
package cn.selbelor.hongtaiyang.technician.domain;

public class MessageEvent {

    public int type;
    public String content;


    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, String content) {
        this.type = type;
        this.content = content;
    }
}
