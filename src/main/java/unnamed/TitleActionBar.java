/*
 * Action bar with a back arrow and a single-line title on the left, search and download actions on
 * the right, and no centre view. A tap on the arrow-and-title area always calls
 * navigateBackToParent, then the registered OnNavigationListener or, if there is none, finish. Two
 * quick taps on the left area call the OnDoubleClickListener. The title methods act only once
 * createLeftView has built titleView and do nothing before that.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class TitleActionBar
  extends ActionBarLayout
{
  private boolean showDetails = true;
  private OnNavigationListener navListener;
  private OnDoubleClickListener doubleClickListener;
  private NavigationClickListener clickListener;
  private ImageView navIcon;
  private TextView titleView;
  
 
  
  public TitleActionBar(MarketBaseActivity paramMarketBaseActivity)
  {
    super(paramMarketBaseActivity);
    setupActions(paramMarketBaseActivity);
  }
  
  /**
   * Called from the constructor. It adds the search and download items and turns on the search
   * animation.
   */
  public void setupActions(MarketBaseActivity paramMarketBaseActivity)
  {
    addActionItem(-1, Integer.valueOf(R.drawable.ic_ab_search), null);
    MenuItem localMenuItem = new MenuItem(-4, -4, Integer.valueOf(R.drawable.ic_ab_download), "", 2, null);
    addActionItem(localMenuItem);
    setSupportSearchAnim(true);
  }
  
  public void setOnNavigationListener(OnNavigationListener paramOnNavigationListener)
  {
    this.navListener = paramOnNavigationListener;
  }
  
  public void setOnDoubleClickListener(OnDoubleClickListener paramOnDoubleClickListener)
  {
    this.doubleClickListener = paramOnDoubleClickListener;
  }
  public interface OnNavigationListener
  {
    public abstract void onNavigate();
  }

  public interface OnDoubleClickListener
  {
    public abstract void onDoubleClick();
  }

  
  public void setTitle(int paramInt)
  {
    Resources localResources = getResources();
    setTitle(localResources.getString(paramInt));
  }
  
  public void setTitle(CharSequence paramCharSequence)
  {
    // Null or empty text is ignored, so the previous title stays.
    if ((this.titleView != null) && (!StringUtils2.isEmpty(paramCharSequence))) {
      this.titleView.setText(paramCharSequence);
    }
  }
  
  public String getTitleString()
  {
    // Concatenation turns the CharSequence into a String. Before titleView exists, an empty string
    // is returned.
    return this.titleView != null ? "" + this.titleView.getText() : "";
  }
  
  @Override
  public void setTitleVisibility(int paramInt)
  {
    if (this.titleView != null) {
      // 8 is View.GONE. Instead of hiding the view, it clears the title text and leaves the view's
      // visibility as it was. Other values are applied directly.
      if (paramInt == 8) {
        this.titleView.setText(null);
      } else {
        this.titleView.setVisibility(paramInt);
      }
    }
  }
  
  public TextView getTitle()
  {
    return this.titleView;
  }
  
  public ImageView getIvArrow()
  {
    return this.navIcon;
  }
  
  public void setDetailsInfor(boolean paramBoolean)
  {
    this.showDetails = paramBoolean;
  }
  
  @Override
  public View createLeftView()
  {
    RelativeLayout outerLayout = new RelativeLayout(this.activity);
    RelativeLayout innerLayout = new RelativeLayout(this.activity);
    this.navIcon = new ImageView(this.activity);
    this.navIcon.setImageResource(R.drawable.ic_back);
    // The id lets the title be placed to the right of the icon (RIGHT_OF) further down.
    // CENTER_VERTICAL centres both views vertically.
    this.navIcon.setId(6);
    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
    int i = this.activity.getDimensionPixelSize(R.dimen.action_nave_icon_left_padding);
    // The arrow mirrors the pressed and focused state of innerLayout, which owns the click
    // listener.
    this.navIcon.setDuplicateParentStateEnabled(true);
    innerLayout.addView(this.navIcon, iconParams);
    // When setupLayout returns true, the navi background sits on the arrow alone, with 8dp right
    // padding. Otherwise it covers the whole inner layout, so the pressed highlight spans both
    // arrow and title.
    if (setupLayout()) {
      this.navIcon.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.actionbar_navi));
      this.navIcon.setPadding(i, 0, this.activity.dipToPx(8.0F), 0);
    }
    else
    {
      innerLayout.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.actionbar_navi));
      this.navIcon.setPadding(i, 0, 0, 0);
    }
    this.titleView = new TextView(this.activity);
    this.titleView.setGravity(Gravity.CENTER_VERTICAL);
    this.titleView.setTextColor(this.activity.getColorById(R.color.txt_action_bar));
    // The unit is pixels, because the dimension has already been converted to pixels.
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getDimensionPixelSize(R.dimen.action_title_text_size));
    this.titleView.setSingleLine(true);
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    this.titleView.setPadding(0, 0, this.activity.getDimensionPixelSize(R.dimen.action_title_right_padding), 0);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
    titleParams.addRule(RelativeLayout.RIGHT_OF, this.navIcon.getId());
    innerLayout.addView(this.titleView, titleParams);
    this.clickListener = new NavigationClickListener();
    innerLayout.setOnClickListener(this.clickListener);
    outerLayout.addView(innerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    outerLayout.setOnTouchListener(new DoubleTapListener());
    return outerLayout;
  }
  
  /**
   * Returns false here; subclasses override it to choose the arrow-only background in
   * createLeftView.
   */
  protected boolean setupLayout()
  {
    return false;
  }
  
  /**
   * Counts ACTION_DOWN events. Two downs within the system double-tap timeout fire
   * onDoubleClick. A slower pair resets the count without firing, so the next tap starts a new
   * pair.
   */
  class DoubleTapListener
    implements View.OnTouchListener
  {
    int tapCount;
    long firstTapTime;
    long secondTapTime;
    private final int doubleTapTimeout;
    
    DoubleTapListener()
    {
      this.doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }
    
    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
      if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
      {
        this.tapCount += 1;
        if (this.tapCount == 1) {
          this.firstTapTime = System.currentTimeMillis();
        } else if (this.tapCount == 2)
        {
          this.secondTapTime = System.currentTimeMillis();
          // For example, with a 300 ms timeout, downs at 1000 ms and 1250 ms fire the listener,
          // while downs 400 ms apart only reset the count.
          if ((this.secondTapTime - this.firstTapTime <= this.doubleTapTimeout) && (TitleActionBar.this.doubleClickListener != null)) {
            TitleActionBar.this.doubleClickListener.onDoubleClick();
          }
          this.tapCount = 0;
          this.firstTapTime = 0L;
          this.secondTapTime = 0L;
        }
      }
      // Returns true for every event, so each touch that reaches this listener is consumed.
      return true;
    }
  }
  
  class NavigationClickListener
    implements View.OnClickListener
  {
    NavigationClickListener() {}
    
    @Override
    public void onClick(View paramView)
    {
      // navigateBackToParent runs first in every case. A registered navListener then takes the
      // place of the default finish.
      TitleActionBar.this.activity.navigateBackToParent();
      if (TitleActionBar.this.navListener != null) {
        TitleActionBar.this.navListener.onNavigate();
      } else {
        TitleActionBar.this.activity.finish();
      }
    }
  }
  

  
  @Override
  public View createCenterView()
  {
    return null;
  }
}
