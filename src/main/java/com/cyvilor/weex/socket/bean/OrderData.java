package com.cyvilor.weex.socket.bean;

/**
 * The MESSAGE acknowledgement body: the order that arrived.
 */
public class OrderData {
    private String order_id;

    public OrderData(String orderId) {
        this.order_id = orderId;
    }
}
