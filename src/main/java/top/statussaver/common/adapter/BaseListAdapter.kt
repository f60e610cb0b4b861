/*
 * Uses the same binding scheme as BaseItemAdapter, but ListAdapter owns the list: items come in
 * through submitList, are diffed off the main thread with the given DiffUtil.ItemCallback via
 * AsyncDifferConfig, and are read back with getItem.
 */
package top.statussaver.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import top.statussaver.common.adapter.BaseItemAdapter.BaseBindViewHolder

@Suppress("UNCHECKED_CAST")
open class BaseListAdapter<T : IRecyclerBinding>(
    diffCallBack: DiffUtil.ItemCallback<T>,
    private val bindingCallback: ((ViewDataBinding, Position: Int) -> Unit)?
) : ListAdapter<T, BaseBindViewHolder>(
    AsyncDifferConfig.Builder(diffCallBack).build()
) {

    override fun getItemViewType(position: Int): Int {
        // getItem reads the differ's current list, so the position must be in range; the returned
        // view type is the layout id to inflate.
        return getItem(position).getItemViewType()
    }

    override fun onBindViewHolder(holder: BaseBindViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseBindViewHolder {
        val itemBinding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(
                parent.context
            ), viewType, parent, false
        )
        val holder = BaseBindViewHolder(itemBinding)
        // The callback runs once per created holder, with no call on each bind.
        bindingCallback?.invoke(itemBinding, holder.layoutPosition)
        return holder
    }
}
