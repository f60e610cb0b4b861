package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Plain stand-in for the JieCao video player view (fm.jiecao.jcvideoplayer_lib; the served 5.5.4 lacks the
 * members this app calls), with only those members. No video is decoded here: the view keeps the url it is
 * set up with, its state, its start button and its listener. The start button moves the state between
 * playing (3) and paused (5), a tap on the video area goes to the listener, and releaseAllVideos() puts the
 * player that was started back to its normal state (0).
 */
public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener {

  private static final int STATE_NORMAL = 0;
  static final int STATE_PLAYING = 3;
  private static final int STATE_PAUSE = 5;

  /** The player that was started last; releaseAllVideos() stops it. */
  private static JCVideoPlayer activePlayer;

  public int currentState = STATE_NORMAL;
  public final ViewGroup textureViewContainer;
  public final ImageView startButton;

  private String url = "";
  private VideoListener videoListener;

  public JCVideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    textureViewContainer = new FrameLayout(context);
    addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    startButton = new ImageView(context);
    startButton.setImageResource(android.R.drawable.ic_media_play);
    addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    startButton.setOnClickListener(this);
    textureViewContainer.setOnClickListener(this);
  }

  public void setUp(String url, boolean looping, int screen) {
    this.url = url;
    setState(STATE_NORMAL);
  }

  public void setVideoListener(VideoListener listener) {
    videoListener = listener;
  }

  public void pauseVideo() {
    if (currentState == STATE_PLAYING) {
      setState(STATE_PAUSE);
    }
  }

  /**
   * This only resets the last started player's state here, while the library also releases its
   * media player.
   */
  public static void releaseAllVideos() {
    if (activePlayer != null) {
      activePlayer.setState(STATE_NORMAL);
      activePlayer = null;
    }
  }

  @Override
  public void onClick(View v) {
    if (v == startButton) {
      if (currentState == STATE_PLAYING) {
        pauseVideo();
      } else if (!TextUtils.isEmpty(url)) {
        if (activePlayer != this) {
          releaseAllVideos();
        }
        activePlayer = this;
        // Starting here only sets the state and the button icon, while the library's player
        // decodes and plays the url.
        setState(STATE_PLAYING);
      }
    } else if (videoListener != null) {
      videoListener.clickBlank();
    }
  }

  /** Shows the state on the start button; subclasses show the rest of their UI for it. */
  void setState(int state) {
    currentState = state;
    startButton.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
  }

  public interface VideoListener {
    void autoComplete();

    void clickBlank();
  }
}
