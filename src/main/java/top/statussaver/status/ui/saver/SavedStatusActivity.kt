/*
 * Shows saved statuses by hosting a local-status fragment obtained through the router. The
 * fragment is given the saved directory as its path and the saved tag so it lists only saved
 * files.
 */
package top.statussaver.status.ui.saver

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import top.statussaver.common.base.AppBaseActivity
import top.statussaver.status.R
import top.statussaver.status.util.StatusConstants

@Route(path = "/status/saved")
class SavedStatusActivity : AppBaseActivity() {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_saved_status
    }

    override fun setUpView() {

        // The cast throws ClassCastException if this route resolves to anything other than a
        // LocalStatusFragment.
        val localStatusFragment = ARouter.getInstance().build("/status/fragment/local")
            .withString(StatusConstants.EXTRA_PATH, StatusConstants.SAVED_PATH)
            .withInt(StatusConstants.EXTRA_STATUS_TAG, StatusConstants.STATUS_TAG_SAVED)
            .navigation() as LocalStatusFragment
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, localStatusFragment)
            .commit()
    }
}
