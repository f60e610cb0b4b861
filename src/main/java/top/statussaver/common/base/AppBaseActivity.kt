/*
 * Provides an abstract activity base whose onCreate routes view-model load states to showLoading,
 * showEmpty and showError, optionally registers with EventBus, sets the layout and then calls
 * setUpView and setUpData. It also controls the system bars. changeStatusBar stores a resolved
 * colour in mStatusBarColor and a system UI option in mWindowOption. translucentSystemBar then
 * reads both back through the getters to set decor-view flags and the status bar colour.
 * displayToNotch builds on that path for full-screen display and adds cutout handling that depends
 * on the device brand.
 */
package top.statussaver.common.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.statussaver.base.base.BaseActivity
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.viewmodel.BaseViewModel
import top.statussaver.common.viewmodel.Resource
import java.lang.reflect.InvocationTargetException
import java.util.Locale

/**
 * Activity基类
 */

abstract class AppBaseActivity : BaseActivity() {

    /**
     * Single view model whose load states are observed; it is consulted only when viewModels is
     * null or empty.
     */
    open val viewModel: BaseViewModel?
        get() = null


    /**
     * When non-empty, every model in this list is observed and viewModel is ignored.
     */
    open val viewModels: List<BaseViewModel>?
        get() = null

    /**
     * Read in onCreate to register and again in onDestroy to unregister, so the two pair up only
     * when it returns the same value both times.
     */
    open val isBindEventBus: Boolean
        get() = false

    /**
     * Called in onCreate after setContentView, so views from the layout can already be looked up
     * here.
     */
    abstract fun setUpView()

    open fun setUpData() {
    }

    open fun showLoading() {

    }

    open fun showEmpty() {

    }

    open fun showError() {

    }

    /**
     * 布局资源文件
     */
    @LayoutRes
    abstract fun getLayoutResourceId(): Int

    /**
     * 状态栏颜色
     */
    private var statusBarName: String = "statusbar_bg"
    private var navigationBarName: String = "navigationbar_bg"

    /**
     * Null until changeStatusBar runs; setSystemBarColor then falls back to 0, which is a fully
     * transparent ARGB colour.
     */
    var mStatusBarColor: Int? = null
    /**
     * Negative means no custom option, so translucentSystemBar applies its default layout flags;
     * changeStatusBar overwrites this value.
     */
    var mWindowOption = -1

    fun getStatusBarColor(): Int? {
        return mStatusBarColor
    }

    fun getWindowOption(): Int {
        return mWindowOption
    }

    /**
     * Dark status bar icons with content laid out behind both bars; displayToNotch adds the
     * fullscreen flag on top of this.
     */
    private var statusBarLightOption: Int = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

    companion object{
        /**
         * Runs once when the class is initialised and enables vector drawables from resources for
         * every subclass.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

    }

    /**
     * Main-thread subscriber, which also gives a registered subclass the subscriber method that
     * EventBus requires at register time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventArrived(message: Message){

    }

    /**
     * Observes either the list or the single model, never both: a list with two models yields two
     * observers, while an empty list falls through to viewModel.
     */
    private fun initViewModelEvent() {
        val viewModels = viewModels
        if (viewModels != null && viewModels.isNotEmpty()) {
            for (model in viewModels) {
                observerAction(model)
            }
        } else {
            val viewModel = viewModel
            if (viewModel != null) {
                observerAction(viewModel)
            }
        }

    }

    /**
     * Registers with this activity as lifecycle owner; any state other than loading, empty or
     * error falls to the empty else branch.
     */
    private fun observerAction(viewModel: BaseViewModel) {
        viewModel.getResource().observe(this,
            Observer<Resource<Any>> { resource ->
                when (resource.state) {
                    Resource.LoadState.STATE_LOADING -> {
                        this@AppBaseActivity.showLoading()
                    }
                    Resource.LoadState.STATE_LOAD_EMPTY -> {
                        this@AppBaseActivity.showEmpty()
                    }
                    Resource.LoadState.STATE_LOAD_ERROR -> {
                        showError()
                    }
                    else -> {
                    }
                }
            })
    }

    // 通过华为厂商API让窗口内容延伸到刘海区域
    private fun setFullScreenWindowLayoutInDisplayCutout(window: Window?) {
        if (window == null) {
            return
        }
        val layoutParams = window.attributes
        try {
            // The vendor class is looked up by reflection, so on devices without it the
            // ClassNotFoundException branch only logs.
            val layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val con = layoutParamsExCls.getConstructor(ViewGroup.LayoutParams::class.java)
            // Wraps the window's current layout params in the vendor helper, then calls its
            // addHwFlags with a fixed flag value.
            val layoutParamsExObj = con.newInstance(layoutParams)
            val method = layoutParamsExCls.getMethod("addHwFlags", Int::class.javaPrimitiveType)
            method.invoke(layoutParamsExObj, 0x00010000)
        } catch (e: ClassNotFoundException) {
            // Every failure is caught and only logged, and only when LogUtil.DEBUG is true.
            if (LogUtil.DEBUG) {
                Log.e(LogUtil.TAG, "hw add notch screen flag api error")
            }
        } catch (e: NoSuchMethodException) {
            if (LogUtil.DEBUG) {
                Log.e(LogUtil.TAG, "hw add notch screen flag api error")
            }
        } catch (e: IllegalAccessException) {
            if (LogUtil.DEBUG) {
                Log.e(LogUtil.TAG, "hw add notch screen flag api error")
            }
        } catch (e: InstantiationException) {
            if (LogUtil.DEBUG) {
                Log.e(LogUtil.TAG, "hw add notch screen flag api error")
            }
        } catch (e: InvocationTargetException) {
            if (LogUtil.DEBUG) {
                Log.e(LogUtil.TAG, "hw add notch screen flag api error")
            }
        } catch (e: Exception) {
            if (LogUtil.DEBUG) {
                Log.e(LogUtil.TAG, "other Exception")
            }
        }
    }

    /**
     * 设置状态栏颜色与系统UI选项
     * @param color 状态栏颜色资源
     * @param option 系统UI可见性选项，小于0时使用默认选项
     */
    fun changeStatusBar(color: Int, option: Int) {
        // Resolves a colour resource id to an ARGB value, so the argument must be a resource id
        // and not a colour.
        mStatusBarColor = resources.getColor(color)
        mWindowOption = option
        translucentSystemBar("statusbar_bg", "navigationbar_bg")
    }

    /**
     * android全面屏被刘海适配方案
     */
    fun displayToNotch() {
        changeStatusBar(android.R.color.black, statusBarLightOption or View.SYSTEM_UI_FLAG_FULLSCREEN)
        val window = window
        val decorView = window.decorView
        // Replaces the visibility just applied by changeStatusBar with only layout-fullscreen and
        // fullscreen, which drops the light-bar and stable flags.
        var systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = systemUiVisibility

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The brand is lowercased with the default locale before comparing: two vendor strings
        // take the reflective cutout path, and a third takes the transparent-bar path below.
        val manufacturer = Build.BRAND
        if (TextUtils.equals(manufacturer.lowercase(Locale.getDefault()), "huawei")
            || TextUtils.equals(manufacturer.lowercase(Locale.getDefault()), "honor")) {
            setFullScreenWindowLayoutInDisplayCutout(window)
        } else if (TextUtils.equals(manufacturer.lowercase(Locale.getDefault()), "oppo")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Overwrites the visibility again, keeping layout-fullscreen and stable but
                // clearing the fullscreen visibility bit; the window's FLAG_FULLSCREEN stays set.
                val decorView = window.decorView
                val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                decorView.systemUiVisibility = option
                // Needed for statusBarColor to take effect, and here that colour is made
                // transparent over the content.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                val layoutParams = window.attributes
                layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                window.attributes = layoutParams
            }

        }
    }


    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModelEvent()
        if (isBindEventBus) {
            EventBus.getDefault().register(this)
        }
        // A layout id of 0 skips setContentView and leaves the content to the subclass.
        if (getLayoutResourceId() != 0) {
            setContentView(getLayoutResourceId())
        }
        setUpView()
        setUpData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isBindEventBus) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Records the names, then passes the stored colour when statusBar is non-empty and
     * mStatusBarColor is set, and 0 otherwise. For example, after
     * changeStatusBar(android.R.color.black, …) the resolved black int is passed.
     */
    override fun setSystemBarColor(statusBar: String, navigationBar: String) {
        statusBarName = statusBar
        navigationBarName = navigationBar
        val statusBarId: Int = if (!TextUtils.isEmpty(statusBar)) {
            LogUtil.d("setSystemBarColor :" + getStatusBarColor())
            if (getStatusBarColor() != null) getStatusBarColor()!! else 0
        } else {
            0
        }
        setSystemBarColor(statusBarId, 0)
    }

    /**
     * On API 21+ it applies mWindowOption when that is 0 or more, and otherwise layout-fullscreen,
     * hide-navigation and stable; it then colours the status bar. On API 19–20 both bars become
     * translucent. For example, mWindowOption -1 gives the default flags, while 0 clears them all.
     */
    override fun translucentSystemBar(statusBar: String, navigationBar: String) {
        val version = Build.VERSION.SDK_INT
        // 5.0以上修改状态栏
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = if (getWindowOption() >= 0) getWindowOption() else option
            setSystemBarColor(statusBar, navigationBar)
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            // 4.4 - 5.0 状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Only the status bar is coloured, and only on API 21+ where Window.statusBarColor exists.
     */
    override fun setSystemBarColor(statusColor: Int, navColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = statusColor
        }
    }

}
