/*
 * Holds one reply as read by Gson. Each template is a TempBean, and the members of all templates
 * come in one flat list of GroupTemplateMemberDB rows.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.model;

import java.util.ArrayList;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;

/**
 * The server's group templates (/cmcm/chatTemplate): the templates and the members of all of them.
 */
public class GroupTempResp {
    /**
     * Starts empty, so when the reply lacks this key the getter returns an empty list rather than
     * null.
     */
    private List<TempBean> temp = new ArrayList<>();
    private List<GroupTemplateMemberDB> list = new ArrayList<>();

    public List<TempBean> getTemp() {
        return temp;
    }

    public List<GroupTemplateMemberDB> getList() {
        return list;
    }

    /**
     * Has no setters; it is filled only when the JSON is read.
     */
    public static class TempBean {
        private int tempId;
        private String name;
        private String threadId;

        public int getTempId() {
            return tempId;
        }

        public String getName() {
            return name;
        }

        public String getThreadId() {
            return threadId;
        }
    }
}
