/*
 * Computes per-item offsets from spacing props chosen by view type, splitting horizontal gaps
 * across grid columns and adding vertical gaps by row.
 */
package top.statussaver.common.widget

import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing around list items, looked up by the item's view type; a view type without an entry
 * falls back to the entry keyed 0.
 */
class CommonItemDecoration(private val propsArray: SparseArray<ItemDecorationProps>) :
    RecyclerView.ItemDecoration() {

    /**
     * The horizontal and vertical gaps between items, and whether the outer edges get them too.
     */
    class ItemDecorationProps(
        val horizontalSpace: Int,
        val verticalSpace: Int,
        val hasHorizontalEdge: Boolean,
        val hasVerticalEdge: Boolean
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        /**
         * Without an adapter position, the offsets stay as they were passed in.
         */
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        /**
         * With neither the type's entry nor a 0 entry, the item gets no offsets; a missing adapter
         * counts as type 0.
         */
        val props = propsArray.get(parent.adapter?.getItemViewType(position) ?: 0, propsArray.get(0)) ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        /**
         * Any layout other than GridLayoutManager counts as one column, and position % spanCount
         * counts each item as one cell.
         */
        val column = position % spanCount
        // Each item takes its share of the gaps so that every column ends up the same width.
        if (props.hasHorizontalEdge) {
            // With edges, spacing 30 and 3 columns, left/right come out as 30/10, 20/20 and 10/30:
            // outer edges of 30, inner gaps of 10+20 = 30, and each item loses 40.
            outRect.left = props.horizontalSpace - column * props.horizontalSpace / spanCount
            outRect.right = (column + 1) * props.horizontalSpace / spanCount
        } else {
            outRect.left = column * props.horizontalSpace / spanCount
            outRect.right = props.horizontalSpace - (column + 1) * props.horizontalSpace / spanCount
        }
        if (props.hasVerticalEdge) {
            // Only the first row (positions below spanCount) gets the top edge, and every item
            // gets a bottom gap, so rows are spaced once and both outer edges are covered.
            if (position < spanCount) {
                outRect.top = props.verticalSpace
            }
            outRect.bottom = props.verticalSpace
        } else if (position >= spanCount) {
            outRect.top = props.verticalSpace
        }
    }
}
