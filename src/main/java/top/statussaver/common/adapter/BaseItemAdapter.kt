/*
 * Shows a mutable list of IRecyclerBinding items in a RecyclerView, each item giving its layout
 * through getItemViewType and its binding variable through getVariableId. onCreateViewHolder
 * inflates the layout id passed as the view type and hands the new binding to the optional
 * listener; onBindViewHolder then sets the item on that binding. setItemData and addItemData
 * change the list and notify RecyclerView.
 */
package top.statussaver.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import top.statussaver.common.utils.LogUtil

class BaseItemAdapter : RecyclerView.Adapter<BaseItemAdapter.BaseBindViewHolder>() {

    private var bindingItemListener: BindingItemListener? = null
    private val data = ArrayList<IRecyclerBinding>()

    fun setItemData(newData: List<IRecyclerBinding>) {
        // An empty list is ignored, so this cannot clear the adapter.
        if (newData.isNotEmpty()) {
            data.clear()
            data.addAll(newData)
            notifyDataSetChanged()
        }
    }

    fun setViewBindingListener(listener: BindingItemListener?) {
        this.bindingItemListener = listener
    }

    /**
     * 增加一条数据 如果同时增加很多条数据，貌似由于数据操作增加会引起notifyDataSetChanged方法倒致recyclerView刷新
     * 每add一次就会刷新一次，视图会闪乱，专门为这个提供了一个refreshAll.请在最后push的时候传true
     * @param newData
     * @param position
     * @param refreshAll
     */
    fun addItemData(newData: IRecyclerBinding, position: Int = 0, refreshAll: Boolean = false) {
        // position defaults to 0, so a single add goes to the top; it must be within 0..size or
        // ArrayList throws.
        data.add(position, newData)
        if (refreshAll) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(position, 1)
        }
    }

    fun addItemData(newData: List<IRecyclerBinding>) {
        LogUtil.d("addItemData ${newData.size}")
        if (newData.isNotEmpty()) {
            // New items go at the end: with 3 items and 2 added, the insert is reported at
            // position 3 with a count of 2.
            val currentListSize = data.size
            val changeListSize = newData.size
            data.addAll(newData)
            notifyItemRangeInserted(currentListSize, changeListSize)
        }
    }

    fun removeAt(index: Int) {
        if (index < data.size) {
            data.removeAt(index)
        }
    }

    fun getItemAt(position: Int): IRecyclerBinding? {
        // Out-of-range positions yield null rather than throwing.
        if (position in 0 until data.size) {
            return data[position]
        }
        return null
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        if (position in 0 until data.size) {
            // The item's view type is a layout resource id, which onCreateViewHolder inflates as
            // such.
            return data[position].getItemViewType()
        }
        return 0
    }

    override fun onBindViewHolder(holder: BaseBindViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseBindViewHolder {
        val itemBinding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(
                parent.context
            ), viewType, parent, false
        )
        val holder = BaseBindViewHolder(itemBinding)
        // The listener runs once per created holder, not on each bind.
        bindingItemListener?.also {
            holder.bindItemListener(it)
        }
        return holder
    }

    class BaseBindViewHolder(val viewBinding: ViewDataBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

        fun bindData(data: IRecyclerBinding) {
            viewBinding.setVariable(data.getVariableId(), data)
            // The root view's tag holds the holder, so code that has only the view can reach it.
            viewBinding.root.tag = this
        }

        fun bindItemListener(listener: BindingItemListener?) {
            listener?.also {
                it.onItemBind(viewBinding, layoutPosition)
            }
        }
    }
}
