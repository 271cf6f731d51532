/*
 * Holds one boxed step count, which stays null until setSteps runs.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class Content {

    private Long steps;

    public Long getSteps() {
        return steps;
    }

    public void setSteps(Long steps) {
        this.steps = steps;
    }
}
