/*
 * Holds the nine text fields of one table-info record as a plain mutable bean. Every field starts
 * as an empty string, either constructor fills the fields, and each getter/setter pair reads or
 * replaces one field with no checks.
 */
package com.cyvilor.weex.bean;

public class TSCTableInfoBean {
    /**
     * Empty-string defaults mean that an object built with the no-arg constructor returns ""
     * rather than null from every getter.
     */
    private String bp_title = "";
    private String bp_order_id = "";
    private String bp_date = "";
    private String bp_shop_name = "";
    private String bp_time = "";
    private String bp_qrcode = "";
    private String title = "";
    private String desc = "";
    private String specification = "";

    public TSCTableInfoBean() {
    };

    /**
     * Arguments are assigned as given with no null check, so passing null replaces the empty
     * default and the matching getter then returns null. All nine are Strings, so swapping two
     * arguments still compiles; keep the parameter order exact.
     */
    public TSCTableInfoBean(
            String bp_title,
            String bp_order_id,
            String bp_date,
            String bp_shop_name,
            String bp_time,
            String bp_qrcode,
            String title,
            String desc,
            String specification) {

        this.bp_title = bp_title;
        this.bp_order_id = bp_order_id;
        this.bp_date = bp_date;
        this.bp_shop_name = bp_shop_name;
        this.bp_time = bp_time;
        this.bp_qrcode = bp_qrcode;
        this.title = title;
        this.desc = desc;
        this.specification = specification;
    }

    public String getBp_title() {
        return bp_title;
    }

    public void setBp_title(String bp_title) {
        this.bp_title = bp_title;
    }

    public String getBp_order_id() {
        return bp_order_id;
    }

    public void setBp_order_id(String bp_order_id) {
        this.bp_order_id = bp_order_id;
    }

    public String getBp_date() {
        return bp_date;
    }

    public void setBp_date(String bp_date) {
        this.bp_date = bp_date;
    }

    public String getBp_shop_name() {
        return bp_shop_name;
    }

    public void setBp_shop_name(String bp_shop_name) {
        this.bp_shop_name = bp_shop_name;
    }

    public String getBp_time() {
        return bp_time;
    }

    public void setBp_time(String bp_time) {
        this.bp_time = bp_time;
    }

    public String getBp_qrcode() {
        return bp_qrcode;
    }

    public void setBp_qrcode(String bp_qrcode) {
        this.bp_qrcode = bp_qrcode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }
}
