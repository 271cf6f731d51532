/*
 * Callback through which an implementer is handed a step count.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

public interface MapStepChange {
    void setSteps(int steps);

}
