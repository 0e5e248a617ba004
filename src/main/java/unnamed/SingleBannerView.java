package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * @brief 横幅广告部件页面
 */
public class SingleBannerView extends BaseCardItem implements ItemView, ImageLoader3.ImageTarget
{
     private RelativeLayout.LayoutParams frameParams;
     private RelativeLayout bannerContainer;
     private ImageFrame imageFrame;
     private Object currentKey;
     private ImageLoader3 imageLoader;
     private boolean paused = false;
     private boolean drawableLoaded;
     private int imageWidth = 0;
     private int bottomMargin = 0;
     private int topMargin = 0;

     @Override
     public void setData(Object data)
     {
          setBannerData((PageInfo)data);
     }

     /**
      * @return the rootView of ItemView
      */
     @Override
     public View getRootView()
     {
          return bannerContainer;
     }

     /**
      * @brief pause 横幅广告
      */
     public void pauseLoading()
     {
          paused = true;
     }

     /**
      * @brief start 横幅广告
      */
     public void resumeLoading()
     {
          paused = false;
     }

     /**
      * @brief 设置横幅广告的Image
      */
     public void setBannerDrawable(Drawable image, boolean animation)
     {
          if (imageFrame != null)
          {
               imageFrame.setImage(image, animation);
          }
     }

     /**
      * @brief 重新设置横幅广告的margin
      */
     public void setMargins(int topMargin, int bottomMargin)
     {
          this.topMargin = topMargin;
          this.bottomMargin = bottomMargin;

          // The margins take effect at once because the layout is recomputed from the stored
          // values.
          updateLayout();
     }

     /**
      * @brief 重新设置横幅广告的layout
      */
     private void updateLayout()
     {
          if (bannerContainer != null)
          {
               PageInfo bd = (PageInfo)getData();
               int hPad = getActivity().getDimenPx(R.dimen.banner_multi_padding);
               AppStateManager.getInstance();
               imageWidth = AppStateManager.screenWidth - 2 * hPad;
               // The height keeps the rows-to-columns ratio over the full image width, and the
               // float cast stops a ratio below one from truncating to zero. With imageWidth 688,
               // 1 row and 4 columns give 172.
               int imageHeight = (int)((float)bd.getRows() / bd.getColumns() * imageWidth);

               RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams)imageFrame.getLayoutParams();
               // Once createContainer has run the frame already has params, so this branch keeps
               // the width and side margins set there and only replaces the height and vertical
               // margins.
               if (frameParams != null)
               {
                    frameParams.height = imageHeight;
                    frameParams.bottomMargin = bottomMargin;
                    frameParams.topMargin = topMargin;
                    imageFrame.setLayoutParams(frameParams);
               }
               else
               {
                    frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, imageHeight);
                    frameParams.bottomMargin = bottomMargin;
                    frameParams.topMargin = topMargin;
                    imageFrame.setLayoutParams(frameParams);
               }

               AbsListView.LayoutParams params = (AbsListView.LayoutParams)bannerContainer.getLayoutParams();
               // The list row is as tall as the image plus both vertical margins, so the whole
               // frame fits in it.
               int totalHeight = imageHeight + bottomMargin + topMargin;
               if (params != null)
               {
                    params.height = totalHeight;
                    bannerContainer.setLayoutParams(params);
               }
               else
               {
                    params = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, totalHeight);
                    bannerContainer.setLayoutParams(params);
               }
          }
     }

     /**
      * @brief constructor
      */
     public SingleBannerView(MarketBaseActivity context, PageInfo data, ListContext uiContext, boolean multiPackage)
     {
          super(context, data, uiContext, multiPackage);

          imageLoader = ImageLoader3.getInstance(context);
          // Runs after super so getData already holds the page the height is computed from.
          createContainer(context);
     }

     /**
      * @brief create
      */
     private void createContainer(MarketBaseActivity context)
     {
          bannerContainer = new RelativeLayout(context)
          {
               private boolean mFirstLayout = false;

               @Override
               public void requestLayout()
               {
                    // Before the first layout pass every request goes through, so the banner is
                    // measured once. After that, requests made while paused are dropped, not
                    // queued.
                    if (!mFirstLayout || !paused)
                    {
                         super.requestLayout();
                    }
               }

               @Override
               protected void onLayout(boolean changed, int l, int t, int r, int b)
               {
                    mFirstLayout = true;
                    super.onLayout(changed, l, t, r, b);
               }
          };

          int hPad = getActivity().getDimenPx(R.dimen.banner_multi_padding);
          AppStateManager.getInstance();
          int imageWidth = AppStateManager.screenWidth - 2 * hPad;

          PageInfo bd = (PageInfo)getData();
          int imageHeight = (int)((float)bd.getRows() / bd.getColumns() * imageWidth);

          // Explicit width with hPad on both sides, centered, so the frame matches the width that
          // updateLayout computes.
          frameParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
          imageFrame = new com.priravan.market.ui.widget.ImageFrame(context);
          frameParams.rightMargin = frameParams.leftMargin = hPad;
          frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
          bannerContainer.addView(imageFrame, frameParams);
     }

     /**
      * @brief 为banner的各个部件设置数据
      */
     public void setBannerData(PageInfo data)
     {
          super.setData(data);
          updateLayout();
     }

     /**
      * @brief 当banner绑定到Adapter上的时候调用
      */
     @Override
     public void bindView()
     {
          // This still uses the key from the previous binding, before currentKey moves to this
          // item's key. On the first bind that key is null.
          imageLoader.requestImageWithKey(currentKey, getSecondaryKey(), this);

          // Clears the old picture and the cache-hit flag so neither carries over from the item
          // this view showed before.
          setBannerDrawable(null, false);
          drawableLoaded = false;
          currentKey = getPrimaryKey();
          imageLoader.displayImageWithFallback(currentKey, getSecondaryKey(), this);
     }

     /**
      * @brief 获取imageKey
      */
     private Object getPrimaryKey()
     {
          return getData() == null ? null : ((PageInfo)getData()).getFooter();
     }

     /**
      * @brief 获取imageKey
      */
     private Object getSecondaryKey()
     {
          return getData() == null ? null : ((PageInfo)getData()).getHeader();
     }

     /**
      * @brief 当banner解除绑定到Listview的时候调用
      */
     @Override
     public void unbindView()
     {
          imageLoader.requestImageWithKey(currentKey, getSecondaryKey(), this);
     }

     @Override
     public Drawable getErrorDrawable(Object key)
     {
          // The key's hash code names the stored image. The key must be a non-null String, since
          // it is cast below.
          String str = String.valueOf(key.hashCode());
          Drawable drawable = ImageLoader3.loadDrawableWithSize(getActivity(), str, false,
                                                                     ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
          return drawable == null ? ImageLoader3.fetchDrawableCached(getActivity(), str,
                                                                           (String)key, false,
                                                                           ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD) : drawable;
     }

     @Override
     public boolean needsLoad(Object key)
     {
          // Results for a key from an earlier binding are refused; only the current key or this
          // item's secondary key pass. A null key throws.
          return key.equals(currentKey) || key.equals(getSecondaryKey());
     }

     @Override
     public void setDrawable(Object key, Drawable d)
     {
          // Only the primary-key image is shown. A result for the secondary key passes needsLoad
          // but is not displayed here.
          if (key.equals(getPrimaryKey()))
          {
               DrawableCache.putSmallDrawable(key, d);
               DrawableCache.retainSmallDrawable(d);

               // drawableLoaded means getDefaultDrawable already found this image in the cache, so
               // it is set without animation and the flag is reset. A fresh load animates and,
               // when the row is visible, calls loadData.
               if (drawableLoaded)
               {
                    setBannerDrawable(d, false);
                    drawableLoaded = false;
               }
               else
               {
                    setBannerDrawable(d, true);

                    if (isInVisibleList())
                    {
                         loadData();
                    }
               }
          }
     }

     @Override
     protected boolean isCompact()
     {
          // 在缓存中(此打开会很快)
          return DrawableCache.getSmallDrawable(getPrimaryKey()) != null
                 || DrawableCache.getSmallDrawable(getSecondaryKey()) != null;
     }

     @Override
     public Drawable getDefaultDrawable(Object key)
     {
          Drawable drawable = DrawableCache.getSmallDrawable(key);
          // Marks a cache hit so the following setDrawable skips the animation.
          if (drawable != null && !drawableLoaded)
          {
               drawableLoaded = true;
          }
          return drawable;
     }
}
