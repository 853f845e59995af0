/*
 * Process-wide singleton that picks an image library by LoaderType and hands it the config's URL
 * and view. Adding a library needs an enum constant and a matching case.
 */
package com.belvalin.android.module.image.loader;

import com.belvalin.android.module.image.config.ImageConfig;
import com.belvalin.android.module.image.strategy.LoaderType;
import com.bumptech.glide.Glide;

/**
 * Loads an ImageConfig's URL into its view with the chosen image library.
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    private ImageLoaderManager() {
    }

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void load(ImageConfig config, LoaderType type) {
        // A type with no case loads nothing and raises no error.
        switch (type) {
            case GLIDE:
                // Binding to the application context means the request is not cancelled when the
                // view's activity stops.
                Glide.with(config.getImageView().getContext().getApplicationContext()).load(config.getUrl()).into(config.getImageView());
                break;
        }
    }
}
