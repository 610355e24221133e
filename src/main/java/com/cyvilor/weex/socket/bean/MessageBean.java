package com.cyvilor.weex.socket.bean;

import java.util.List;

/**
 * A frame from the server: an answer (types 0 to 2, carrying the request's seqId), a ping (type 4)
 * or a push (type 5) whose response holds the order messages.
 */
public class MessageBean {
    private int type;
    private String seqId;
    private String action;
    private List<MessageData> response;

    public int getType() {
        return type;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getAction() {
        return action;
    }

    public List<MessageData> getResponse() {
        return response;
    }

    /**
     * One order message. mold is the kind (0 new order, 4 payment, 9 refund, ...); ways is the
     * channel it came by; voice_msg is spoken and shown; text is set by the client to the whole
     * frame it came in.
     */
    public static class MessageData {
        private String order_id;
        private int mold;
        private boolean is_play;
        private int ways;
        private String voice_msg;
        private String text;

        public String getOrder_id() {
            return order_id;
        }

        public int getMold() {
            return mold;
        }

        public boolean isIs_play() {
            return is_play;
        }

        public int getWays() {
            return ways;
        }

        public String getVoice_msg() {
            return voice_msg;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
