/*
 * ScrollView that tells a listener on every scroll change whether the viewport has reached the
 * bottom of its content, and that can stop intercepting touches so its children receive them.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import unnamed.Logger;

/**
 * 可监听是否滚动到底部的ScrollView
 */
public class ZhiYooScrollView extends ScrollView {
  private ScrollBottomListener listener;
  private boolean interceptTouchEnabled = true;

  public ZhiYooScrollView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * 设置listenr
   *
   * @param listener
   */
  public void setOnZhiYooScrollViewListener(ScrollBottomListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onScrollChanged(int left, int top, int oldl, int oldt) {
    super.onScrollChanged(left, top, oldl, oldt);
    if (listener != null) {
      int scrollViewHeight = getHeight();
      int displayHeight = top + scrollViewHeight;
      int contentHeight = computeVerticalScrollRange();
      // Reported on every scroll change, not only on transitions; bottom means top + height >=
      // scroll range, e.g. 1500 + 500 >= 2000.
      if (displayHeight >= contentHeight) {
        listener.onBottomStateChanged(true);
      } else {
        listener.onBottomStateChanged(false);
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    boolean flag = false;
    try {
      // When disabled, returns false so children keep the gesture; an exception from the
      // superclass is logged and treated as no interception.
      if (interceptTouchEnabled) {
        flag = super.onInterceptTouchEvent(e);
      }
    } catch (Exception exception) {
      Logger.logException(exception);
    }
    return flag;
  }

  public void setEnableInterceptTouchEvent(boolean flag) {
    interceptTouchEnabled = flag;
  }

  public static interface ScrollBottomListener {
    public void onBottomStateChanged(boolean flag);
  }
}
