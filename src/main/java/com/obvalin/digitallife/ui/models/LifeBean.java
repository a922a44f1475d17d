/*
 * Maps the life data reply. It holds a code and a data object with a version, two strings and two
 * lists: hot films as LifeModel and product subjects as ProductModel. All of these are read
 * through getters.
 */
package com.obvalin.digitallife.ui.models;

import java.util.List;

/**
 * The life data: {code, data:{version, hot, linkUrl, hotinfos, productinfos}}.
 */
public class LifeBean {
    private int code;
    /**
     * Null when the reply has no data object.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * LIFE_URL takes the version of the cached life data, so this value is what the next
         * request sends.
         */
        private long version;
        private String hot;
        private String linkUrl;
        /**
         * Either list is null when the reply leaves it out.
         */
        private List<LifeModel> hotinfos;
        private List<ProductModel> productinfos;

        public long getVersion() {
            return version;
        }

        public String getHot() {
            return hot;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public List<LifeModel> getHotinfos() {
            return hotinfos;
        }

        public List<ProductModel> getProductinfos() {
            return productinfos;
        }
    }
}
