package top.statussaver.base.activity.center;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView decoration that gives each item fixed margins. The first item can have its own left
 * margin, and when span is positive, every item whose position is a multiple of span gets leftSpan
 * as its left margin instead.
 */
public class EmptyDecoration extends RecyclerView.ItemDecoration {
  public int left = 0;
  public int top = 0;
  public int right = 0;
  public int bottom = 0;
  public int firstLeft = 0;
  public int span = 0;
  public int leftSpan = 0;

  public EmptyDecoration() {
  }

  public EmptyDecoration(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int childAdapterPosition = parent.getChildAdapterPosition(view);
    // A negative position means the view has no adapter position, so it gets no margins.
    if (childAdapterPosition < 0) {
      outRect.set(0, 0, 0, 0);
    } else if (childAdapterPosition == 0) {
      if (firstLeft > 0) {
        outRect.set(firstLeft, top, right, bottom);
      } else {
        outRect.set(left, top, right, bottom);
      }
    } else {
      outRect.set(left, top, right, bottom);
    }

    // Example with span 2: positions 0, 2 and 4 get leftSpan on the left. This also overrides
    // firstLeft for position 0.
    if (span > 0) {
      if (childAdapterPosition % span == 0) {
        outRect.left = leftSpan;
      }
    }
  }

  public void setFirstOffset(int left) {
    this.firstLeft = left;
  }

  /**
   * A span of 0, the default, turns the row-start rule off.
   */
  public void setLeftSpan(int leftSpan, int span) {
    this.span = span;
    this.leftSpan = leftSpan;
  }
}
