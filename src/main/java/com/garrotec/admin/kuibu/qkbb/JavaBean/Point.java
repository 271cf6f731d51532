/*
 * Plain holder for one point on a road: longitude and latitude as doubles, a road id and the
 * point's index number, a description, length and step-length values, a step percentage and a tag.
 * Unlike Game and LittleAlbum, it does not implement Serializable.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class Point {
    /**
     * setLongitude assigns this capitalised field without this., because its parameter longitude
     * differs in case and does not shadow it.
     */
    private double Longitude;
    private double latitude;
    private int roadid;         //路径id
    private int idxno;
    private String description;
    private int roadlength;
    private int roadsteplength;
    /**
     * Because the value is held as an int, a share such as 37.5 has to be rounded or truncated by
     * the caller before it is stored.
     */
    private int steppercent;  //相对于路径中所有步数的百分比

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * tag is declared after its accessors, which Java permits. Its meaning is not fixed in this
     * class, and it defaults to 0.
     */
    private int tag;

    public int getRoadid() {
        return roadid;
    }

    public void setRoadid(int roadid) {
        this.roadid = roadid;
    }

    public int getIdxno() {
        return idxno;
    }

    public void setIdxno(int idxno) {
        this.idxno = idxno;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRoadlength() {
        return roadlength;
    }

    public void setRoadlength(int roadlength) {
        this.roadlength = roadlength;
    }

    public int getRoadsteplength() {
        return roadsteplength;
    }

    public void setRoadsteplength(int roadsteplength) {
        this.roadsteplength = roadsteplength;
    }

    public int getSteppercent() {
        return steppercent;
    }

    public void setSteppercent(int steppercent) {
        this.steppercent = steppercent;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }
}
