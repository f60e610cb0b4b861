/*
 * Extends BaseFragment with a content view built from a layout id, or from initViewWithDataBind
 * when the id is 0. It reports visibility from setUserVisibleHint to onFragmentVisibleChange. A
 * visible hint that arrives before the view exists is kept in isFragmentVisible and reported from
 * onCreateView once the view is built.
 */
package top.statussaver.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Fragment 基类
 */

abstract class BaseContentFragment : BaseFragment() {

    /**
     * 布局资源文件
     */
    @LayoutRes
    abstract fun getLayoutResourceId(): Int

    private var rootLayout: ViewGroup? = null

    /**
     * Only setFirst sets this true; onCreateView and onDestroy reset it to false.
     */
    private var isFirst = false

    fun isFirst() = isFirst

    fun setFirst(first: Boolean) {
        isFirst = first
    }
    private var isFragmentVisible = false

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (getLayoutResourceId() != 0) {
            // Inflated without attaching, as Fragment.onCreateView expects; the cast needs a
            // layout whose root is a ViewGroup.
            rootLayout = inflater.inflate(getLayoutResourceId(), container, false) as ViewGroup
            initView(rootLayout!!)
            initView()
        } else {
            // With id 0 the default implementation returns null, which gives the fragment no view.
            rootLayout = initViewWithDataBind(inflater)
            initView()
        }
        isFirst = false
        if (isFragmentVisible) {
            onFragmentVisibleChange(true)
        }
        return rootLayout
    }

    open fun initViewWithDataBind(inflater: LayoutInflater): ViewGroup? {
        return null
    }

    fun initView(rootLayout: ViewGroup) {

    }

    abstract fun initView()

    override fun onDestroy() {
        super.onDestroy()
        isFirst = false
    }

    /**
     * Example: a visible hint before onCreateView only sets the flag and returns, and onCreateView
     * then reports visible. A hidden hint while the flag is false reports nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isFragmentVisible = true
        }
        if (rootLayout == null) {
            return
        }

        // A visible hint reports visible; a hidden one reports hidden once after being visible.
        if (isVisibleToUser) {
            onFragmentVisibleChange(true)
            return
        }
        if (isFragmentVisible) {
            onFragmentVisibleChange(false)
            isFragmentVisible = false
        }
    }

    abstract fun onFragmentVisibleChange(isVisible: Boolean)

}
