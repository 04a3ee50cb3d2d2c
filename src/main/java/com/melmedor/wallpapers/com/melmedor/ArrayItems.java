package com.melmedor.wallpapers.com.melmedor;

/**
 * One page of MyFragmentPagerAdapter: the URL of its image.
 */
public class ArrayItems {
    private String imageUrl;

    /**
     * The URL is set once here and has no setter.
     */
    public ArrayItems(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
