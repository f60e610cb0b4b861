/*
 * Sets up the main screen as a ViewPager of two fragment pages named by route paths. The local
 * page is given the status folder path and the local tag as arguments, and the activity then
 * starts a service from another module by class name.
 */
package top.statussaver.status.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import top.statussaver.base.activity.main.BaseMainActivity
import top.statussaver.common.adapter.FragmentPageBean
import top.statussaver.common.adapter.FragmentPagerAdapter
import top.statussaver.status.R
import top.statussaver.status.util.StatusConstants

/**
 * The main screen: the local status list, then the status center page.
 */
@Route(path = "/status/main")
class MainActivity : BaseMainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_main)
        val localData = Bundle()
        localData.putString(StatusConstants.EXTRA_PATH, StatusConstants.WHATSAPP_STATUS_PATH)
        localData.putInt(StatusConstants.EXTRA_STATUS_TAG, StatusConstants.STATUS_TAG_LOCAL)
        val adapter = FragmentPagerAdapter(supportFragmentManager)
        // List order is page order: the local list is page 0 and the status center is page 1.
        adapter.setPageBean(listOf(
            FragmentPageBean("/status/fragment/local", localData, null),
            FragmentPageBean("/status/fragment/center", null, null)
        ))
        // The pager is looked up after setContentView, which the lookup needs in order to find it.
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        // the greeting notifications' service (app module), started while the app is in the foreground
        startService(Intent().setClassName(this, "top.statussaver.app.notification.NotificationHandlerService"))
    }
}
