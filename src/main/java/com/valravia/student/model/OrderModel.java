/*
 * Holds an order record whose private fields are reached only through setters and getters, and
 * implements DBDataModel with the order number as its sequence id. convertToDBEntity returns null
 * and getDBClass names only the base DBTableEntity type, so no concrete table entity comes from
 * this model.
 */
package com.valravia.student.model;

import com.valravia.student.common.store.db.base.DBDataModel;
import com.valravia.student.common.store.db.base.DBTableEntity;

/**
 * Implements DBDataModel as a raw type, with no table type argument such as CourseModel gives.
 */
public class OrderModel implements DBDataModel {

    private String  detail_url;
    private long    number;
    private String  purchase_id;
    private String  status;
    private String  teacher_user_name;
    /**
     * Prices and times stay as strings, so nothing here parses or formats them.
     */
    private String  total_prices;
    private String  create_time;
    private String  cover;

    private String  time;
    private String  course_name;
    private String  status_name;
    private String  course_type_name;

    @Override
    public String getSeqId() {
        // Converts the number to text, so order 345 gets id "345" and an unset number gives "0".
        return String.valueOf(number);
    }

    @Override
    public Class getDataClass() {
        return OrderModel.class;
    }

    @Override
    public DBTableEntity convertToDBEntity() {
        // Returns null instead of an entity, so any caller converting this model gets null back.
        return null;
    }

    @Override
    public Class getDBClass() {
        // Reports the base DBTableEntity class rather than a concrete table class.
        return DBTableEntity.class;
    }
    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public void setPurchase_id(String purchase_id) {
        this.purchase_id = purchase_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeacher_user_name(String teacher_user_name) {
        this.teacher_user_name = teacher_user_name;
    }

    public void setTotal_prices(String total_prices) {
        this.total_prices = total_prices;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public void setCourse_type_name(String course_type_name) {
        this.course_type_name = course_type_name;
    }
    public String getDetail_url() {
        return detail_url;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public long getNumber() {
        return number;
    }

    public String getPurchase_id() {
        return purchase_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTeacher_user_name() {
        return teacher_user_name;
    }

    public String getTotal_prices() {
        return total_prices;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCover() {
        return cover;
    }

    public String getTime() {
        return time;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getCourse_type_name() {
        return course_type_name;
    }

}
