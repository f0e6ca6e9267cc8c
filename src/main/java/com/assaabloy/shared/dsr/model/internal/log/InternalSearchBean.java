/*
 * Carries both the criteria of a log search and its outcome. The criteria are the activity type,
 * the search and audit event lists, the date range, the paging window and the sort field and
 * order. The result page and the total count are stored back into the same object through their
 * setters. Every field is plain mutable state with no checks, so null lists, null dates and zero
 * paging values pass through exactly as given.
 */
package com.assaabloy.shared.dsr.model.internal.log;

import java.util.Date;
import java.util.List;

/**
 * Search of the activity log: what to look for, how to page and sort, and the result.
 */
public class InternalSearchBean {

    private String activityType;
    private List<String> searchList;
    private List<String> auditEventList;
    private Date startDate;
    private Date endDate;
    /**
     * Both ints default to 0 when never set, and nothing here keeps them non-negative.
     */
    private int offset;
    private int maxResult;
    private String sortBy;
    private String sortOrder;
    /**
     * Set independently of paginatedResultList; nothing here keeps this count in agreement with
     * that list's size.
     */
    private int totalRecordsCount;
    /**
     * Typed List<?> so a result page of any element type can be stored; readers must cast elements
     * to the type they expect.
     */
    private List<?> paginatedResultList;

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it reach this bean.
     */
    public List<String> getSearchList() {
        return searchList;
    }

    public void setSearchList(List<String> searchList) {
        this.searchList = searchList;
    }

    public List<String> getAuditEventList() {
        return auditEventList;
    }

    public void setAuditEventList(List<String> auditEventList) {
        this.auditEventList = auditEventList;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getMaxResult() {
        return maxResult;
    }

    public void setMaxResult(int maxResult) {
        this.maxResult = maxResult;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getTotalRecordsCount() {
        return totalRecordsCount;
    }

    public void setTotalRecordsCount(int totalRecordsCount) {
        this.totalRecordsCount = totalRecordsCount;
    }

    public List<?> getPaginatedResultList() {
        return paginatedResultList;
    }

    public void setPaginatedResultList(List<?> paginatedResultList) {
        this.paginatedResultList = paginatedResultList;
    }
}
