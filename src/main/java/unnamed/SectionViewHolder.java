/*
 * Section header row in a RecyclerView. bind sets the title text, then chooses the name bubble and
 * whether the "more" label shows from the section id. The other setters let callers adjust
 * colours, margins, the divider and the backgrounds. Each setter checks its view for null, so a
 * layout without that view is passed over.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class SectionViewHolder
    extends RecyclerView.ViewHolder {
  private MarketBaseActivity activity;

  private TextView nameView;
  private TextView moreView;
  private View dividerView;
  private View containerView;

  public SectionViewHolder(View itemView, MarketBaseActivity activity) {
    super(itemView);
    this.activity=activity;
    containerView = itemView.findViewById(R.id.section_container);
    nameView = (TextView) itemView.findViewById(R.id.txt_section_name);
    moreView = (TextView) itemView.findViewById(R.id.more_lable);
    dividerView = itemView.findViewById(R.id.iv_divider);

  }
  public void bind(SectionHeader2 header) {
    nameView.setText(header.getTitle());
    // Ids 1, 2 and 3 get purple, orange and red bubbles and show "more". Id 4, id 5 (green) and
    // any other id hide it, and all except 5 use blue.
    if(header.getSectionId() == 4){

      setNameBackground(activity.getResDrawable(R.drawable.bubble_blue_normal));
      setMoreVisible(false);

    }else if(header.getSectionId() == 5){

      setNameBackground(activity.getResDrawable(R.drawable.bubble_green));
      setMoreVisible(false);

    }else if(header.getSectionId() == 1){

      setNameBackground(activity.getResDrawable(R.drawable.bubble_purple));
      setMoreVisible(true);

    }else if(header.getSectionId() == 2){
      setNameBackground(activity.getResDrawable(R.drawable.bubble_orange));
      setMoreVisible(true);

    }else if(header.getSectionId() == 3){
      setNameBackground(activity.getResDrawable(R.drawable.bubble_red_normal));
      setMoreVisible(true);

    }else{
      setNameBackground(activity.getResDrawable(R.drawable.bubble_blue_normal));
      setMoreVisible(false);

    }

  }


  public void setDividerVisible(boolean visible) {
    if (dividerView != null) {
      // INVISIBLE keeps the divider's space, so hiding it doesn't shift the row.
      dividerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public void setMoreVisible(boolean visible) {
    if (moreView != null) {
      moreView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public void setNameBackground(Drawable background) {
    if (nameView != null) {
      nameView.setBackgroundDrawable(background);
    }
  }

  public void setNameMargins(int top, int bottom) {
    if (nameView != null) {
      // The cast requires the name view's parent to be a RelativeLayout. The margins are written
      // in place without setLayoutParams, so they apply at the next layout pass.
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
      if (lp != null) {
        lp.topMargin = top;
        lp.bottomMargin = bottom;
      }
    }
  }

  public void setNameColor(int nameColor) {
    if (nameView != null) {
      nameView.setTextColor(nameColor);
    }
  }

  public void setNameVisibility(int visibility) {
    if (nameView != null) {
      nameView.setVisibility(visibility);
    }
  }
  public int getNameVisibility(){
    // Reports INVISIBLE when the layout has no name view.
    return nameView != null?nameView.getVisibility():View.INVISIBLE;
  }

  public void setMoreColor(ColorStateList color) {
    if (moreView != null) {
      moreView.setTextColor(color);
    }
  }

  public void setContainerBackground(Drawable background) {
    if (containerView != null) {
      containerView.setBackgroundDrawable(background);
    }
  }

  public void setContainerColor(int color) {
    if (containerView != null) {
      containerView.setBackgroundColor(color);
    }
  }


}
