package com.obvalin.digitallife.ui.models;

import java.util.ArrayList;

/**
 * One subject of the home data; subtype 1 normal, 3 two, 4 four, any other the default layout.
 */
public class SubjectModel {
    public int subtype;
    public String title;
    public ArrayList<ContentModel> subdata;
}
