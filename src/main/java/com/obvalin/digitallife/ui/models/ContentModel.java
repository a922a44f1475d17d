package com.obvalin.digitallife.ui.models;

/**
 * One item of a subject.
 */
public class ContentModel {
    public String iconUrl;
    public String title;
    public String linkUrl;
    public String description;
}
