/*
 * Adds a full-size thumb image, hidden only in STATE_PLAYING, and keeps the ratio and option
 * fields the app sets.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Plain stand-in for the JieCao standard player view (see JCVideoPlayer): adds the thumb image, shown while
 * the video is not playing, and keeps the ratios and options the app sets.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

  public final ImageView thumbImageView;
  public int widthRatio;
  public int heightRatio;
  public boolean isFullScreenPlayMode;

  public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
    super(context, attrs);
    thumbImageView = new ImageView(context);
    // between the video area and the start button
    addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /** This stand-in shows no replay or share overlay, so there is nothing to switch. */
  public void setShowReplayShare(boolean show) {
  }

  /** The end-of-video screen without overlays: the thumb and the start button. */
  public void changeUiToCompleteClear() {
    thumbImageView.setVisibility(View.VISIBLE);
    startButton.setVisibility(View.VISIBLE);
  }

  @Override
  void setState(int state) {
    super.setState(state);
    thumbImageView.setVisibility(state == STATE_PLAYING ? View.GONE : View.VISIBLE);
  }
}
