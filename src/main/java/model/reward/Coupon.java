/*
 * Holds one reward coupon's fields as callers set them; fields not yet set stay null or zero.
 * Every field has a setter, while only total, limit, end date, description, action name and points
 * have getters.
 */
package model.reward;

import java.util.Date;

public class Coupon {

    private String rewardId;
    private String actionName;
    /**
     * Points, limit, progress and total are plain ints with no range check, so negative or zero
     * values are stored as given.
     */
    private int points;
    private int limit;
    private String description;
    private String category;
    private int progress;
    private int total;
    private String title;
    private String imageUrl;
    private String link;
    private Date startDate;
    private Date endDate;
    private String status;

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getDescription() {
        return description;
    }

    public String getActionName() {
        return actionName;
    }

    public int getPoints() {
        return points;
    }

    public void setTitle(String _title) {
        title = _title;
    }

    public void setLink(String _link) {
        link = _link;
    }

    public void setTotal(int _total) {
        total = _total;
    }

    public void setLimit(int _limit) {
        limit = _limit;
    }

    public void setProgress(int _progress) {
        progress = _progress;
    }


    public void setPoints(int _points) {
        points = _points;
    }

    public void setStatus(String _status) {
        status = _status;
    }

    public void setImageUrl( String _imageUrl) {
        imageUrl = _imageUrl;
    }

    /**
     * Keeps the given Date object itself rather than a copy, so later changes to that object show
     * through getEndDate; the start date is stored the same way.
     */
    public void setEndDate(Date _endDate) {
        endDate = _endDate;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setActionName(String anme) {
        actionName = anme;
    }

    public void setCategory(String c) {
        category = c;
    }

    public void setRewardId(String id) {
        rewardId = id;
    }

    public void setStartDate(Date s) {
        startDate = s;
    }



}
