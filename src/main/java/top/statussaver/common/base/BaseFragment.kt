/*
 * Provides an open fragment base whose onCreate observes view-model load states and routes them to
 * overridable showLoading, showEmpty and showError hooks. It also optionally registers with
 * EventBus until onDestroy. viewModels takes priority: getViewModel is observed only when the list
 * is null or empty. sendEvent hands messages to MessageUtil.
 */
package top.statussaver.common.base

import android.os.Bundle
import android.os.Message
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.MessageUtil
import top.statussaver.common.viewmodel.BaseViewModel
import top.statussaver.common.viewmodel.Resource

/**
 * Fragment 基类
 */

open class BaseFragment : Fragment() {

    open fun getViewModel(): BaseViewModel? = null


    open val viewModels: List<BaseViewModel>?
        get() = null

    open fun isBindEventBus(): Boolean = false

    /**
     * Gives a registered fragment a main-thread subscriber method, which EventBus needs at
     * register time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventArrived(message: Message){

    }

    /**
     * A non-empty list gives each of its models one observer, and getViewModel is never called.
     */
    private fun initViewModelEvent() {
        val viewModels = viewModels
        if (viewModels != null && viewModels.isNotEmpty()) {
            for (model in viewModels) {
                observerAction(model)
            }
        } else {
            val viewModel = getViewModel()
            if (viewModel != null) {
                observerAction(viewModel)
            }
        }

    }

    private fun observerAction(viewModel: BaseViewModel) {
        // Observes with the fragment itself as lifecycle owner rather than its view lifecycle; any
        // state other than the three below is ignored.
        viewModel.getResource().observe(this,
            Observer<Resource<Any>> { resource ->
                when (resource.state) {
                    Resource.LoadState.STATE_LOADING -> {
                        showLoading()
                    }
                    Resource.LoadState.STATE_LOAD_EMPTY -> {
                        showEmpty()
                    }
                    Resource.LoadState.STATE_LOAD_ERROR -> {
                        showError()
                    }
                    else -> {
                    }
                }
            })
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModelEvent()
        // isBindEventBus is read again in onDestroy, so registration is undone only if it returns
        // true both times.
        if (isBindEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isBindEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun sendEvent(msg: Message) {
        MessageUtil.postMessage(msg)
    }

    /**
     * The default only logs; subclasses override it to show UI.
     */
    open fun showLoading() {
        LogUtil.d(" showLoading ")
    }

    open fun showEmpty() {

    }

    open fun showError() {

    }

}
