/*
 * Scans one status directory on an IO thread and turns its files into StatusInfo items for a list
 * screen, returned as LiveData. One instance is created on first request and reused afterwards.
 * Each child file is handled in a fixed order: .nomedia files and files already recorded as
 * downloaded are only counted, then the rest become video or image items if they match the
 * requested type, or are counted otherwise. When the counts cover every file, the items are sorted
 * newest first and emitted once, then the stream completes.
 */
package top.statussaver.status.data

import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import top.statussaver.common.utils.Constants
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SpUtil
import top.statussaver.common.utils.SystemUtil
import top.statussaver.common.viewmodel.ObserverLiveData
import top.statussaver.common.viewmodel.Resource
import top.statussaver.status.BR
import top.statussaver.status.R
import top.statussaver.status.bean.StatusInfo
import top.statussaver.status.util.SpConstants

class LocalStatusDataSource private constructor() : StatusDataSource {

    companion object {

        private var instance: LocalStatusDataSource? = null

        fun getInstance(): LocalStatusDataSource {
            if (instance == null) {
                instance = LocalStatusDataSource()
            }
            return instance!!
        }
    }

    override fun getStatusByPath(
        path: String, count: Int,
        type: Int
    ): LiveData<Resource<List<StatusInfo>>> {
        val observable = Observable.create<List<StatusInfo>> {
            val directory = File(path)
            LogUtil.d("getStatusByPath path: ${path}, type:${type}")
            // A missing directory, or one that cannot be listed, ends the stream with an error
            // rather than an empty list.
            if (!directory.exists() || directory.listFiles() == null) {
                it.onError(Throwable("Directory No Exist"))
                return@create
            }

            LogUtil.d("getStatusByPath ${path} ${directory.listFiles()?.size}")
            val fileChildrenList = directory.listFiles()

            // An existing but empty directory still gives the observer a result: an empty list,
            // then completion.
            if (fileChildrenList == null || fileChildrenList.isEmpty()) {
                it.onNext(ArrayList())
                it.onComplete()
                return@create
            }
            val totalSize = fileChildrenList.size
            val statusList = ArrayList<StatusInfo>()

            // Each file raises exactly one of these two counters or adds one item to statusList,
            // so their sum reaches totalSize only after the last file.
            var downloadedFileNum = 0;
            var otherFileNum = 0;
            fileChildrenList.forEach { file ->
                when {
                    file.absolutePath.endsWith(".nomedia") -> {
                        otherFileNum++;
                    }
                    // This check runs before the media type is looked at, so a file whose absolute
                    // path is a key in the downloaded-status preferences is left out whatever its
                    // type.
                    SpUtil.getIsContainKey(SpConstants.SP_NAME_DOWNLOADED_STATUS, file.absolutePath) -> {
                        downloadedFileNum++;
                    }
                    // Anything not reported as video falls to the image branch below, so every
                    // non-video file is treated as an image.
                    SystemUtil.getMediaType(file.absolutePath, Constants.ITEM_TYPE_IMAGE) == Constants.ITEM_TYPE_VIDEO -> {
                        if (type == Constants.MEDIA_TYPE_VIDEO || type == Constants.MEDIA_TYPE_ALL) {
                            val statusInfoItem = StatusInfo();
                            statusInfoItem.path = file.absolutePath;
                            statusInfoItem.itemId = BR.item;
                            statusInfoItem.viewType = R.layout.layout_status_item;
                            statusList.add(statusInfoItem)
                        } else {
                            // A video that was not requested is still counted here, so the total
                            // stays complete.
                            otherFileNum++;
                        }
                    }
                    else -> {
                        if (type == Constants.MEDIA_TYPE_IMAGE || type == Constants.MEDIA_TYPE_ALL) {
                            // only the bounds are decoded, to get the size
                            val bitmapOption = BitmapFactory.Options()
                            bitmapOption.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(file.absolutePath, bitmapOption)

                            val statusInfoItem = StatusInfo();
                            statusInfoItem.height = bitmapOption.outHeight;
                            statusInfoItem.width = bitmapOption.outWidth;
                            statusInfoItem.path = file.absolutePath;
                            statusInfoItem.itemId = BR.item;
                            statusInfoItem.viewType = R.layout.layout_status_item;
                            statusList.add(statusInfoItem);
                        } else {
                            otherFileNum++;
                        }
                    }
                }

                // emit once every child file has been counted
                if (downloadedFileNum + otherFileNum + statusList.size == totalSize) {
                    if (statusList.size > 1) {
                        // Descending last-modified time puts the newest file first; a single item
                        // needs no sort.
                        statusList.sortByDescending {
                            File(it.path).lastModified();
                        }
                    }
                    // Example: for three files, one .nomedia, one downloaded and one image, the
                    // sum is 1 + 1 + 1 = 3 only on the third pass, so onNext and onComplete run
                    // just once.
                    it.onNext(statusList)
                    it.onComplete()
                }
            }
            LogUtil.d("getStatusByPath end, data:${statusList.size} ${downloadedFileNum} ${otherFileNum}")
        }.subscribeOn(Schedulers.io())
        // The scan starts when the Observable is subscribed and runs on Schedulers.io;
        // ObserverLiveData wraps it so callers receive LiveData.
        return ObserverLiveData(observable);
    }


}
