/*
 * Maps the data plan reply into nested classes: FlowBean, DataBean, ItemListBean and a list of
 * ItemsBean. Fields are reached only through getters. Only ItemsBean is Parcelable, so a single
 * plan item can be handed to another screen on its own.
 */
package com.obvalin.digitallife.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The data plan of a user: {data:{remain, itemList:{items:[{key, name, totalValue, value}]}}}, the
 * amounts in MB as text.
 */
public class FlowBean {
    /**
     * Null when the reply has no data object, so callers check before going deeper.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The remaining amount as given by the server, in text, not parsed.
         */
        private String remain;
        private ItemListBean itemList;

        public String getRemain() {
            return remain;
        }

        public ItemListBean getItemList() {
            return itemList;
        }

        public static class ItemListBean {
            /**
             * Null when the reply has no items array.
             */
            private List<ItemsBean> items;

            public List<ItemsBean> getItems() {
                return items;
            }

            /**
             * Each item carries a key, a name and two amounts as text; the Parcel form keeps all
             * four.
             */
            public static class ItemsBean implements Parcelable {
                private String key;
                private String name;
                private String totalValue;
                private String value;

                public ItemsBean() {
                }

                /**
                 * Reads key, name, totalValue, value in the order writeToParcel writes them; both
                 * sides must change together.
                 */
                protected ItemsBean(Parcel in) {
                    key = in.readString();
                    name = in.readString();
                    totalValue = in.readString();
                    value = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(key);
                    dest.writeString(name);
                    dest.writeString(totalValue);
                    dest.writeString(value);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Rebuilds items through the Parcel constructor; newArray gives a typed array of
                 * the requested size.
                 */
                public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
                    @Override
                    public ItemsBean createFromParcel(Parcel in) {
                        return new ItemsBean(in);
                    }

                    @Override
                    public ItemsBean[] newArray(int size) {
                        return new ItemsBean[size];
                    }
                };

                public String getKey() {
                    return key;
                }

                public String getName() {
                    return name;
                }

                public String getTotalValue() {
                    return totalValue;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
