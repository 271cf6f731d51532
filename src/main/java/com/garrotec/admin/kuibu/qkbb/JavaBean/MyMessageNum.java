/*
 * Carries a count of unread notices, set at construction and changeable through setNum.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * EventBus: the number of unread notices.
 */
public class MyMessageNum {
    private int num;

    public MyMessageNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
