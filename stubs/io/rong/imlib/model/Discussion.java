// Stand-in for the RongCloud IM SDK's discussion (a group chat that members create and leave).
package io.rong.imlib.model;

import java.util.List;

public class Discussion {
    private final String id;
    private String name;
    private final String creatorId;
    private final List<String> memberIdList;

    public Discussion(String id, String name, String creatorId, List<String> memberIdList) {
        this.id = id;
        this.name = name;
        this.creatorId = creatorId;
        this.memberIdList = memberIdList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public List<String> getMemberIdList() {
        return memberIdList;
    }
}
