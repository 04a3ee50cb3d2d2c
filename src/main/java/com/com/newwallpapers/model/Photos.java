package com.com.newwallpapers.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One list response of the wallpaper API: how many photos match in all, and this page of them.
 */
public class Photos {
    /**
     * Gson fills fields by name. An absent field stays 0 or null, so items can be null.
     */
    private int count;
    private List<Item> items;

    public int getCount() {
        return count;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private int id;
        private Variations variations;

        public int getId() {
            return id;
        }

        public Variations getVariations() {
            return variations;
        }
    }

    /**
     * The sizes of one photo: a small preview, one adapted to the requested screen size, and the
     * original.
     */
    public static class Variations {
        /**
         * Only this field's JSON name differs from the Java name. Renaming any of the other fields
         * changes what they read.
         */
        @SerializedName("preview_small")
        private Variation previewSmall;
        private Variation adapted;
        private Variation original;

        public Variation getPreviewSmall() {
            return previewSmall;
        }

        public Variation getAdapted() {
            return adapted;
        }

        public Variation getOriginal() {
            return original;
        }
    }

    public static class Variation {
        private String url;
        /**
         * Length of the image file in bytes.
         */
        private long size;
        private Resolution resolution;

        public String getUrl() {
            return url;
        }

        public long getSize() {
            return size;
        }

        public Resolution getResolution() {
            return resolution;
        }
    }

    public static class Resolution {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
