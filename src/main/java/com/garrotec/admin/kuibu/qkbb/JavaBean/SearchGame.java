/*
 * Holds one search result row: an image name, road name, step count, people count and the search
 * text. All of them are Strings, so callers must parse the numeric ones themselves.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class SearchGame {
    /**
     * setImageName assigns this capitalised field without this., because its parameter imageName
     * differs in case.
     */
    private String ImageName;
    private String roadname;
    /**
     * steps is a String here but an int in Game. Integer.parseInt is needed to move it across, and
     * it throws NumberFormatException for null or non-numeric text.
     */
    private String steps;
    private String peoplenum;  //搜索到的人数
    private String searchString;

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public String getRoadname() {
        return roadname;
    }

    public void setRoadname(String roadname) {
        this.roadname = roadname;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getPeoplenum() {
        return peoplenum;
    }

    public void setPeoplenum(String peoplenum) {
        this.peoplenum = peoplenum;
    }



}
