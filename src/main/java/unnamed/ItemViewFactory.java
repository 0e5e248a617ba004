/*
 * Creates and rebinds list card views for items, choosing the card class by the item's runtime
 * type. takeUnassigned pulls the next unplaced item of a supported level out of a list.
 * createItemViewHolderWithParams then builds a card for it, sets position 0 and binds it, and
 * bindItem or bindItemWithFlag later swap new data into an existing card. isItemValid checks that
 * a card's data still has the level its type expects. Ids come from the caller's ItemIdProvider,
 * and reservation changes in subscribe cards go back through ItemSelectListener.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.AbsListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class ItemViewFactory {
	/**
	 * Supplies the id for an index, and every card built here falls back to 0 when no provider is
	 * given.
	 */
	public interface ItemIdProvider {
		public long idAt(int index);
	}
	
	/**
	 * Receives the subscribe list item after a reservation change has been copied onto it.
	 */
	public interface ItemSelectListener {
		public void onSelect(LaunchItemInfo data);
	}
	
	/**
	 * Removes the first matching item from the caller's list and returns it, or returns null for a
	 * null or empty list or no match. A match has level 1, 2, 21 to 23, 25 to 29, 31, 32 or 35,
	 * and position -1: in [level 8 at -1, level 21 at 3, level 26 at -1] only the third qualifies.
	 * Returning right after remove keeps the index loop from skipping elements.
	 */
	public static LaunchItemInfo takeUnassigned(List<LaunchItemInfo> dataList) {
		if (dataList==null || dataList.size()==0) {
			return null;
		}
		if (dataList != null && dataList.size()>0) {
			for (int i=0;i<dataList.size();i++) {
				LaunchItemInfo item = dataList.get(i);
				if ((item.getLevel()==1||item.getLevel()==2||item.getLevel()==21||item.getLevel()==25
						||item.getLevel()==22||item.getLevel()==23||item.getLevel()==27||item.getLevel()==28
						||item.getLevel()==26||item.getLevel()==29||item.getLevel()==31||item.getLevel()==32
						||item.getLevel()==35) && item.getPosition()==-1) {
					return dataList.remove(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Null params sends banner entries of levels other than 26 to the BannerTitleHolder
	 * constructor without layout params.
	 */
	public static BaseCardItem createItemViewHolder(MarketBaseActivity context,
			AbsListView listView, LaunchItemInfo album,   boolean gridMode, boolean touchActionEnabled, ListAdapterBase adapter, final ItemIdProvider idProvider, final ItemSelectListener selectListener) {
		return createItemViewHolderWithParams(context, listView, album, null,gridMode, touchActionEnabled, adapter,
				idProvider, selectListener);
	}
	
	public static BaseCardItem createItemViewHolderWithParams(MarketBaseActivity context,
			AbsListView listView,final LaunchItemInfo album ,ViewGroup.LayoutParams params, boolean gridMode, boolean touchActionEnabled,
			ListAdapterBase adapter, final ItemIdProvider idProvider, final ItemSelectListener selectListener) {
				// The instanceof tests run in order and the first match wins, and a null or
				// unmatched item falls through to null. Only the BannerTitleHolder branch uses
				// params. Several branches pass fixed flags instead of gridMode and
				// touchActionEnabled.
				if (album instanceof BannerEntry) {
					BannerEntry bannerEntry = (BannerEntry)album;
					// For level 26, style 1 gives a BannerItemView and any other style a
					// BannerTitleView, both built with false flags.
					if (bannerEntry.getLevel() == 26) {
						BannerItemView itemView;
						if (bannerEntry.getStyle() == 1) {
							itemView = new BannerItemView(context, listView, bannerEntry,
									false, false, adapter) {
								// The card classes name their id hook differently (getDefaultId,
								// getItemId, getIdForPosition, getPositionStatId), and each
								// anonymous subclass here routes it to idProvider or 0.
								@Override
								public long getDefaultId(int index) {
									return idProvider != null ? idProvider.idAt(index) : 0;
								}
							};
						} else {
							itemView = new BannerTitleView(context, listView, bannerEntry, false, false,
									adapter) {
								@Override
								public long getDefaultId(int index) {
									return idProvider != null ? idProvider.idAt(index) : 0;
								}
							};
						};
						itemView.setPosition(0);
						itemView.bindView();
						itemView.bindHeaderClick(bannerEntry);
						return itemView;
					} else {
						// Other banner entry levels get a BannerTitleHolder, built with the params
						// constructor when params is given.
						BannerTitleHolder holder = null;
						if(params==null){
							holder = new BannerTitleHolder(context, listView, bannerEntry, gridMode, touchActionEnabled,
									adapter) {
								@Override
								public long getDefaultId(int index) {
									return idProvider != null ? idProvider.idAt(index) : 0;
								}
							};
						}else{
							holder = new BannerTitleHolder(context, listView, bannerEntry,params, gridMode, touchActionEnabled,
									adapter) {
								@Override
								public long getDefaultId(int index) {
									return idProvider != null ? idProvider.idAt(index) : 0;
								}
							};
								
						}
						if (holder != null) {
							holder.setPosition(0);
							holder.bindView();
							holder.setupClick();
							return holder;
						}
					}
				}  
		else if (album instanceof BannerItem) {
			BannerItem banner = (BannerItem)album;
			BannerSingleCard bannerSingleCard = new BannerSingleCard(context, listView, banner, gridMode, touchActionEnabled,
					adapter) {
				@Override
				public long getItemId(int index) {
					return idProvider != null ? idProvider.idAt(index) : 0;
				}
			};
			if(bannerSingleCard != null){
				bannerSingleCard.setPosition(0);
				bannerSingleCard.bindView();
				bannerSingleCard.attachClickListener();
				return bannerSingleCard;
			}
			
		} else if (album instanceof SubscribeListItem) {
			SubscribeListItem subItem = (SubscribeListItem)album;
			SubscribeBannerItemView subItemView = new SubscribeBannerItemView(context, listView, adapter, subItem, gridMode, touchActionEnabled) {
				@Override
				public long getItemId(int index) {
					return idProvider != null ? idProvider.idAt(index) : 0;
				}
				@Override
				protected void onItemChanged(ReservationItemInfo itemInfo) {
					if (album instanceof SubscribeListItem) {
						SubscribeListItem listItem = (SubscribeListItem)album;
						listItem.setReserveState(itemInfo.getReserveState());
						listItem.setReserveCount(itemInfo.getReserveCount());
						listItem.setReserveTime(itemInfo.getReserveTime());
						if (selectListener != null) {
							selectListener.onSelect(listItem);
						}
					}
				}
			};
			if (subItemView != null) {
				subItemView.setPosition(0);
				// Calls updateState(null) and then updateViews, the same pair bindItemWithFlag
				// uses on a rebind.
				subItemView.updateState(null);
				subItemView.updateViews();
				return subItemView;
			}
		} else if (album instanceof AppBannerItem) {
			AppBannerItem banner = (AppBannerItem)album;
			AppBannerHolder holder = new AppBannerHolder(context, listView, gridMode, touchActionEnabled, adapter, banner) {
				@Override
				public long getIdForPosition(int index) {
					return idProvider != null ? idProvider.idAt(index) : 0;
				}
			};
			if (holder != null) {
				holder.setPosition(0);
				holder.updateContent();
				holder.setClickAction(banner);
				return holder;
			}
		} else if (album instanceof ThemeInfo2) {
			ThemeInfo2 theme = (ThemeInfo2)album;
			FeatureAppItem itemView = new FeatureAppItem(context, listView, adapter, theme, gridMode, touchActionEnabled) {
				@Override
				public long getPositionStatId(int index) {
					return idProvider != null ? idProvider.idAt(index) : 0;
				}
			};
			itemView.updateLayoutParams();
			itemView.setPosition(0);
			itemView.bindData();
			return itemView;
		} else if (album instanceof TopicItem ) {
			// FeatureAdapter gets only the activity, list view and item, and its other arguments
			// are null or 0. So this adapter, idProvider and selectListener do not reach topic
			// cards.
			return FeatureAdapter.createTopicHolder(context, listView, null, album, null, 0, null);
		} else if (album instanceof AppListResult ) {
			AppListResult appListResult = (AppListResult)album;
			// An empty anonymous subclass with no id override, and its divider is always shown.
			AppBannerView appBannerView = new AppBannerView(context, listView,adapter, appListResult, false, true) {};
			appBannerView.setDividerVisible(true);
			appBannerView.setPosition(0);
			return appBannerView;
		} else if (album instanceof BannerVideoInfo ) {
			BannerVideoInfo bannerVideo = (BannerVideoInfo)album;
			BannerVideoHolder bannerVideoHolder = new BannerVideoHolder(context, listView, adapter, bannerVideo, false, true);
			bannerVideoHolder.setPosition(0);
			bannerVideoHolder.setupHolder();
			bannerVideoHolder.setDividerVisible(true);
			return bannerVideoHolder;
		}	else if (album instanceof AppItemInfo ) {
			AppItemInfo appItem = (AppItemInfo)album;
			AppInfoRow simpleAppDetailHolder = new AppInfoRow(context, adapter,  appItem, touchActionEnabled);
			simpleAppDetailHolder.setPosition(0);
			simpleAppDetailHolder.updateViews();
			return simpleAppDetailHolder;
		} 
		return null;
	}

	public static void bindItem(final LaunchItemInfo albumEntry, BaseCardItem view) {
		// Only ItemView cards are rebound, and other card types are left as they are. The position
		// is reset to 0 before bindView, as for new cards.
		if (view != null && view instanceof ItemView) {
			view.setData(albumEntry);
			view.setPosition(0);
			((ItemView) view).bindView();
		}
	}

	public static void bindItemWithFlag(final LaunchItemInfo albumEntry,BaseCardItem view, boolean hasDivider) {
		if (view != null && view instanceof ItemView) {
			view.setData(albumEntry);
			view.setPosition(0);
			((ItemView) view).bindView();
			// hasDivider means something different per card: action visibility, divider, operation
			// button or featured background. AppBannerView, BannerVideoHolder and AppInfoRow show
			// the divider whatever its value. The type-specific refresh runs after the generic
			// bindView, so those cards bind twice.
			if (view instanceof BannerTitleHolder) {
				((BannerTitleHolder)view).setActionVisible(hasDivider);
			} else if (view instanceof BannerSingleCard) {
				((BannerSingleCard)view).setDividerVisible(hasDivider);
			} else if (view instanceof AppBannerHolder) {
				((AppBannerHolder)view).setDividerVisible(hasDivider);
			} else if (view instanceof SubscribeBannerItemView) {
				((SubscribeBannerItemView)view).setOpButtonVisible(hasDivider);
				((SubscribeBannerItemView)view).updateState(null);
				((SubscribeBannerItemView)view).updateViews();
			} else if (view instanceof FeatureAppItem) {
				((FeatureAppItem)view).setFeaturedBackground(hasDivider);
				((FeatureAppItem)view).bindData();
			} else if (view instanceof AppBannerView) {
				((AppBannerView)view).setDividerVisible(true);
				((AppBannerView)view).refresh();
			} else if (view instanceof BannerVideoHolder ) {
				BannerVideoHolder bannerVideoHolder = (BannerVideoHolder)view;
				bannerVideoHolder.setDividerVisible(true);
				bannerVideoHolder.setupHolder();
			} else if (view instanceof AppInfoRow) {
				AppInfoRow simpleHolder = (AppInfoRow)view;
				simpleHolder.setDividerVisible(true);
				simpleHolder.updateViews();
			} 
		}
	}

	public static int measureHeight(
			BaseCardItem<?> holder) {
		int height = 0;
		// A null holder, or one without data, gives 0. Otherwise the holder must be an ItemView or
		// the cast throws.
		if (hasData(holder)) {
			ItemView view = (ItemView) holder;
			// Passing 0 is the UNSPECIFIED measure spec for both dimensions, so this yields the
			// content's natural height.
			view.getRootView().measure(0, 0);
			height = view.getRootView().getMeasuredHeight();
		}

		return height;
	}

	public static boolean isItemValid(ItemView holder) {
			// Each card type accepts only its own levels. For example, a BannerTitleHolder rebound
			// to a level-26 entry reports false. Unknown card types and null data are invalid.
			// BannerThreePicView is tested first, so it is held to level 29 even where a later
			// test would match.
			boolean valid = true;
			if (holder instanceof BannerThreePicView) {
				BannerItemView bannerItemView = (BannerItemView)holder;
				BannerEntry bannerEntry = (BannerEntry)bannerItemView.getData();
				valid = bannerEntry != null && bannerEntry.getLevel()==29;
			}else if (holder instanceof BannerTitleView || holder instanceof BannerItemView) {
				BannerItemView bannerEntryView = (BannerItemView)holder;
				BannerEntry bannerEntry = (BannerEntry)bannerEntryView.getData();
				valid = bannerEntry != null && bannerEntry.getLevel()==26;
			} else if (holder instanceof BannerTitleHolder) {
				BannerTitleHolder bannerEntryView = (BannerTitleHolder)holder;
				BannerEntry bannerEntry = (BannerEntry)bannerEntryView.getData();
				valid = bannerEntry != null && (bannerEntry.getLevel()==1||bannerEntry.getLevel()==2);
			} else if (holder instanceof BannerSingleView) {
				BannerSingleView bannerEntryView = (BannerSingleView)holder;
				BannerEntry bannerEntry = (BannerEntry)bannerEntryView.getData();
				valid = bannerEntry != null && (bannerEntry.getLevel()==1||bannerEntry.getLevel()==2);
			} else if (holder instanceof BannerSingleCard) {
				BannerSingleCard bannerSingleCard = (BannerSingleCard)holder;
				BannerItem bannerItem = (BannerItem)bannerSingleCard.getData();
				valid = bannerItem != null && bannerItem.getLevel()==23;
			} else if (holder instanceof SubscribeBannerItemView) {
				SubscribeBannerItemView bannerView = (SubscribeBannerItemView)holder;
				SubscribeListItem item = bannerView.getBannerInfo();
				valid = item != null && item.getLevel()==22;
			} else if (holder instanceof AppBannerHolder) {
				AppBannerHolder appBannerHolder = (AppBannerHolder)holder;
				AppBannerItem banner = (AppBannerItem)appBannerHolder.getData();
				valid = banner != null && banner.getLevel()==21;
			} else if (holder instanceof FeatureAppItem) {
				FeatureAppItem itemView = (FeatureAppItem)holder;
				ThemeInfo2 theme = itemView.getData();
				valid = theme != null && theme.getLevel()==25;
			} else if (holder instanceof SectionHolder) {
				SectionHolder sectionHolder = (SectionHolder)holder;
				AppGroup item = (AppGroup)sectionHolder.getData();
				valid = item!=null && (item.getLevel()==8 || item.getLevel()==9 || item.getLevel()==27 || item.getLevel()==28);
			} else if (holder instanceof ImageBannerItem) {
				ImageBannerItem imageBannerItem = (ImageBannerItem)holder;
				LaunchGroup section = (LaunchGroup)imageBannerItem.getData();
				valid = section != null && (section.getLevel()==12);
			} else if (holder instanceof AppGridSection) {
				AppGridSection gridSection = (AppGridSection)holder;
				AppListInfo list = gridSection.getData();
				valid = list != null &&  (list.getLevel()==10);
			} else if (holder instanceof AppBannerView ) {
				AppBannerView appBannerView = (AppBannerView) holder;
				AppListResult appListResult = (AppListResult) appBannerView.getData();
				valid = appListResult != null && appListResult.getLevel()==31;
			} else if (holder instanceof BannerVideoHolder) {
				BannerVideoHolder bannerVideoHolder = (BannerVideoHolder) holder;
				BannerVideoInfo bannerVideo = (BannerVideoInfo) bannerVideoHolder.getData();
				valid = bannerVideo != null && bannerVideo.getLevel()==32;
			} else if (holder instanceof AppInfoRow ) {
				AppInfoRow simpleAppDetailHolder = (AppInfoRow) holder;
				AppItemInfo appItem = simpleAppDetailHolder.getItemInfo();
				valid = appItem != null && appItem.getLevel()==35;
			} else if (holder instanceof InstalledAppsSection ) {
				InstalledAppsSection simpleAppDetailHolder = (InstalledAppsSection) holder;
				List<AppInfo> appList = simpleAppDetailHolder.getData();
				// Installed-app sections are judged by content, not level: an empty list is
				// invalid.
				valid = appList != null && appList.size() > 0;
			} else {
				valid = false;
			}
			return valid;
	}

	public static boolean hasData(BaseCardItem<?> holder) {
		return holder != null && holder.getData() != null;
	}

	public static void notifyItemView(ListAdapterBase adapter, BaseCardItem<?> itemView) {
		// adapter must be non-null when the card is an ItemView, and other cards are ignored.
		if (itemView != null && itemView instanceof ItemView) {
			adapter.addItemFirst((ItemView) itemView);
		}
	}

}
