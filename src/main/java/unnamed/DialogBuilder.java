package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;

import com.azyx.play.R;
import com.priravan.market.ui.MarketBaseActivity;

/**
 * Market dialog built by {@link DialogBuilder.Builder}: title, message or custom content, and up
 * to three buttons on an {@link AlertDialogView}. Every button closes the dialog before its
 * listener runs.
 */
public class DialogBuilder extends BaseMarketDialog {

    protected DialogBuilder(MarketBaseActivity activity) {
        super(activity);
    }

    /**
     * The view that holds the title bar (logo, title, exit button).
     */
    public AlertDialogView getTitleBar() {
        return contentView;
    }

    public static class Builder {

        /** The dialog being built; create() returns it. */
        public final DialogBuilder controller;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;

        public Builder(MarketBaseActivity activity) {
            controller = createDialog(activity);
            controller.contentView = new AlertDialogView(activity) {
                @Override
                public int getDialogWidth() {
                    return Builder.this.getDialogWidth();
                }
            };
            controller.contentView.setPositiveButtonText(R.string.ok);
            controller.contentView.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.dismissDialog();
                    if (positiveListener != null) {
                        positiveListener.onClick(controller, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            controller.contentView.setNegativeButtonText(R.string.cancel);
            controller.contentView.setNegativeButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.dismissDialog();
                    if (negativeListener != null) {
                        negativeListener.onClick(controller, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            controller.contentView.setNeutralButtonVisible(false);
            controller.contentView.setNeutralButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.dismissDialog();
                    if (neutralListener != null) {
                        neutralListener.onClick(controller, DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
            controller.contentView.setTitleExitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.dismissDialog();
                }
            });
            controller.setContentView(controller.contentView);
            controller.getWindow().setLayout(activity.getDimenOffset(R.dimen.dlg_content_width),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        /**
         * The dialog instance this builder fills; a subclass may return its own kind.
         */
        protected DialogBuilder createDialog(MarketBaseActivity activity) {
            return new DialogBuilder(activity);
        }

        /**
         * Width handed to the dialog view; WRAP_CONTENT unless a subclass says otherwise.
         */
        protected int getDialogWidth() {
            return WindowManager.LayoutParams.WRAP_CONTENT;
        }

        public Builder setTitle(int titleId) {
            controller.contentView.setTitle(titleId);
            return this;
        }

        public Builder setTitleRes(int titleId) {
            return setTitle(titleId);
        }

        public Builder setTitleText(CharSequence title) {
            controller.contentView.setTitle(title);
            return this;
        }

        public Builder setMessageRes(int messageId) {
            controller.contentView.setTextContent(messageId);
            return this;
        }

        public Builder setMessageText(CharSequence message) {
            if (message != null) {
                controller.contentView.setTextContent(message);
            }
            return this;
        }

        /**
         * Replaces the content with the given view and layout params.
         */
        public Builder setCustomView(View view, ViewGroup.LayoutParams params) {
            controller.contentView.replaceContent(view, params);
            return this;
        }

        public Builder setView(View view) {
            controller.contentView.setContentView(view);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter) {
            controller.contentView.setGridContent(adapter);
            return this;
        }

        public Builder setPositiveRes(int textId) {
            controller.contentView.setPositiveButtonText(textId);
            return this;
        }

        public Builder setPositiveText(int textId) {
            return setPositiveRes(textId);
        }

        public Builder setPositiveText(CharSequence text) {
            controller.contentView.setPositiveButtonText(text);
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeRes(int textId) {
            controller.contentView.setNegativeButtonText(textId);
            return this;
        }

        public Builder setNegativeText(int textId) {
            return setNegativeRes(textId);
        }

        public Builder setNegativeText(CharSequence text) {
            controller.contentView.setNegativeButtonText(text);
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        /**
         * Setting the neutral text shows the third button.
         */
        public Builder setNeutralText(int textId) {
            controller.contentView.setNeutralButtonText(textId);
            controller.contentView.setNeutralButtonVisible(true);
            return this;
        }

        public Builder setNeutralListener(DialogInterface.OnClickListener listener) {
            neutralListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            controller.setCancelable(cancelable);
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancel) {
            controller.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public DialogBuilder create() {
            return controller;
        }
    }
}
