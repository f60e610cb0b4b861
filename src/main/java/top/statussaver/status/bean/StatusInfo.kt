/*
 * Describes one status media file by its path and size, with binding fields for list display, and
 * can be written to a Parcel and read back. Two items are equal when both paths are non-empty and
 * resolve to the same absolute path, and hashCode hashes that same absolute path. The media type
 * is worked out from the path on every read.
 */
package top.statussaver.status.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.databinding.BaseObservable
import java.io.File
import top.statussaver.common.adapter.IRecyclerBinding
import top.statussaver.common.utils.Constants
import top.statussaver.common.utils.SystemUtil

open class StatusInfo() : BaseObservable(), IRecyclerBinding,
    Parcelable {
    var path: String = ""

    var itemId: Int = 0

    var viewType: Int = 0

    var tag: Int = 0
    var width: Int = 0
    var height: Int = 0

    // Stored by setMediaType; the getter always derives the type from the path.
    private var mediaTypeField = 0


    /**
     * Reads the fields in the order writeToParcel writes them: itemId, viewType, tag, path, width,
     * height. Changing the order on one side alone would misread every field after it.
     */
    constructor(parcel: Parcel) : this() {
        itemId = parcel.readInt()
        viewType = parcel.readInt()
        tag = parcel.readInt()
        // Throws on a null string, but writeToParcel always writes the non-null path at this
        // position.
        path = parcel.readString()!!
        width = parcel.readInt()
        height = parcel.readInt()
    }

    override fun equals(o: Any?): Boolean {
        // A relative path resolves against the working directory, so "a.jpg" equals its absolute
        // form.
        return if (o is StatusInfo) {
            !(TextUtils.isEmpty(path) || TextUtils.isEmpty(o.path)) && File(path).absolutePath == File(
                o.path
            ).absolutePath
        } else {
            false
        }
    }


    override fun getItemViewType(): Int {
        return viewType
    }

    override fun getVariableId(): Int {
        return itemId
    }

    override fun getUniqueId(): Int {
        return 1 + path.hashCode()
    }

    // Follows equals: the absolute path alone.
    override fun hashCode(): Int {
        return File(path).absolutePath.hashCode()
    }

    override fun toString(): String {
        return "StatusInfo(path='$path', width=$width, height=$height)"
    }

    val mediaType: Int
        get() = SystemUtil.getMediaType(path, Constants.ITEM_TYPE_IMAGE)

    fun setMediaType(mediaType: Int) {
        mediaTypeField = mediaType
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(itemId)
        parcel.writeInt(viewType)
        parcel.writeInt(tag)
        parcel.writeString(path)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable mechanism finds this object by the name CREATOR when it rebuilds items.
     */
    companion object CREATOR : Parcelable.Creator<StatusInfo> {
        override fun createFromParcel(parcel: Parcel): StatusInfo {
            return StatusInfo(parcel)
        }

        override fun newArray(size: Int): Array<StatusInfo?> {
            return arrayOfNulls(size)
        }
    }
}
