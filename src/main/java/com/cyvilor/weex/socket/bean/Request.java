/*
 * Builder collects the six fields through chained setters that each return the same builder, and
 * build() passes it to the private constructor, so building is the only way to get a Request.
 * After that, reqCount is the one field with a setter. seqId, reqCount and body can be read back,
 * but type, action and needResponse have no getters.
 */
package com.cyvilor.weex.socket.bean;

/**
 * A frame the client sends, serialised by Gson as
 * {"type", "action", "seqId", "reqCount", "body", "needResponse"}.
 */
public class Request<T> {
    private int type;
    private String action;
    private String seqId;
    private int reqCount;
    private T body;
    private boolean needResponse;

    /**
     * Values are copied when build() runs, so later builder changes don't reach this request. body
     * is the same object reference the builder held.
     */
    private Request(Builder<T> builder) {
        type = builder.type;
        action = builder.action;
        seqId = builder.seqId;
        reqCount = builder.reqCount;
        body = builder.body;
        needResponse = builder.needResponse;
    }

    public String getSeqId() {
        return seqId;
    }

    public int getReqCount() {
        return reqCount;
    }

    /**
     * This is the only field that can change after building.
     */
    public void setReqCount(int reqCount) {
        this.reqCount = reqCount;
    }

    public T getBody() {
        return body;
    }

    public static class Builder<T> {
        private int type;
        private String action;
        private String seqId;
        private int reqCount;
        private T body;
        private boolean needResponse;

        public Builder<T> type(int type) {
            this.type = type;
            return this;
        }

        public Builder<T> action(String action) {
            this.action = action;
            return this;
        }

        public Builder<T> seqId(String seqId) {
            this.seqId = seqId;
            return this;
        }

        public Builder<T> reqCount(int reqCount) {
            this.reqCount = reqCount;
            return this;
        }

        public Builder<T> body(T body) {
            this.body = body;
            return this;
        }

        public Builder<T> needResponse(boolean needResponse) {
            this.needResponse = needResponse;
            return this;
        }

        /**
         * Each call makes a new Request from the builder's current values, so one builder can
         * yield several requests. A field never set keeps its Java default: 0, null or false.
         */
        public Request<T> build() {
            return new Request<>(this);
        }
    }
}
