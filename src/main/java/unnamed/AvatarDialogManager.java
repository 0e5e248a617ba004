/*
 * Builds the change-avatar dialog view, sends taps on its take-photo and pick-photo buttons to one
 * registered AvatarActionListener, and closes the hosting activity after each tap. openPhotoPicker
 * instead starts PhotosActionPickerDialogActivity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PhotosActionPickerDialogActivity;
import com.azyx.play.R;

/**
 * Process-wide instance holding the activity from the latest getInstance call; openPhotoPicker and
 * inflate use that activity.
 */
public class AvatarDialogManager {

    private MarketBaseActivity activity;

    private AvatarActionListener listener;

    private static AvatarDialogManager instance;

    private AvatarDialogManager(MarketBaseActivity activity) {
        this.activity = activity;
    }

    public static synchronized AvatarDialogManager getInstance(
            MarketBaseActivity activity) {
        if (instance == null) {
            instance = new AvatarDialogManager(activity);
        }
        // Runs even when the instance already existed, so getInstance(a) followed by
        // getInstance(b) leaves b stored and a no longer referenced here.
        instance.activity = activity;
        return instance;
    }

    /**
     * 打开照片选取器
     */
    public void openPhotoPicker() {
        // 选择头像
        Intent intent = new Intent(activity,
                PhotosActionPickerDialogActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 生成更换头像界面
     */
    public View createDialogView(final MarketBaseActivity contentView) {
        // Inflates through the stored activity, while the click handler finishes the contentView
        // argument; the two may be different activities.
        View view = activity.inflate(R.layout.dialog_change_avatar);

        TextView tvTakePhoto = (TextView) view.findViewById(R.id.btn_take_photo);
        TextView tvPickPhoto = (TextView) view.findViewById(R.id.btn_pick_photo);
        // The local name shadows the field, so the handler reaches the registered listener through
        // AvatarDialogManager.this.listener. It reads the field at click time: a listener set
        // after the view is built still gets called, and a null listener only skips the callback
        // while contentView is still finished.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        if (AvatarDialogManager.this.listener != null) {
                            AvatarDialogManager.this.listener.onTakePhoto();
                        }
                        contentView.finish();
                        break;
                    case R.id.btn_pick_photo:
                        if (AvatarDialogManager.this.listener != null) {
                            AvatarDialogManager.this.listener.onPickPhoto();
                        }
                        contentView.finish();
                        break;
                    default:
                        if (AvatarDialogManager.this.listener != null) {
                            AvatarDialogManager.this.listener.onCancel();
                        }
                        contentView.finish();
                        break;
                }
            }
        };
        tvTakePhoto.setOnClickListener(listener);
        tvPickPhoto.setOnClickListener(listener);
        return view;
    }

    public void setListener(AvatarActionListener listener) {
        // Replaces any earlier listener; passing null turns the callbacks off while the buttons
        // still close contentView.
        this.listener = listener;
    }

    public interface AvatarActionListener {
        public void onTakePhoto();

        public void onPickPhoto();

        public void onCancel();
    }

}
