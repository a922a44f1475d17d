package com.obvalin.digitallife.ui.models;

import java.util.ArrayList;

/**
 * One product subject of the life data; subtype 2 has the full layout.
 */
public class ProductModel {
    public int subtype;
    public String title;
    public String image;
    public String linkUrl;
    public ArrayList<ContentModel> subdata;
}
