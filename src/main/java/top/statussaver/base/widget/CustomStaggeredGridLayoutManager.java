/*
 * Adds no behaviour to the staggered grid; its one constructor hands span count and orientation
 * straight to the parent.
 */
package top.statussaver.base.widget;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Staggered grid for the event screens' ad cards.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
