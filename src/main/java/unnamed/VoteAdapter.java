/*
 * Abstract RecyclerView adapter for vote cards. Each bound card gets a VoteClickListener: the two
 * option buttons start a vote, and any other view opens the post details. A vote is throttled and
 * then needs a login. Without one, the login screen opens and the vote is stored in static fields
 * so that onReset can send it again. With one, VoteRequest runs on a TaskRunner thread behind a
 * loading dialog, and its result code is posted back to onItemAction. That method updates the
 * cached CommonInfo found by id, redraws the list, and for counted votes floats a "+1" label over
 * the card.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.azyx.play.R;

import java.util.List;

public abstract class VoteAdapter extends BaseRecyclerAdapter<ViewTypeInfo> implements ItemActionCallback {
    /**
     * Filled at bind time, so onItemAction can only find items that have already been bound.
     */
    private LongSparseArray<CommonInfo> infoById = new LongSparseArray<>(10);
    private int type;
    // Vote remembered while the user is sent to log in, replayed in onReset()
    private static long pendingId = -1;
    private static int pendingType = -1;
    /**
     * Static, so one pending vote is shared by every VoteAdapter instance and outlives any single
     * adapter.
     */
    private static View pendingView;

    public VoteAdapter(MarketBaseActivity activity, List<ViewTypeInfo> items) {
        super(activity, items);
    }

    @Override
    public int getViewType(int position) {
        // The view type comes from each ViewTypeInfo item itself.
        return getData().get(position).getViewType();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup viewGroup, int viewType) {
        // Uses VoteItemLayout so a press on the card is not passed on to its children. item_vote
        // is inflated straight into it.
        VoteItemLayout view = new VoteItemLayout(context);
        int padding = activity.getDimensionPixel(R.dimen.recommend_margin_left);
        view.setPadding(padding, 0, padding, 0);
        view.setBackgroundResource(R.drawable.bg_sel_list_item);
        getActivity().inflate(R.layout.item_vote, view, true);
        return new VoteHolder(view, getActivity());
    }

    @Override
    protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position, int offset) {
        // Every item bound here must be a CommonInfo, since it is cast without a check.
        final CommonInfo info = (CommonInfo)getData().get(position);
        infoById.put(info.getId(), info);
        VoteHolder h = (VoteHolder) holder;
        VoteClickListener listener = new VoteClickListener(info);
        h.bindInfo(info);
        h.setClickListener(listener);
    }

    class VoteClickListener implements View.OnClickListener {
        private CommonInfo info;

        public VoteClickListener(CommonInfo data) {
            info = data;
        }

        @Override
        public void onClick(View view) {
            // The left and right buttons pass that option's own value as the vote; the expired
            // button and any other view open the post details.
            switch (view.getId()) {
                case R.id.vote_expirated_btn:
                    openPostDetails(3841, info);
                    break;

                case R.id.vote_left_btn:
                    performVote(info.getId(), info.getLeftOption(), view);
                    break;

                case R.id.vote_right_btn:
                    performVote(info.getId(), info.getRightOption(), view);
                    break;

                default:
                    openPostDetails(3841, info);
                    break;
            }
        }
    }

    private void performVote(final long id, int status, final View view) {
        // Taps less than 1000 ms apart are dropped before the login check.
        if (ClickThrottle.isFastClick(1000)) return;
        if (checkLogin()) {
            // The pending vote is cleared once logged in, so a later onReset cannot send it a
            // second time.
            pendingId = -1;
            pendingType = -1;
            pendingView = null;

            // Adds a path label chosen by this adapter's type, or 0 for any other type; the
            // request then carries the collected path.
            OpPathLabels.appendId(getType() == 16748545 ? 1342373893
                    : getType() == 16748546 ? 1342570497
                    : getType() == 16748547 ? 1342701569 : 0);
            final LoadingDialog dialog = new LoadingDialog(activity);
            // Not cancelable, so the dialog stays until the request returns.
            dialog.setCancelable(false);
            dialog.setDialogTitleResource(R.string.comment_sending);

            dialog.show();
            final int choice = status;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    VoteRequest request = new VoteRequest(activity);
                    request.setPath(OpPathLabels.getPath());
                    // Runs on a TaskRunner thread. Only the UI update is posted back to the
                    // activity.
                    final int code = request.setInput(id,  choice).send();
                    dialog.dismissDialog();
                    activity.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 200 applies the chosen option, 505 is passed on as status 0,
                            // and 506 as status -1. Any other code only logs an error.
                            if (code == 200) {
                                onItemAction(id, choice, view);
                            } else if (code == 505) {
                                onItemAction(id, 0, view);
                            } else if (code == 506) {
                                onItemAction(id, -1, view);
                            } else {
                                Logger.error("啊，VoteAdapter -> performVote 异常了");
                            }
                        }
                    });
                }
            });

        } else {
            // checkLogin has already opened the login screen; this vote waits there until onReset.
            pendingId = id;
            pendingType = status;
            pendingView = view;
        }
    }

    private CommonInfo findInfo(long id) {
        return infoById.get(id, null);
    }

    @Override
    public void onReset() {
        // A vote is replayed only if the id and option value are both zero or more and a view is
        // stored.
        if (pendingId >= 0 && pendingType >= 0 && pendingView != null) {
            performVote(pendingId, pendingType, pendingView);
        }
    }

    @Override
    public void onItemAction(long id, int status, View view) {
        Logger.debug("refreshVoteData:" + id + "," + status);
        CommonInfo info = findInfo(id);
        if (info != null) {
            // The status is first compared with the two option values, before the 0 and -1 cases
            // are checked. So if an option's own value were 0, a 505 result would count as a vote
            // for that option.
            if (status == info.getLeftOption()) {
                info.setVoteState(2);
                int countPlus = info.getLeftCount();
                info.setLeftCount(countPlus + 1);
                showVoteBubble(1, view);
            } else if (status == info.getRightOption()) {
                info.setVoteState(2);
                int countPlus = info.getRightCount();
                info.setRightCount(countPlus + 1);
                showVoteBubble(2, view);
            } else if (status == 0) {
                int state = 0;
                info.setVoteState(state);
            } else if (status == -1) {
                int state = 2;
                info.setVoteState(state);
            } else {
                Logger.error("啊，VoteAdapter refreshVoteData有问题了");
            }
            // Redraws the list only when the id was found in infoById.
            notifyDataSetChanged();
        }
    }

    protected void openPostDetails(int requestCode, CommonInfo info) {
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", info);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * The login screen is opened here as a side effect whenever false is returned.
     */
    private boolean checkLogin() {
        AppPreferenceStore userManager = AppPreferenceStore.getInstance(activity);
        boolean notLoggedIn = userManager.hasNoLandToken();
        if (notLoggedIn) {
            Intent toLogin = new Intent(activity, AccountTransactionsActivity.class);
            activity.startActivity(toLogin);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The empty dispatchSetPressed stops the pressed state from reaching child views.
     */
    class VoteItemLayout extends RelativeLayout {

        public VoteItemLayout(Context context) {
            super(context);
        }

        @Override
        protected void dispatchSetPressed(boolean pressed) {
        }
    }

    public int getType() {
        return type;
    }

    private void showVoteBubble(final int type, View view) {
        if (view != null) {
            // The clicked view's parent must be a RelativeLayout, since the label is aligned to
            // vote_names inside it.
            final RelativeLayout parent = (RelativeLayout) view.getParent();
            Resources r = activity.getResources();
            final TextView t = new TextView(activity);
            t.setText("+1");
            t.setTextColor(type == 1 ? r.getColor(R.color.vote_left_color) : r.getColor(R.color.vote_right_color));
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            l.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vote_names);
            parent.addView(t, l);
            int width = parent.getMeasuredWidth();
            // The label's X stays at 20% of the parent's measured width for the left option, or
            // 70% for the right. For example, a width of 1000 gives 200 or 700.
            final int offset = type == 1 ? width * 20 / 100 : width * 70 / 100;
            PropertyAnimator a1 = PropertyAnimator.ofFloat(t, "translationY", new float[]{0, -50f});
            PropertyAnimator a2 = PropertyAnimator.ofFloat(t, "translationX", new float[]{offset, offset});
            PropertyAnimator a3 = PropertyAnimator.ofFloat(t, "alpha", new float[]{1f, 0.3f});
            PropertyAnimatorSet animatorSet = new PropertyAnimatorSet();
            animatorSet.play(a1).with(a2).with(a3);
            animatorSet.setDuration(1000L);

            animatorSet.addListener(new TaskListenerAdapter() {
                @Override
                public void onStart(ListenableTask task) {
                    t.setVisibility(View.VISIBLE);
                    // Removal is scheduled when the 1000 ms animation starts, and any failure,
                    // such as the label already having no parent, is only logged.
                    activity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((ViewGroup) t.getParent()).removeView(t);
                            } catch (Exception e) {
                                Logger.error("啊，VoteAdapter onAnimationEnd事件异常了");
                            }
                        }
                    }, 1000);
                }
            });

            animatorSet.start();
        }
    }
}
