/*
 * Glide looks this class up by name when it starts and routes its setup through it. Every option,
 * every component registration and the manifest-parsing choice is forwarded to the one
 * PupprGlideModule created in the constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenmelin.puppr.utils.PupprGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's @GlideModule (this build runs no annotation processor):
 * Glide finds the app's module through this class.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final PupprGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new PupprGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whether Glide also reads modules declared in the manifest is left to PupprGlideModule.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so Glide skips no module class it finds elsewhere.
        return Collections.emptySet();
    }
}
