/*
 * Groups one discussion from the imported Discussion model with the ids and member lists that
 * belong to it. All accessors store and return references directly. setList and setUserIdList
 * therefore keep the caller's own ArrayList, and later changes to that list show through the
 * getters.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import io.rong.imlib.model.Discussion;

import java.util.ArrayList;

public class DiscusssionInfo {

    /**
     * Only the reference is kept, and nothing keeps it in step with discussionid below.
     */
    private Discussion discussions;     //这个讨论组
    private String groupid;             //好友组别

    private String roadid;              //表示可见轨迹或信标
    private String discussionid;        //用户创建的讨论组
    private String userid;              //讨论组创建者的id

    /**
     * Both lists stay null until set, so callers that iterate them must handle null.
     */
    private ArrayList<DissFriend> list; //存储每个讨论组对象里面对应的好友

    private ArrayList<String> userIdList;    //所有定标好友userid

    public ArrayList<String> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(ArrayList<String> userIdList) {
        this.userIdList = userIdList;
    }

    public ArrayList<DissFriend> getList() {
        return list;
    }

    public void setList(ArrayList<DissFriend> list) {
        this.list = list;
    }

    public Discussion getDiscussions() {
        return discussions;
    }

    public void setDiscussions(Discussion discussions) {
        this.discussions = discussions;
    }


    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    public String getDiscussionid() {
        return discussionid;
    }

    public void setDiscussionid(String discussionid) {
        this.discussionid = discussionid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
