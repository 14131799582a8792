package com.solviro.reader.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; glide's annotation processor generates GlideApp from it.
 */
@GlideModule
public final class ReaderGlideModule extends AppGlideModule {
}
