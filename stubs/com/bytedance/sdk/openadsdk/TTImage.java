package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK's ad image: its URL and whether it holds one.
 */
public class TTImage {

    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return imageUrl != null && imageUrl.length() > 0;
    }
}
