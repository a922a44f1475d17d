/*
 * Maps the home data reply: a code and a data object with a version, a list of ads and two lists.
 * HomePageFragment gives appinfos to its shortcut pager and subjectinfos to its subject list.
 * Fields are read through getters.
 */
package com.obvalin.digitallife.ui.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The home data: {code, data:{version, ad, appinfos, subjectinfos}}.
 */
public class PageHomeBean {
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
         * OPERATION_URL, HOMEPAGE_URL and LIFE_URL each take a cached version; this one goes with
         * the home data.
         */
        private long version;
        /**
         * An ArrayList of Parcelable AdModel, so the whole list can go into an Intent with
         * putParcelableArrayListExtra.
         */
        private ArrayList<AdModel> ad;
        /** The app shortcuts, eight a page. */
        private List<ApplicationServiceModel> appinfos;
        private List<SubjectModel> subjectinfos;

        public long getVersion() {
            return version;
        }

        public ArrayList<AdModel> getAd() {
            return ad;
        }

        public List<ApplicationServiceModel> getAppinfos() {
            return appinfos;
        }

        public List<SubjectModel> getSubjectinfos() {
            return subjectinfos;
        }
    }
}
