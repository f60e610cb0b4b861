/*
 * Deletes and measures the image and video cache folders under the external cache directory.
 * clearDirectory and deleteRecursively call each other to walk the tree. deleteFile throws
 * IOException at the first entry it cannot remove, which leaves the remaining entries in place.
 */
package top.statussaver.common.utils

import android.content.Context
import java.io.File
import java.io.IOException

object CacheUtils {
    /**
     * 512 MiB, that is 536,870,912 bytes.
     */
    const val MAX_VIDEO_CACHE_SIZE  = 1024 * 1024 * 512L

    @Throws(IOException::class)
    fun clearDirectory(dir: File) {
        // Only the directory's contents are removed; the directory itself stays.
        if (!dir.exists()) {
            return
        }

        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                deleteRecursively(file)
            }
        }
    }

    @Throws(IOException::class)
    fun deleteRecursively(file: File) {
        // Anything that is not an existing file, such as a directory, is emptied first, because a
        // non-empty directory cannot be deleted.
        if (file.isFile && file.exists()) {
            deleteFile(file)
        } else {
            clearDirectory(file)
            deleteFile(file)
        }
    }

    @Throws(IOException::class)
    fun deleteFile(file: File) {
        // A file that is already missing counts as deleted and does not throw.
        if (file.exists() && !file.delete()) {
            throw IOException(String.format("File %s can't be deleted", file.absolutePath))
        }
    }

    @Throws(IOException::class)
    fun cleanImageCacheDir(context: Context) {
        clearDirectory(getImageCacheDir(context))
    }

    @Throws(IOException::class)
    fun cleanVideoCacheDir(context: Context) {
        clearDirectory(getVideoCacheDir(context))
    }

    fun getCacheSize(cacheDir: File?): Long {
        if (cacheDir == null) {
            return 0
        }

        var length = 0L
        val files = cacheDir.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                if (file != null && file.exists()) {
                    // A subdirectory adds its nested total; a null directory or a null listing
                    // counts as 0.
                    length += if (!file.isDirectory) file.length()
                    else getCacheSize(file)
                }
            }
        }

        return length
    }

    fun getImageCacheDir(context: Context): File {
        return File(context.externalCacheDir, "image-cache")
    }

    fun getImgeCacheSize(context: Context): Long {
        return getCacheSize(getImageCacheDir(context))
    }

    fun getVideoCacheDir(context: Context): File {
        return File(context.externalCacheDir, "video-cache")
    }

    fun getVideoCacheSize(context: Context): Long {
        return getCacheSize(getVideoCacheDir(context))
    }
}
