/*
 * Holds the four strings of one table label as public fields that the constructor fills in
 * declared order; it does no checks, so null values pass through.
 */
package com.cyvilor.weex.bean;

/**
 * 桌号二维码标签：桌台编号、店名、桌号和二维码内容，ESCPrintManager.printOrderInfo 直接读字段
 */
public class TableInfoBean {
    public String board_sn_id;
    public String shop_name;
    public String board_num;
    public String url;

    public TableInfoBean(String board_sn_id, String shop_name, String board_num, String url) {
        this.board_sn_id = board_sn_id;
        this.shop_name = shop_name;
        this.board_num = board_num;
        this.url = url;
    }
}
