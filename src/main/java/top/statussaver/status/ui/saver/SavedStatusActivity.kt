package top.statussaver.status.ui.saver

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import top.statussaver.common.base.AppBaseActivity
import top.statussaver.status.R

@Route(path = "/status/saved")
class SavedStatusActivity : AppBaseActivity() {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_saved_status
    }

    override fun setUpView() {

        // Shows the local fragment on the same directory ShowMediaActivity.doSave copies into, so
        // saved files are listed here.
        val localStatusFragment = ARouter.getInstance().build("/status/fragment/local")
            .withString("extra_path", "sdcard/StatusSaver/Statuses")
            .withInt("extra_status_tag", 1)
            .navigation() as LocalStatusFragment
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, localStatusFragment)
            .commit()
    }
}
