/*
 * Initializes the app once, in the main process only: route classes are registered by name,
 * ARouter is started, then SystemUtil and SpUtil are set up and LogUtil debug output is turned
 * off.
 */
package top.statussaver.common

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import top.statussaver.base.App
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SpUtil
import top.statussaver.common.utils.SystemUtil

open class BaseApplication : App() {

    /**
     * Matches this process id against ActivityManager's running processes, giving null for a null
     * context or when nothing matches.
     */
    override fun getProcessName(context: Context?): String? {
        if (null == context) {
            return null
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfo = am.runningAppProcesses
        for (info in processInfo) {
            if (info.pid == android.os.Process.myPid()) {
                return info.processName
            }
        }
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.d("BaseApplication ${getProcessName(this)} ${packageName}")
        // Other processes of the app, or a null process name, skip all setup below.
        if (TextUtils.equals(getProcessName(this), packageName)) {
            registerRoutes("ARouter\$\$Root\$\$arouterapi", "ARouter\$\$Providers\$\$arouterapi", "ARouter\$\$Root\$\$status")
            try {
                // On failure the trace is printed and init is retried with debug mode on; a second
                // failure is not caught and propagates out of onCreate.
                ARouter.init(this)
            } catch (e: Exception) {
                e.printStackTrace()
                ARouter.openDebug()
                ARouter.init(this)
            }
            SystemUtil.init(this)
            SpUtil.init(this)
            LogUtil.DEBUG=false
        }
    }

    /**
     * What the arouter-register Gradle plugin writes into LogisticsCenter.loadRouterMap(): the route
     * classes are registered by name, so ARouter does not need to scan the dex files for them.
     */
    private fun registerRoutes(vararg names: String) {
        // The method is looked up by reflection and invoked with a null receiver, so register is
        // static; it runs once per name.
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        names.forEach { register.invoke(null, "com.alibaba.android.arouter.routes.$it") }
    }
}
