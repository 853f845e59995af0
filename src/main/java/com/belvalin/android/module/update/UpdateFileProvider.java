package com.belvalin.android.module.update;

import android.support.v4.content.FileProvider;

/**
 * The provider behind the "<package>.update.FileProvider" authority; a subclass so that the
 * manifest can declare it beside the app's own FileProvider.
 */
public class UpdateFileProvider extends FileProvider {
}
