/*
 * Maps the assistant message reply into MessageBean, DataBean and a list of MsgListBean. Most
 * message fields come from the server. unRead and isTime are kept only on the device.
 * HomePageFragment shows each stored message's title and msg as one tip line.
 */
package com.obvalin.digitallife.ui.models;

import java.util.List;

/**
 * The assistant messages: {data:{msgList:[...]}}.
 */
public class MessageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null when the reply has no msgList array.
         */
        private List<MsgListBean> msgList;

        public List<MsgListBean> getMsgList() {
            return msgList;
        }

        public static class MsgListBean {
            /**
             * The message's own id, then the ids of its sender and receiver as the server gives
             * them.
             */
            private int id;
            private int fromid;
            private int toid;
            private String title;
            private String msg;
            /** Milliseconds. */
            private long datetime;
            private int type;
            /**
             * Has a setter but no getter.
             */
            private int status;
            /** A web address, "默认" for the reminders screen, or "" for no button. */
            private String linkurl = "";
            private String linktitle;
            /** Local only: 1 until read. */
            private int unRead;
            /** Local only: a time header is shown above this message. */
            private boolean isTime;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getFromid() {
                return fromid;
            }

            public void setFromid(int fromid) {
                this.fromid = fromid;
            }

            public int getToid() {
                return toid;
            }

            public void setToid(int toid) {
                this.toid = toid;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public long getDatetime() {
                return datetime;
            }

            public void setDatetime(long datetime) {
                this.datetime = datetime;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getLinkurl() {
                return linkurl;
            }

            public void setLinkurl(String linkurl) {
                this.linkurl = linkurl;
            }

            public String getLinktitle() {
                return linktitle;
            }

            public void setLinktitle(String linktitle) {
                this.linktitle = linktitle;
            }

            /**
             * unRead has a setter but no getter; per its field comment it stays 1 until the
             * message is read.
             */
            public void setUnRead(int unRead) {
                this.unRead = unRead;
            }

            /**
             * Named getIsTime rather than isIsTime; it reports whether a time header goes above
             * this message.
             */
            public boolean getIsTime() {
                return isTime;
            }

            public void setIsTime(boolean isTime) {
                this.isTime = isTime;
            }
        }
    }
}
