/*
 * Builds and shows a dialog with no title bar, tied to a MarketBaseActivity, whose whole content
 * is an AlertDialogView. The Builder constructor creates the dialog and its content view up front.
 * It gives the three buttons and the title close button default texts and click handlers, and
 * sizes the window. The chainable setters then either change the content view directly or store a
 * listener. Each button handler dismisses through the activity and then calls the stored
 * DialogInterface listener, which it reads at click time, so listeners set after create() still
 * apply. Showing and dismissing go through the activity and are skipped once it is finishing.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 直接使用{@code BaseMarketDialog.Builder.create()}的调用方式 <br>
 * 在构建Dialog时候，不需要进行继承，这个类提供了常用的Dialog界面，其余不能涵盖的可以使用
 * {@code setContentView}方法设置真正的内容View
 */
public class BaseMarketDialog extends Dialog {

    /**
     * Owning activity: it supplies the window background and animation resources, and it is handed
     * the dialog on show and dismiss.
     */
    private MarketBaseActivity activity;

    /**
     * The constructor leaves this null; Builder assigns it right after constructing the dialog.
     */
    protected AlertDialogView contentView;

    protected BaseMarketDialog(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;

        // Window features must be requested before setContentView, so the title bar is dropped
        // here, before any content is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(this.activity.getDrawableRes(R.drawable.bg_dialog_body));
        getWindow().setWindowAnimations(R.style.CustomDialogAnimation);
        // By default a touch outside the window cancels the dialog.
        setCanceledOnTouchOutside(true);
    }

    /**
     * 获取dialog的创建或初始化activity
     */
    public MarketBaseActivity getActivity() {
        return this.activity;
    }

    public AlertDialogView getContentView() {
        return this.contentView;
    }

    public void dismissDialog() {
        // A null or finishing activity makes this call do nothing.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.dismissDialog(BaseMarketDialog.this);
        }
    }

    public void showDialog() {
        if (this.activity != null && !this.activity.isFinishing()) {
            // The activity tracks the dialog under the dialog's hashCode as key.
            this.activity.addDialog(hashCode(), BaseMarketDialog.this);
        }
    }

    /** Same as {@link #showDialog()}: nothing shows once the activity finishes. */
    public void showSafely() {
        showDialog();
    }

    /**
     * Holds the dialog under construction plus the listeners its button handlers call; create()
     * hands back this same instance, so builder calls made after create() still change it.
     */
    public static class Builder {

        private MarketBaseActivity activity;
        public BaseMarketDialog dialog;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private View.OnClickListener titleExitListener;
        /**
         * Read only by the positive button handler; the neutral, negative and title close handlers
         * dismiss unconditionally.
         */
        private boolean autoDismiss = true;

        public Builder(MarketBaseActivity activity) {
            this.activity = activity;
            dialog = new BaseMarketDialog(activity);
            // The anonymous subclass routes the content view's width query to the builder, so a
            // Builder subclass can change it by overriding getDefaultDialogWidth.
            dialog.contentView = new AlertDialogView(activity) {
                @Override
                public int getDialogWidth() {
                    return Builder.this.getDefaultDialogWidth();
                }
            };
            dialog.contentView.setPositiveButtonText(R.string.ok);
            dialog.contentView.setPositiveButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissal is requested before the listener runs; with autoDismiss false it
                    // is skipped, and the listener must close the dialog itself if needed.
                    if (autoDismiss) {
                        dialog.dismissDialog();
                    }

                    // The field is read at click time, so a listener set after create() is still
                    // used; with no listener the click only dismisses (or does nothing when
                    // autoDismiss is false).
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            dialog.contentView.setNeutralButtonText(R.string.ignore);
            dialog.contentView.setNeutralButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                    if (neutralListener != null) {
                        neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
            // The neutral button starts hidden; setNeutralButtonVisible(true) shows it with its
            // default ignore text.
            dialog.contentView.setNeutralButtonVisible(false);

            dialog.contentView.setNegativeButtonText(R.string.cancel);
            dialog.contentView.setNegativeButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            // Requested before setContentView for the same ordering reason as in the dialog
            // constructor.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialog.contentView);
            // The window width comes from the dlg_content_width dimension, while the height wraps
            // the content.
            dialog.getWindow().setLayout(
                    this.activity.getDimenOffset(R.dimen.dlg_content_width),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // The close button in the title always dismisses, then passes the clicked View, not
            // the dialog, to titleExitListener.
            dialog.contentView.setTitleExitClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                    if (titleExitListener != null) {
                        titleExitListener.onClick(v);
                    }
                }
            });

            dialog.setContentView(dialog.contentView);
            dialog.getWindow().setLayout(
                    this.activity.getDimenOffset(R.dimen.dlg_content_width),
                    WindowManager.LayoutParams.WRAP_CONTENT);

        }
        
        /**
         * WRAP_CONTENT is the width the content view gets by default; a Builder subclass overrides
         * this to supply another.
         */
        protected int getDefaultDialogWidth(){
            return WindowManager.LayoutParams.WRAP_CONTENT;
        }

        /**
         * 设置Dialog显示的标题
         */
        public Builder setTitle(int titleId) {
            dialog.contentView.setTitle(titleId);
            return this;
        }

        /**
         * 设置Dialog显示的标题
         */
        public Builder setTitle(CharSequence title) {
            // A null title is ignored, leaving the title last set on the content view in place.
            if (title != null) {
                dialog.contentView.setTitle(title);
            }
            return this;
        }

        /**
         * 设置标题右侧关闭按钮是否显示
         */
        public Builder setTitleExitVisible(boolean visible) {
            dialog.contentView.setTitleExitVisible(visible);
            return this;
        }

        /**
         * 设置标题右侧关闭按钮监听器
         */
        public Builder setTitleExitListener(View.OnClickListener listener) {
            this.titleExitListener = listener;
            return this;
        }

        /**
         * 设置LOGO是否显示
         */
        public void setLogoVisible(boolean visiable) {
            // Returns nothing, so unlike the other setters it cannot be chained.
            dialog.contentView.setLogoVisible(visiable);
        }

        /**
         * 设置底部按钮是否显示
         */
        public Builder setButtonsVisible(boolean buttonsVisible) {
            dialog.contentView.setButtonsVisible(buttonsVisible);
            return this;
        }

        /**
         * 设置Dialog显示的确认按钮文字
         */
        public Builder setPositiveButtonText(int textId) {
            dialog.contentView.setPositiveButtonText(textId);
            return this;
        }

        /**
         * 设置Dialog显示的确认按钮文字
         */
        public Builder setPositiveButtonText(CharSequence text) {
            // A null text keeps the default ok text or whichever text was set last.
            if (text != null) {
                dialog.contentView.setPositiveButtonText(text);
            }
            return this;
        }

        /**
         * 设置确认按钮点击监听器
         */
        public Builder setPositiveButtonListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        /**
         * 设置第三个按钮是否显示
         */
        public Builder setNeutralButtonVisible(boolean visible) {
            dialog.contentView.setNeutralButtonVisible(visible);
            return this;
        }

        /**
         * 设置第三个按钮显示文字
         */
        public Builder setNeutralButtonText(int textId) {
            dialog.contentView.setNeutralButtonText(textId);
            return this;
        }

        /**
         * 设置第三个按钮点击监听器
         */
        public Builder setNeutralButtonListener(DialogInterface.OnClickListener listener) {
            neutralListener = listener;
            return this;
        }

        /**
         * 设置取消按钮是否显示
         */
        public Builder setNegativeButtonVisible(boolean visiable) {
            dialog.contentView.setNegativeButtonVisible(visiable);
            return this;
        }

        /**
         * 设置取消按钮文字
         */
        public Builder setNegativeButtonText(int textId) {
            dialog.contentView.setNegativeButtonText(textId);
            return this;
        }

        /**
         * 设置取消按钮文字
         */
        public Builder setNegativeButtonText(CharSequence text) {
            // A null text keeps the default cancel text or whichever text was set last.
            if (text != null) {
                dialog.contentView.setNegativeButtonText(text);
            }
            return this;
        }

        /**
         * 设置取消按钮监听器
         */
        public Builder setNegativeButtonListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        /**
         * 设置中间显示的内容
         */
        public Builder setContentText(int textId) {
            dialog.contentView.setTextContent(textId);
            return this;
        }
        

        /**
         * 设置中间显示的内容
         */
        public Builder setContentText(CharSequence text) {
            // A null text leaves the current content text untouched.
            if (text != null) {
                dialog.contentView.setTextContent(text);
            }
            return this;
        }
        
        /** False keeps the dialog open after the positive button. */
        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setMessage(CharSequence message, boolean isAgreement) {
            if (message != null) {
                // The isAgreement flag is passed to the content view unchanged; a null message is
                // ignored.
                dialog.contentView.setMessageText(message, isAgreement);
            }
            return this;
        }

        /**
         * 设置内容为Grid的ListAdapter
         */
        public Builder setGridAdapter(ListAdapter adapter) {
            dialog.contentView.setGridContent(adapter);
            return this;
        }

        /**
         * 设置中间显示的内容为View
         */
        public Builder setContentView(View view) {
            // Sets the middle area of the AlertDialogView, not the dialog window's content.
            dialog.contentView.setContentView(view);
            return this;
        }

        /**
         * 用传进来的view替换原来的内容view
         */
        public Builder addContentView(View view, ViewGroup.LayoutParams layoutParams) {
            // Hands both the view and its layout params to replaceContent on the content view.
            dialog.contentView.replaceContent(view, layoutParams);
            return this;
        }

        /**
         * 设置dialog是否可以取消
         */
        public Builder setCancelable(boolean cancelable) {
            // Acts on the dialog itself rather than on the content view.
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * 设置dialog dismiss监听
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }

        public Builder show() {
            // Only adjusts the content view's title height and returns the builder; it does not
            // call showDialog, so displaying still goes through create().showDialog().
            dialog.contentView.setLotteryTitleHeight();
            return this;
        }

        /**
         * 返回构建好的Dialog
         */
        public BaseMarketDialog create() {
            // Returns the instance made in the constructor, so repeated calls yield the same
            // dialog.
            return dialog;
        }
    }

}
