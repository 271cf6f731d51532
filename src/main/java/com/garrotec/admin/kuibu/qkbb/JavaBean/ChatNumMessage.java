package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * EventBus: the number of unread chat messages.
 */
public class ChatNumMessage {
    private int num;

    public ChatNumMessage(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
