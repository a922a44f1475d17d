/*
 * Maps the weather push settings reply: a list of pairs of subtype and status, read through
 * getters. The meanings of the codes are in the class comment.
 */
package com.obvalin.digitallife.ui.models;

import java.util.List;

/**
 * The weather push settings: {data:{subList:[{subtype, status}]}}; subtype 1 rain, 2 temperature
 * drop, 3 wind; status 1 on.
 */
public class RemindedSettingBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null when the reply has no subList array.
         */
        private List<SubListBean> subList;

        public List<SubListBean> getSubList() {
            return subList;
        }

        public static class SubListBean {
            private int subtype;
            private int status;

            public int getSubtype() {
                return subtype;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
