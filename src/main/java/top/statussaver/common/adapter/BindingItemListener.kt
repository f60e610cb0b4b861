package top.statussaver.common.adapter

import androidx.databinding.ViewDataBinding

/**
 * ViewBinding data view 的绑定监听
 */
interface BindingItemListener {

    /**
     * 视图view 绑定监听
     * @param viewBinding 视图viewBinding 继承ViewDataBinding
     * @param position 视图所在的位置
     */
    fun onItemBind(viewBinding: ViewDataBinding, position: Int)
}
