/*
 * A seek bar that starts a drag only when touch-down lands on the thumb, and on release calls the
 * listener if progress is above 85, then snaps back to zero. attach supplies the listener and the
 * SlideView passed back to it. setThumb keeps its own thumb reference, used for the hit test and
 * for getThumb below API 16.
 */
package com.valsario.slideview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class Slider
    extends AppCompatSeekBar {

  private SlideView slideView;
  private SlideView.OnSlideListener listener;

  private Drawable thumbDrawable;

  public Slider(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  @Override public void setThumb(Drawable drawable) {
    thumbDrawable = drawable;
    super.setThumb(drawable);
  }

  void attach(SlideView.OnSlideListener listener, SlideView slideView) {
    this.listener = listener;
    this.slideView = slideView;
  }

  @Override public Drawable getThumb() {
    if (Build.VERSION.SDK_INT >= 16) return super.getThumb();

    return thumbDrawable;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // only start sliding when the touch lands on the thumb
      if (!thumbDrawable.getBounds().contains((int) event.getX(), (int) event.getY())) {
        // Returning false on down declines the whole gesture, so its later move and up events do
        // not reach this view.
        return false;
      }
      // Keeps parents from taking over the drag until release.
      getParent().requestDisallowInterceptTouchEvent(true);
      super.onTouchEvent(event);
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      if ((getProgress()) > 85) { // reaches the end
        if (listener != null) {
          listener.onSlideComplete(slideView);
        }
      }
      getParent().requestDisallowInterceptTouchEvent(false);
      // Resets whether or not the slide completed.
      setProgress(0);
    } else {
      super.onTouchEvent(event);
    }
    return true;
  }
}
