package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Small replacement for the PhotoView library's view (com.github.chrisbanes:PhotoView is not served): the
 * image view the media viewer's page layout holds. It shows its image as an ImageView does; this app calls
 * no member of its own.
 */
public class PhotoView extends AppCompatImageView {

  /**
   * There is no pinch-zoom or pan here, unlike the library's view.
   */
  public PhotoView(Context context) {
    super(context);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PhotoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
