/*
 * Builds a vertical LinearLayout holding one card chosen from the first launch item, plus an
 * app-grid section when a second item is an AppListInfo, and keeps those cards current. The
 * constructor copies the incoming list into items, then initViews picks a view type through
 * getItemType, and bindItem creates the matching holder, adds its root view and registers it with
 * the adapter listener. setItems later replaces the items on the activity's thread, and
 * dispatchUpdates pushes each item into the holder built for its class. Download, status and
 * package callbacks funnel into refreshAll, which queues state refreshes for the built holders
 * through the activity's pending runnables.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Process;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the app-manager and download-manager listener interfaces so it can be registered for
 * their events; every callback except onStatusCode can end in refreshAll.
 */
public class FeedPresenter extends BaseCardItem<List<LaunchItemInfo>> implements Refreshable,
        AppManager.StatusListener, AppManager.InstalledPackageListener,
        AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener {
    /**
     * List the holders are attached to; when it is a ListView, initViews turns its header dividers
     * off.
     */
    private AbsListView listView;
    /**
     * Optional channel callback that may be null, and each use checks it first. The type 1, 16 and
     * 17 roots are registered with it as interceptor views, and it serves as the video holder's
     * list position provider.
     */
    private BaseChannelView parentCallback;
    private LinearLayout rootLayout;
    private LinearLayout innerLayout;
    /**
     * Receives each built holder except the topic header: the cards through addItemFirst and the
     * grid section through addItemLast.
     */
    private ListAdapterBase holderListener;
    /**
     * Each holder field below is assigned only by the bindItem branch, or by bindHeadItem, that
     * builds it, and otherwise stays null. The paired item field keeps the data that holder was
     * built from.
     */
    private AppGridSection headHolder;
    private AppListInfo headItem;
    private BannerTitleHolder itemHolder;
    /**
     * Shared by the type 2, 9, 10 and 11 banner holders; refreshAll reads its level to decide
     * which holder to refresh.
     */
    private BannerEntry bannerItem;
    private BannerThreePicView gridHolder;
    private BannerItemView singleBannerHolder;
    private BannerTitleView multiBannerHolder;
    private SectionHolder firstHolder;
    /**
     * Shared by type 1 (firstHolder) and types 16 and 17 (typeOneHolder).
     */
    private AppGroup firstItem;
    private AppBannerHolder listHolder;
    private AppBannerItem listItem;
    private SubscribeBannerItemView carouselHolder;
    private SubscribeListItem carouselItem;
    private BannerSingleCard pagerHolder;
    private BannerItem pagerItem;
    private FeatureAppItem galleryHolder;
    private ThemeInfo2 galleryItem;
    private SubscribeItemView detailHolder;
    private AppBannerView infoHolder;
    private AppListResult infoItem;
    private BannerVideoHolder videoHolder;
    private BannerVideoInfo videoItem;
    private BannerRow extraHolder;
    private StatusInfo extraItem;
    private SubscribeBannerListView headerHolder;
    private TopicInfo headerItem;
    /**
     * Built only for types 16 and 17; updateFirst prefers it over firstHolder, and it can sit in a
     * SectionHolder variable.
     */
    private BannerMultiItemView typeOneHolder;
    private AppInfoRow tailHolder;
    private AppItemInfo tailItem;

    /**
     * The presenter's own copy of the launch items. initViews reads only the first two, and the
     * type 4 holder writes reservation changes back into index 0.
     */
    protected List<LaunchItemInfo> items;

    /**
     * appendItems must fill items before initViews runs, because initViews picks the views from
     * items. Only the elements are kept, not the list reference passed in.
     */
    public FeedPresenter(MarketBaseActivity context, AbsListView listView,
                         BaseChannelView callback, List<LaunchItemInfo> itemList, ListAdapterBase listener) {
        super(context, itemList);
        this.parentCallback = callback;
        this.holderListener = listener;
        items = new ArrayList<LaunchItemInfo>();
        this.listView = listView;
        appendItems(itemList);
        initViews();
    }

    public void release() {
    }

    /**
     * Only lists of one or two items get views. The first item becomes a card when its class is
     * one of those tested, and with two items the second becomes the grid section when it is an
     * AppListInfo. A null item also passes the checks. Empty lists and lists of three or more
     * leave rootLayout holding only innerLayout.
     */
    private void initViews() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // innerLayout is added first, so every holder view added later lands below it, in the
        // order the holders are bound.
        innerLayout = new LinearLayout(activity);
        rootLayout.addView(innerLayout);

        if (this.listView instanceof ListView) {
            ((ListView) this.listView).setHeaderDividersEnabled(false);
        }

        int size = items.size();
        if (size > 0) {
            if (size == 1) {
                // 只有一个条目
                LaunchItemInfo first = items.get(0);
                // Example: a single BannerEntry of level 26 and style 1 reaches bindItem,
                // getItemType returns 9, and a BannerItemView is built.
                if (first == null || first instanceof BannerEntry || first instanceof BannerPlanInfo
                        || first instanceof ThemeInfo2 || first instanceof TopicInfo
                        || first instanceof ReservationItemInfo || first instanceof AppListResult
                        || first instanceof BannerVideoInfo || first instanceof StatusInfo
                        || first instanceof AppGroup || first instanceof AppItemInfo) {
                    bindItem(first);
                }
            } else if (size == 2) {
                LaunchItemInfo first = items.get(0);
                // Unlike the single-item case, StatusInfo is not in this list, so a StatusInfo
                // first item gets no card when a second item follows.
                if (first == null || first instanceof BannerEntry || first instanceof BannerPlanInfo
                        || first instanceof ThemeInfo2 || first instanceof TopicInfo
                        || first instanceof ReservationItemInfo || first instanceof AppListResult
                        || first instanceof BannerVideoInfo || first instanceof AppGroup
                        || first instanceof AppItemInfo) {
                    bindItem(first);
                }

                // The second item is bound after the first, so the grid section's view sits below
                // the card in rootLayout.
                LaunchItemInfo second = items.get(1);
                if (second == null || second instanceof AppListInfo) {
                    bindHeadItem(second);
                }
            }
        }
    }

    /**
     * Casts without a check, so callers pass only an AppListInfo or null, as initViews does. The
     * anonymous subclass returns getHeaderOffset from onPause, so a subclass overriding that hook
     * changes the value. Unlike the cards, the section is registered with addItemLast.
     */
    protected void bindHeadItem(LaunchItemInfo second) {
        headItem = (AppListInfo) second;
        headHolder = new AppGridSection(activity, rootLayout, headItem,
                holderListener, true, true) {
            @Override
            public int onPause() {
                return getHeaderOffset();
            }
        };
        rootLayout.addView(headHolder.getRootView());
        headHolder.setPosition(0);
        headHolder.refresh();
        holderListener.addItemLast(headHolder);
    }

    /**
     * Hook returning 0 here; the grid section built in bindHeadItem returns it from onPause.
     */
    protected int getHeaderOffset() {
        return 0;
    }

    /**
     * A null item is treated as type 2; otherwise getItemType maps its level, and -1 builds
     * nothing. Types 3 to 18 also check the item's class and skip silently on a mismatch. Types 1
     * and 2 instead build with whatever firstItem or bannerItem already holds when the class does
     * not match.
     */
    protected void bindItem(LaunchItemInfo first) {
        int type = first == null ? 2 : getItemType(first);
        Logger.e("getholder createFirstHolder type " + type);
        if (type == 1) {
            if (first instanceof AppGroup) {
                firstItem = (AppGroup) first;
            }
            firstHolder = new SectionHolder(activity, firstItem, holderListener, true, null);
            rootLayout.addView(firstHolder.getRootLayout());
            holderListener.addItemFirst(firstHolder);
            firstHolder.setPosition(0);
            firstHolder.bindData();
            firstHolder.bindView();
            // The section's root is registered as an interceptor view only when a channel callback
            // was given.
            if (this.parentCallback != null) {
                this.parentCallback.addInterceptorView(firstHolder.getRootLayout());
            }
        } else if (type == 2) {
            if (first instanceof BannerEntry) {
                bannerItem = (BannerEntry) first;
            }
            // Built with zero-size layout params. The anonymous override takes default ids from
            // getPositionOffset, which returns 0 unless a subclass overrides it.
            itemHolder = new BannerTitleHolder(activity, this.listView, bannerItem, new LinearLayout.LayoutParams(0, 0), true, true, holderListener) {
                @Override
                public long getDefaultId(int position) {
                    return getPositionOffset(position);
                }
            };
            rootLayout.addView(itemHolder.getRootView());
            itemHolder.setupClick();
            holderListener.addItemFirst(itemHolder);
            itemHolder.setPosition(0);
            itemHolder.bindView();
        } else if (type == 3) {
            // AppBannerHolder
            if (first instanceof AppBannerItem) {
                listItem = (AppBannerItem) first;
                // As with the other banner holders, the id for each position comes from
                // getPositionOffset.
                listHolder = new AppBannerHolder(getActivity(), listView, true,
                        true, holderListener, listItem) {
                    @Override
                    public long getIdForPosition(int position) {
                        return getPositionOffset(position);
                    }
                };
                rootLayout.addView(listHolder.getRootView());
                listHolder.setClickAction(listItem);
                holderListener.addItemFirst(listHolder);
                listHolder.setPosition(0);
                listHolder.updateContent();
            }
        } else if (type == 4) {
            // SubscribeBannerItemView
            if (first instanceof SubscribeListItem) {
                carouselItem = (SubscribeListItem) first;
                carouselHolder = new SubscribeBannerItemView(getActivity(), listView,
                        holderListener, carouselItem, true, true) {
                    @Override
                    public long getItemId(int position) {
                        return getPositionOffset(position);
                    }

                    @Override
                    protected void onItemChanged(ReservationItemInfo itemData) {
                        // Copies the changed reservation's id, state and reserve time into
                        // items[0] when that slot still holds a SubscribeListItem, so later reads
                        // of items see the new reservation.
                        LaunchItemInfo itemInfo = items.get(0);
                        if (itemInfo instanceof SubscribeListItem) {
                            SubscribeListItem info = (SubscribeListItem) itemInfo;
                            info.setId(itemData.getId());
                            info.setState(itemData.getState());
                            info.setTime(itemData.getReserveTime());
                            items.set(0, info);
                        }
                    }
                };
                rootLayout.addView(carouselHolder.getRootView());
                holderListener.addItemFirst(carouselHolder);
                carouselHolder.setPosition(0);
                carouselHolder.updateViews();
                // The refresh is queued on the activity's pending runnables after updateViews has
                // first filled the views, instead of running inline.
                getActivity().addPending(new Runnable() {
                    @Override
                    public void run() {
                        carouselHolder.refresh();
                    }
                });
            }
        } else if (type == 5) {
            // BannerSingleCard
            if (first instanceof BannerItem) {
                pagerItem = (BannerItem) first;
                pagerHolder = new BannerSingleCard(getActivity(),
                        listView, pagerItem, true, true, holderListener) {
                    @Override
                    public long getItemId(int position) {
                        return getPositionOffset(position);
                    }
                };
                rootLayout.addView(pagerHolder.getRootView());
                pagerHolder.attachClickListener();
                holderListener.addItemFirst(pagerHolder);
                pagerHolder.setPosition(0);
                pagerHolder.bindView();
            }
        } else if (type == 6) {
            // FeatureAppItem
            if (first instanceof ThemeInfo2) {
                galleryItem = (ThemeInfo2) first;
                galleryHolder = new FeatureAppItem(getActivity(), listView,
                        holderListener, galleryItem, true, true) {
                    @Override
                    public long getPositionStatId(int position) {
                        return getPositionOffset(position);
                    }
                };
                rootLayout.addView(galleryHolder.getRootView());
                galleryHolder.setupClickListener();
                holderListener.addItemFirst(galleryHolder);
                galleryHolder.setPosition(0);
                galleryHolder.bindData();
            }
        } else if (type == 7 || type == 8) {
            // SubscribeBannerListView
            if (first instanceof TopicInfo) {
                headerItem = (TopicInfo) first;
                // Types 7 (level 27) and 8 (level 28) share this branch. The topic view comes from
                // FeatureAdapter and, unlike the other cards, is not registered with
                // holderListener.
                headerHolder = FeatureAdapter.createTopicHolder(activity, listView, null, first, null, 0, null);
                rootLayout.addView(headerHolder.getRootLayout());
            }
        } else if (type == 9) {
            // BannerItemView
            if (first instanceof BannerEntry) {
                bannerItem = (BannerEntry) first;
                // Built with both boolean flags false, whereas the type 2 banner holder passes
                // true for both.
                singleBannerHolder = new BannerItemView(getActivity(), listView,
                        bannerItem, false, false, holderListener) {
                    @Override
                    public long getDefaultId(int position) {
                        return getPositionOffset(position);
                    }
                };
                rootLayout.addView(singleBannerHolder.getRootView());
                singleBannerHolder.bindView();
                singleBannerHolder.bindHeaderClick(bannerItem);
                holderListener.addItemFirst(singleBannerHolder);
                singleBannerHolder.setPosition(0);
            }
        } else if (type == 10) {
            // BannerTitleView
            if (first instanceof BannerEntry) {
                bannerItem = (BannerEntry) first;
                multiBannerHolder = new BannerTitleView(getActivity(), listView,
                        bannerItem, false, false, holderListener) {
                    @Override
                    public long getDefaultId(int position) {
                        return getPositionOffset(position);
                    }
                };
                rootLayout.addView(multiBannerHolder.getRootView());
                multiBannerHolder.bindView();
                multiBannerHolder.bindItem(bannerItem);
                holderListener.addItemFirst(multiBannerHolder);
                multiBannerHolder.setPosition(0);
            }
        } else if (type == 11) {
            // BannerThreePicView
            if (first instanceof BannerEntry) {
                bannerItem = (BannerEntry) first;
                gridHolder = new BannerThreePicView(getActivity(), listView,
                        bannerItem, false, false, holderListener) {
                    @Override
                    public long getDefaultId(int position) {
                        return getPositionOffset(position);
                    }
                };
                rootLayout.addView(gridHolder.getRootView());
                gridHolder.bindView();
                gridHolder.bindItem(bannerItem);
                holderListener.addItemFirst(gridHolder);
                gridHolder.setPosition(0);
            }
        } else if (type == 12) {
            // SubscribeItemView
            if (first instanceof ReservationItemInfo) {
                ReservationItemInfo pageItem = (ReservationItemInfo) first;
                // The reservation view takes no list view and has no paired item field;
                // updateViews fills it after it is registered.
                detailHolder = new SubscribeItemView(getActivity(), holderListener, pageItem);
                rootLayout.addView(detailHolder.getRootView());
                detailHolder.bindView();
                holderListener.addItemFirst(detailHolder);
                detailHolder.setPosition(0);
                detailHolder.updateViews();
            }
        } else if (type == 13) {
            // AppBannerView
            if (first instanceof AppListResult) {
                infoItem = (AppListResult) first;
                // The anonymous subclass adds nothing; the divider is turned on before the view is
                // attached.
                infoHolder = new AppBannerView(getActivity(), listView, holderListener,
                        infoItem, false, true) {

                };
                infoHolder.setDividerVisible(true);
                rootLayout.addView(infoHolder.getRootView());
                holderListener.addItemFirst(infoHolder);
                infoHolder.setPosition(0);
            }
        } else if (type == 14) {
            // BannerVideoHolder
            if (first instanceof BannerVideoInfo) {
                videoItem = (BannerVideoInfo) first;
                videoHolder = new BannerVideoHolder(getActivity(), listView, holderListener,
                        videoItem, false, true);
                rootLayout.addView(videoHolder.getRootView());
                holderListener.addItemFirst(videoHolder);
                // The video holder gets the channel callback as its list position provider only
                // when one was given; otherwise the provider is left unset.
                if (this.parentCallback != null) {
                    videoHolder.setListPositionProvider(parentCallback);
                }
                videoHolder.setPosition(0);
                videoHolder.setupHolder();
                videoHolder.setDividerVisible(true);
            }
        } else if (type == 15) {
            // BannerRow
            if (first instanceof StatusInfo) {
                extraItem = (StatusInfo) first;
                extraHolder = new BannerRow(activity, listView, extraItem, false,
                        false, holderListener);
                rootLayout.addView(extraHolder.getRootView());
                holderListener.addItemFirst(extraHolder);
                extraHolder.setPosition(0);
                extraHolder.bindView();
            }
        } else if (type == 16) {
            // BannerMultiItemView
            if (first instanceof AppGroup) {
                firstItem = (AppGroup) first;
                // Stat ids come from getPositionOffset for each position, the stat source is the
                // offset for position 0 and the channel is getTailId. All of these are 0 unless a
                // subclass overrides the hooks.
                typeOneHolder = new BannerMultiItemView(activity, firstItem,
                        holderListener, true, null){
                    @Override
                    public long getStatId(int position) {
                        return getPositionOffset(position);
                    }

                    @Override
                    public long getStatSource() {
                        return getPositionOffset(0);
                    }

                    @Override
                    public long getStatChannel() {
                        return getTailId();
                    }
                };
                rootLayout.addView(typeOneHolder.getRootLayout());
                holderListener.addItemFirst(typeOneHolder);
                typeOneHolder.setPosition(0);
                typeOneHolder.bindData();
                typeOneHolder.bindView();
                if (this.parentCallback != null) {
                    this.parentCallback.addInterceptorView(typeOneHolder.getRootLayout());
                }
            }
        } else if (type == 17) {
            // BannerMultiItemView
            if (first instanceof AppGroup) {
                // Identical to type 16; selected flag 2 builds the same multi-item view.
                firstItem = (AppGroup) first;
                typeOneHolder = new BannerMultiItemView(activity, firstItem,
                        holderListener, true, null){
                    @Override
                    public long getStatId(int position) {
                        return getPositionOffset(position);
                    }

                    @Override
                    public long getStatSource() {
                        return getPositionOffset(0);
                    }

                    @Override
                    public long getStatChannel() {
                        return getTailId();
                    }
                };
                rootLayout.addView(typeOneHolder.getRootLayout());
                holderListener.addItemFirst(typeOneHolder);
                typeOneHolder.setPosition(0);
                typeOneHolder.bindData();
                typeOneHolder.bindView();
                if (this.parentCallback != null) {
                    this.parentCallback.addInterceptorView(typeOneHolder.getRootLayout());
                }
            }
        } else if (type == 18) {
            // AppInfoRow
            if (first instanceof AppItemInfo) {
                tailItem = (AppItemInfo) first;
                tailHolder = new AppInfoRow(getActivity(), holderListener, tailItem, true);
                rootLayout.addView(tailHolder.getRootView());
                holderListener.addItemFirst(tailHolder);
                tailHolder.setPosition(0);
                tailHolder.updateViews();
            }
        }
    }

    /**
     * Hook returning 0; types 16 and 17 report it as their stat channel.
     */
    public long getTailId() {
        return 0;
    }

    /**
     * Hook returning 0 for any position. The anonymous banner, subscribe, feature and multi-item
     * holders return it as their id or stat id.
     */
    protected int getPositionOffset(int position) {
        return 0;
    }

    // 根据条目级别返回首项的视图类型，-1 表示不支持
    public int getItemType(LaunchItemInfo itemData) {
        int type;
        switch (itemData.getLevel()) {
            case 1:
            case 2:
                type = 2;
                break;
            case 8:
            case 9:
                // Levels 8 and 9 are cast to AppGroup without a check, so any other class at these
                // levels throws ClassCastException. Selected flag 0 gives 1, 1 gives 16, 2 gives
                // 17, and any other value gives -1.
                AppGroup group = (AppGroup) itemData;
                if (group.getSelectedFlag() == 0) {
                    type = 1;
                } else if (group.getSelectedFlag() == 1) {
                    type = 16;
                } else if (group.getSelectedFlag() == 2) {
                    type = 17;
                } else {
                    type = -1;
                }
                break;
            case 21:
                type = 3;
                break;
            case 22:
                type = 4;
                break;
            case 23:
                type = 5;
                break;
            case 25:
                type = 6;
                break;
            case 26:
                // Level 26 is cast to BannerEntry; style 1 gives the single banner (9) and every
                // other style the titled banner (10).
                if (((BannerEntry) itemData).getStyle() == 1) {
                    type = 9;
                } else {
                    type = 10;
                }
                break;
            case 27:
                type = 7;
                break;
            case 28:
                type = 8;
                break;
            case 29:
                type = 11;
                break;
            case 30:
                type = 12;
                break;
            case 31:
                type = 13;
                break;
            case 32:
                type = 14;
                break;
            case 33:
                type = 15;
                break;
            case 35:
                type = 18;
                break;
            // For -1, bindItem finds no matching branch, so no card is built.
            default:
                type = -1;
                break;
        }
        return type;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Copies origin into a fresh list before adding its elements, and always returns 0. A null
     * origin adds nothing; duplicates and null elements are kept.
     */
    protected int appendItems(List<? extends LaunchItemInfo> origin) {
        if (origin != null) {
            List<LaunchItemInfo> results = new ArrayList<>(origin);
            for (LaunchItemInfo item : results) {
                items.add(item);
            }
        }
        return 0;
    }

    /**
     * Runs replaceItems at once when called on the activity's thread, compared by thread id; from
     * any other thread the call is queued through addPending. The list is captured by reference,
     * so changes made to it before the queued runnable runs are seen.
     */
    public final void setItems(final List<LaunchItemInfo> items) {
        if (activity.getThreadId() == Process.myTid()) {
            replaceItems(items);
        } else {
            activity.addPending(new Runnable() {
                @Override
                public void run() {
                    replaceItems(items);
                }
            });
        }
    }

    private void replaceItems(List<LaunchItemInfo> items) {
        // When the caller passes this.items, a copy is taken first, since clearing would otherwise
        // empty the source before appendItems copies it.
        if (this.items == items) {
            items = new ArrayList<LaunchItemInfo>(items);
        }
        // Only the data is replaced here; no holders are created or removed, so the card types
        // stay as initViews chose them.
        this.items.clear();
        appendItems(items);
        dispatchUpdates();
    }

    /**
     * Routes every stored item, by class in the order tested, to its update method. Banner entries
     * go through ItemViewFactory.bindItem with the holder their level and style chose: level 26
     * style 1 to the single banner, other level 26 to the titled banner, level 29 to the
     * three-picture view, and any other level to the type 2 holder. Classes not tested here are
     * skipped.
     */
    private void dispatchUpdates() {
        for (LaunchItemInfo item : items) {
            if (item instanceof TopicInfo) {
                updateHeader(item);
            } else if (item instanceof BannerEntry) {
                if (item.getLevel() == 26) {
                    if (((BannerEntry) item).getStyle() == 1) {
                        ItemViewFactory.bindItem(item, singleBannerHolder);
                    } else {
                        ItemViewFactory.bindItem(item, multiBannerHolder);
                    }
                } else if (item.getLevel() == 29) {
                    ItemViewFactory.bindItem(item, gridHolder);
                } else {
                    ItemViewFactory.bindItem(item, itemHolder);
                }
            } else if (item instanceof AppListInfo) {
                updateHead(item);
            } else if (item instanceof BannerPlanInfo) {
                updateCarousel(item);
            } else if (item instanceof ThemeInfo2) {
                updateGallery(item);
            } else if (item instanceof AppListResult) {
                updateInfo(item);
            } else if (item instanceof BannerVideoInfo) {
                updateVideo(item);
            } else if (item instanceof AppGroup) {
                updateFirst(item);
            } else if (item instanceof AppItemInfo) {
                updateTail(item);
            }
        }
    }

    private void updateFirst(LaunchItemInfo item) {
        // An app group of type 1 was built as firstHolder, of types 16 and 17 as typeOneHolder.
        SectionHolder holder = typeOneHolder != null ? typeOneHolder : firstHolder;
        if (holder != null) {
            AppGroup info = (AppGroup) item;
            holder.setData(info);
            holder.setPosition(0);
            holder.bindData();
        }
    }

    private void updateInfo(LaunchItemInfo item) {
        if (infoHolder != null) {
            AppListResult info = (AppListResult) item;
            infoHolder.bindModel(info);
            infoHolder.setPosition(0);
            infoHolder.setDividerVisible(true);
            infoHolder.refresh();
        }
    }

    /**
     * Re-runs setupHolder with the new data, the same call made when the holder was built, and
     * turns the divider back on.
     */
    private void updateVideo(LaunchItemInfo item) {
        if (videoHolder != null) {
            BannerVideoInfo info = (BannerVideoInfo) item;
            videoHolder.bindData(info);
            videoHolder.setPosition(0);
            videoHolder.setupHolder();
            videoHolder.setDividerVisible(true);
        }
    }

    private void updateTail(LaunchItemInfo item) {
        if (tailHolder != null) {
            AppItemInfo info = (AppItemInfo) item;
            tailHolder.setData(info);
            tailHolder.setPosition(0);
            tailHolder.updateViews();
        }
    }

    private void updateGallery(LaunchItemInfo item) {
        if (galleryHolder != null) {
            ThemeInfo2 info = (ThemeInfo2) item;
            galleryHolder.bindData(info);
            galleryHolder.setPosition(0);
            galleryHolder.bindData();
        }
    }

    private void updateHead(LaunchItemInfo item) {
        if (headHolder != null) {
            AppListInfo info = (AppListInfo) item;
            headHolder.setData(info);
            headHolder.setPosition(0);
            headHolder.refresh();
        }
    }

    /**
     * The item's mold picks the holder: 4 the single banner card, 5 the subscribe carousel, and
     * any other value the app banner list. Each cast assumes the item is the class built for that
     * mold, and a holder that was never built is skipped.
     */
    private void updateCarousel(LaunchItemInfo item) {
        BannerPlanInfo info = (BannerPlanInfo) item;
        if (info.getMold() == 4) {
            if (pagerHolder != null) {
                BannerItem newItem = (BannerItem) info;
                pagerHolder.updateFromItem(newItem);
                pagerHolder.setPosition(0);
                pagerHolder.bindView();
            }
        } else if (info.getMold() == 5) {
            if (carouselHolder != null) {
                SubscribeListItem subscribeItem = (SubscribeListItem) info;
                // The carousel receives the reservation form produced by SubscribeListItem.toItem,
                // not the list item itself.
                carouselHolder.bindItem(SubscribeListItem.toItem(subscribeItem));
                carouselHolder.setPosition(0);
                carouselHolder.bindView();
            }
        } else {
            if (listHolder != null) {
                AppBannerItem banner = (AppBannerItem) info;
                listHolder.setItem(banner);
                listHolder.setPosition(0);
                listHolder.bindView();
            }
        }
    }

    /**
     * Unlike the other update methods, data is bound before the position is reset, and the layout
     * is updated last.
     */
    private void updateHeader(LaunchItemInfo item) {
        if (headerHolder != null) {
            TopicInfo itemInfo = (TopicInfo) item;
            headerHolder.setData(itemInfo);
            headerHolder.bindData();
            headerHolder.setPosition(0);
            headerHolder.updateLayout();
        }
    }

    /**
     * Only the grid section is recycled; the cards are left untouched.
     */
    public void pauseHead() {
        if (headHolder != null) {
            headHolder.recycleItems();
        }
    }
    
    @Override
    public void onDownloadComplete(long id) {
        refreshAll();
    }

    @Override
    public void onDownloadUpdated(long id, boolean updated) {
        // Refreshes only when updated is false.
        if (!updated) {
            refreshAll();
        }
    }

    @Override
    public void onPauseCleared(long id) {
        refreshAll();
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        refreshAll();
    }

    @Override
    public void onIdsStateChanged(long[] ids, int i, int j) {
        // Skips the refresh only when the wifi-only setting is on and i is 5; every other
        // combination refreshes.
        if (!SettingsManager.getInstance(getActivity()).isWifiOnly() || i != 5) {
            refreshAll();
        }
    }

    @Override
    public void onProgress(long id, long dax, long day) {
        refreshAll();
    }

    @Override
    public void onIdsChanged(long[] ids) {
        refreshAll();
    }

    @Override
    public void onStatus(int code, int extra, String message, boolean result) {
        refreshAll();
    }

    /**
     * A status code on its own triggers no refresh.
     */
    @Override
    public void onStatusCode(int code) {

    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean flag) {
        // Reads packageInfo directly, so a null packageInfo throws; a null package name skips the
        // refresh.
        if (packageInfo.packageName != null) {
            refreshAll();
        }
    }

    @Override
    public void onPackageRemoved(String packageName, boolean flag) {
        if (packageName != null) {
            refreshAll();
        }
    }

    /**
     * Each refresh is queued on the activity's pending runnables, and each runnable reads the
     * holder field when it runs, not when it is queued. For banners the stored level decides:
     * level 1 refreshes the type 2 holder and level 29 the three-picture view, while level 2 and
     * level 26 banners get no refresh. The pager, app banner list, gallery, grid section,
     * multi-item, status row and reservation cards are not refreshed here.
     */
    private void refreshAll() {
        if (bannerItem != null) {
            if (bannerItem.getLevel() == 1) {
                if (itemHolder != null) {
                    getActivity().addPending(new Runnable() {
                        @Override
                        public void run() {
                            itemHolder.updateState();
                        }
                    });
                }
            } else if (bannerItem.getLevel() == 29) {
                if (gridHolder != null) {
                    getActivity().addPending(new Runnable() {
                        @Override
                        public void run() {
                            gridHolder.updateState();
                        }
                    });
                }
            }
        }
        // firstItem is also set for types 16 and 17, but those leave firstHolder null, so checking
        // both fields skips them.
        if (firstHolder != null && firstItem != null) {
            getActivity().addPending(new Runnable() {
                @Override
                public void run() {
                    firstHolder.clearItemIcons();
                }
            });
        }
        if (carouselHolder != null && carouselItem != null) {
            getActivity().addPending(new Runnable() {
                @Override
                public void run() {
                    carouselHolder.refresh();
                }
            });
        }
        if (headerHolder != null && headerItem != null) {
            getActivity().addPending(new Runnable() {
                @Override
                public void run() {
                    headerHolder.refreshData();
                }
            });
        }
        if (infoHolder != null && infoItem != null) {
            getActivity().addPending(new Runnable() {
                @Override
                public void run() {
                    infoHolder.refresh();
                }
            });
        }
        if (videoHolder != null && videoItem != null) {
            getActivity().addPending(new Runnable() {
                @Override
                public void run() {
                    videoHolder.refreshState();
                }
            });
        }
        if (tailHolder != null && tailItem != null) {
            getActivity().addPending(new Runnable() {
                @Override
                public void run() {
                    tailHolder.refresh();
                }
            });
        }
    }
    
    /**
     * Resets each checked holder's position to 0 when it holds data. The grid section is reset,
     * and its indexes rebuilt, only when loading is enabled. Holders not checked here, such as the
     * video, info and multi-item cards, keep their position.
     */
    @Override
    public void refresh() {
        if (headHolder != null) {
            if (headHolder.isLoadEnabled()) {
                headHolder.setPosition(0);
                headHolder.updateIndexes();
            }
        }
        if (firstHolder != null) {
            if (firstHolder.getData() != null) {
                firstHolder.setPosition(0);
            }
        }
        if (itemHolder != null) {
            if (itemHolder.getData() != null) {
                itemHolder.setPosition(0);
            }
        }
        if (listHolder != null) {
            if (listHolder.getData() != null) {
                listHolder.setPosition(0);
            }
        }
        if (carouselHolder != null) {
            if (carouselHolder.getData() != null) {
                carouselHolder.setPosition(0);
            }
        }
        if (pagerHolder != null) {
            if (pagerHolder.getData() != null) {
                pagerHolder.setPosition(0);
            }
        }
        if (galleryHolder != null) {
            if (galleryHolder.getData() != null) {
                galleryHolder.setPosition(0);
            }
        }
        if (headerHolder != null) {
            // The topic header counts as filled when it has a primary key.
            if (headerHolder.getPrimaryKey() != null) {
                headerHolder.setPosition(0);
            }
        }
        if (tailHolder != null) {
            if (tailHolder.getItemInfo() != null) {
                tailHolder.setPosition(0);
            }
        }
    }

}
