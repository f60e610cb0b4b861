/*
 * Shows the splash layout for about two seconds, then opens the main status screen through ARouter
 * and closes itself.
 */
package top.statussaver.app

import android.annotation.SuppressLint
import android.util.Log
import android.widget.FrameLayout
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import top.statussaver.common.base.AppBaseActivity
import top.statussaver.common.utils.LogUtil
import java.util.concurrent.TimeUnit

open class SplashActivity : AppBaseActivity() {
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_splash
    }

    @SuppressLint("CheckResult")
    override fun setUpView() {
        val fragmentContainer: FrameLayout = findViewById(R.id.fragment_container)
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "setUpView $fragmentContainer")
        }
        // The emitted empty string is only a trigger; the delay runs off the main thread and the
        // result is delivered back on the main thread, where the navigation happens.
        Observable.just("")
                .delay(2000,
                        TimeUnit.MILLISECONDS)
                .subscribeOn(
                        Schedulers.io())
                .observeOn(
                        AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String> {
                    override fun accept(s: String) {
                        if (LogUtil.DEBUG) {
                            Log.d(LogUtil.TAG, "start StatusMain")
                        }
                        ARouter.getInstance().build("/status/main")
                                .navigation()
                        // Finishing after navigation takes the splash off the back stack, so Back
                        // from the main screen does not return here.
                        finish()
                    }

                })
    }
}
