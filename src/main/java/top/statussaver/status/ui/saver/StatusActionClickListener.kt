/*
 * Handles a grid row's first action button. On a STATUS_TAG_LOCAL screen it saves the row at once.
 * Otherwise it asks for confirmation and then deletes the file. The position comes from the
 * ViewHolder in the binding root's tag and is read when the click or confirmation happens, so it
 * matches the fragment's list at that moment.
 */
package top.statussaver.status.ui.saver

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import top.statussaver.status.databinding.LayoutStatusItemBinding
import top.statussaver.status.util.StatusConstants

class StatusActionClickListener(
    val fragment: LocalStatusFragment,
    val binding: ViewDataBinding
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (fragment.tag == StatusConstants.STATUS_TAG_LOCAL) {
            fragment.saveStatusToLocal(((binding as LayoutStatusItemBinding).root.tag as RecyclerView.ViewHolder)
                .layoutPosition)
        } else {
            AlertDialog.Builder(fragment.activity)
                .setMessage("Are you sure to delete this?")
                .setPositiveButton("I'm sure", DeleteConfirmListener())
                .setNegativeButton("No", CancelClickListener)
                .show()
        }
    }

    inner class DeleteConfirmListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            // Reading the position only after confirmation accounts for rows added or removed
            // while the dialog was open.
            fragment.deleteStatus(((binding as LayoutStatusItemBinding).root.tag as RecyclerView.ViewHolder)
                .layoutPosition)
        }
    }

    /**
     * A single shared object, since cancelling only dismisses the dialog.
     */
    object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
