/*
 * Immutable request object: the Builder takes both values in its constructor, and build copies
 * them into final fields.
 */
package com.belvalin.android.module.image.config;

import android.widget.ImageView;

/**
 * One image request: the URL to load and the view to show it in.
 */
public class ImageConfig {
    private final ImageView imageView;
    private final String url;

    /**
     * Private, so the only way to get an instance is through Builder.build.
     */
    private ImageConfig(Builder builder) {
        this.imageView = builder.imageView;
        this.url = builder.url;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private final ImageView imageView;
        private final String url;

        /**
         * Both values are required here, and neither is checked for null.
         */
        public Builder(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
