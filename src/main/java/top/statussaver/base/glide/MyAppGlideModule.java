/*
 * Configures Glide for the whole app. Its disk cache lives in an image-cache folder of the
 * external cache directory, capped at 50 MB, and manifest parsing is off so no manifest-declared
 * modules are added.
 */
package top.statussaver.base.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        builder.setDiskCache(new DiskLruCacheFactory(getImageCacheDir(context).getAbsolutePath(),
                50 * 1024 * 1024));  // 50MB
    }

    public static File getImageCacheDir(Context context) {
        // When external storage is unavailable the parent is null, and the folder path becomes
        // relative.
        return new File(context.getExternalCacheDir(), "image-cache");
    }

    /**
     * Disable manifest parsing
     *
     * @return false
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
