/*
 * Backs a ViewPager with IRecyclerBinding items: instantiateItem inflates each page from its
 * item's layout id, sets the item as the binding variable and adds the root view to the container.
 * That root view is the page key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package top.statussaver.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.PagerAdapter

class BasePageAdapter(private val mContext: Context) : PagerAdapter() {

    private val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    var bindingItemListener: BindingItemListener? = null

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return mDataList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            mInflater, mDataList[position].getItemViewType(), container, false
        )
        binding.root.tag = position
        bindingItemListener?.also {
            // The listener runs before setVariable, so it sees the binding before the item is set.
            it.onItemBind(binding, position)
        }
        binding.setVariable(mDataList[position].getVariableId(), mDataList[position])
        container.addView(binding.root)
        return binding.root
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes ViewPager drop and recreate every page after notifyDataSetChanged,
        // so setDataList refreshes all pages.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    private val mDataList = ArrayList<IRecyclerBinding>()

    fun setDataList(newDataList: List<IRecyclerBinding>) {
        mDataList.clear()
        mDataList.addAll(newDataList)
        notifyDataSetChanged()
    }
}
