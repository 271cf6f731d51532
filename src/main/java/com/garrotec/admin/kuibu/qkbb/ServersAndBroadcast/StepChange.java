/*
 * Callback with one method that receives a step count as an int.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

public interface StepChange {
    public void setSteps(int steps);
}
