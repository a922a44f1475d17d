package com.obvalin.digitallife.ui.models;

/**
 * One hot film of the life data.
 */
public class LifeModel {
    public String iconUrl;
    public String title;
    public String tags;
    public String linkUrl;
}
