/*
 * Trampoline activity that forwards every extra it received to the ARouter route named by its
 * "path" extra, defaulting to "/status/main", and then finishes at once.
 */
package top.statussaver.app

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import top.statussaver.common.base.AppBaseActivity

open class TransferActivity : AppBaseActivity() {
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_splash
    }

    override fun setUpView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var path = intent.getStringExtra("path")
        if (path == null) {
            path = "/status/main"
        }
        // The whole extras bundle is copied, including the "path" entry itself.
        ARouter.getInstance().build(path)
                .with(
                        intent.extras
                )
                .navigation()
        finish()
    }
}
