package top.statussaver.common.adapter

/**
 *@Desc 统一的RecyclerView的数据模型类
 */

interface IRecyclerBinding {

    /**
     * 获取Item的布局类型，ItemID
     */
    fun getItemViewType(): Int

    /**
     * 获取Item的唯一标识符
     */
    fun getUniqueId(): Int

    /**
     * 泛型数据对象的ID declare in BR.java
     */
    fun getVariableId(): Int
}
