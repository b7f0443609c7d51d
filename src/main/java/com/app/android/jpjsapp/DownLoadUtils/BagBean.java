/*
 * Holds one bag parsed from a download request: its id and its products, each an id paired with
 * the URL to fetch it from.
 */
package com.app.android.jpjsapp.DownLoadUtils;

import java.util.ArrayList;

/**
 * A voice bag to download: {"id":..,"list":[{"id":..,"url":..}]}.
 */
public class BagBean {
    private int id;
    private ArrayList<ProductBean> list;

    public int getId() {
        return id;
    }

    public ArrayList<ProductBean> getList() {
        return list;
    }

    public static class ProductBean {
        private int id;
        private String url;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
