/*
 * Click listener that opens the saved-statuses screen by routing to /status/saved through ARouter.
 */
package top.statussaver.status.ui.saver

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter

object SavedNavigationListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ARouter.getInstance().build("/status/saved").navigation()
    }

}
