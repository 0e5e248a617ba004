package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The market's common dialog in the form the download and web code build it: a
 * {@link DialogBuilder} with button-named setters.
 */
public class MarketDialog extends DialogBuilder {

    protected MarketDialog(MarketBaseActivity activity) {
        super(activity);
    }

    public static class Builder extends DialogBuilder.Builder {

        public Builder(MarketBaseActivity activity) {
            super(activity);
        }

        @Override
        protected DialogBuilder createDialog(MarketBaseActivity activity) {
            return new MarketDialog(activity);
        }

        @Override
        public Builder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public Builder setMessageRes(int messageId) {
            super.setMessageRes(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            setMessageText(message);
            return this;
        }

        /**
         * isAgreement lays the message out as an agreement text (see AlertDialogView).
         */
        public Builder setMessage(CharSequence message, boolean isAgreement) {
            if (message != null) {
                controller.contentView.setMessageText(message, isAgreement);
            }
            return this;
        }

        public Builder setPositiveButton(int textId) {
            setPositiveRes(textId);
            return this;
        }

        @Override
        public Builder setPositiveListener(android.content.DialogInterface.OnClickListener listener) {
            super.setPositiveListener(listener);
            return this;
        }

        @Override
        public Builder setNegativeListener(android.content.DialogInterface.OnClickListener listener) {
            super.setNegativeListener(listener);
            return this;
        }

        public Builder setNeutralVisible(boolean visible) {
            controller.contentView.setNeutralButtonVisible(visible);
            return this;
        }

        public Builder setNeutralButton(int textId) {
            controller.contentView.setNeutralButtonText(textId);
            return this;
        }

        @Override
        public Builder setNeutralListener(android.content.DialogInterface.OnClickListener listener) {
            super.setNeutralListener(listener);
            return this;
        }

        public Builder setIconVisible(boolean visible) {
            controller.contentView.setLogoVisible(visible);
            return this;
        }

        public Builder setCancelOutside(boolean cancel) {
            setCancelOnTouchOutside(cancel);
            return this;
        }

        @Override
        public MarketDialog create() {
            return (MarketDialog) controller;
        }
    }
}
