/*
 * The one constant, GLIDE, is the only case ImageLoaderManager handles.
 */
package com.belvalin.android.module.image.strategy;

/**
 * The image libraries ImageLoaderManager can load with.
 */
public enum LoaderType {
    GLIDE
}
