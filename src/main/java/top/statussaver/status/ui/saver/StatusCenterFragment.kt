/*
 * Web fragment that points its base WebView at a fixed events page, setting the URL in onCreate,
 * which runs before the view is created.
 */
package top.statussaver.status.ui.saver

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import top.statussaver.base.activity.h5.WebViewClientFragment

@Route(path = "/status/fragment/center")
class StatusCenterFragment : WebViewClientFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWebUrl("https://www.statuscenter.example/events")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
