/*
 * Wraps a dialog layout holding a title, a progress bar and a cancel button. The setters write
 * straight to those views, which init finds right after setContentView.
 */
package top.statussaver.common.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import top.statussaver.common.R

/**
 * Dialog with a title, a horizontal progress bar and an optional cancel button. Cancel tells the
 * listener, then dismisses.
 */
class CustomProgress(context: Context) : Dialog(context) {

    interface ProgressListener {
        fun onCancelProgress()
    }

    private val titleView: TextView
    private val progressBar: ProgressBar
    private val cancelView: TextView
    private var progressListener: ProgressListener? = null

    init {
        // The content view must be set first, or findViewById would find nothing.
        setContentView(R.layout.custom_progress)
        titleView = findViewById(R.id.progress_title)
        progressBar = findViewById(R.id.progress_bar)
        cancelView = findViewById(R.id.progress_cancel)
        cancelView.setOnClickListener {
            // With no listener set, cancel only dismisses.
            progressListener?.onCancelProgress()
            dismiss()
        }
    }

    fun setShowCancel(show: Boolean) {
        // GONE also frees the button's space in the layout.
        cancelView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setProgressTitle(title: String) {
        titleView.text = title
    }

    fun setProgress(progress: Int) {
        // ProgressBar clamps the value to its current max, so call setMax first when the new max
        // is above the old one.
        progressBar.progress = progress
    }

    fun setMax(max: Int) {
        progressBar.max = max
    }

    fun setProgressListener(listener: ProgressListener) {
        progressListener = listener
    }
}
