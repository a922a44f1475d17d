/*
 * Maps the operation picture reply: a version and one ad with a picture address and a link. Fields
 * are read through getters. The version is an int here, while the home and life data keep theirs
 * as long.
 */
package com.obvalin.digitallife.ui.models;

/**
 * The operation picture reply: {data:{version, ad:{picUrl, linkUrl}}}.
 */
public class OperationBean {
    /**
     * Null when the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int version;
        private AdBean ad;

        public int getVersion() {
            return version;
        }

        public AdBean getAd() {
            return ad;
        }
    }

    /**
     * A separate class from AdModel: it is not Parcelable and has only getters.
     */
    public static class AdBean {
        private String picUrl;
        private String linkUrl;

        public String getPicUrl() {
            return picUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
