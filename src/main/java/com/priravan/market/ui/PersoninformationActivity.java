/*
 * Shows the signed-in user's profile (avatar, user name and nickname) and opens the screens that
 * change them, reset the password or log out. Loading goes through a StatefulContentView:
 * bindContent runs initViews, which reads the session id, fetches a LoginResult and logs in again
 * with its account and password. createContentView fills the layout from that userInfo and starts
 * the avatar load through ImageLoader3, which answers through the ImageTarget methods. A new
 * avatar is picked from the gallery or camera, cropped in CorpBitmapActivity, re-encoded as PNG
 * and uploaded by uploadAvatar on a TaskRunner thread. uploadCancelled, currentRequest and
 * uploadResponse are shared between the upload, the cancel handler and a 5-second timeout task,
 * and AppPreferenceStore changes keep the texts, the avatar and the upload URL current or close
 * the page.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azyx.play.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

import unnamed.ActionBarLayout;
import unnamed.AccountManager;
import unnamed.AvatarDialogManager;
import unnamed.TaskRunner;
import unnamed.AzplayStorage;
import unnamed.DrawableCache;
import unnamed.FileUtils;
import unnamed.ImageLoader3;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.LoginProtocol;
import unnamed.LoginRequest;
import unnamed.LoginResult;
import unnamed.AccountManager2;
import unnamed.StatefulContentView;
import unnamed.AppPreferenceStore;
import unnamed.StatRequest;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.DrawableUtils;
import unnamed.TitleActionBar;
import unnamed.HttpClient;

public class PersoninformationActivity extends ActionBarActivity implements DialogInterface.OnCancelListener, View.OnClickListener, ImageLoader3.ImageTarget, AccountManager.AccountDataListener, AppPreferenceStore.PreferenceListener {
    private TitleActionBar actionBar;
    private LinearLayout photoLayout;
    private LinearLayout usernameLayout;
    private LinearLayout nickNameLayout;
    private LinearLayout resetPasswordLayout;
    private Button logoutButton;
    private ImageView avatarView;
    private View rootView;
    private TextView usernameText;
    private TextView usernameHeadText;
    private TextView nickNameText;
    private StatefulContentView contentPage;
    private LoginResult userInfo;
    private String sid;
    private boolean loadSucceeded;
    private boolean isThirdLogin;
    /**
     * Static, so the timestamped camera file name is kept outside any one instance; onTakePhoto
     * sets it and onActivityResult reads it to find the photo and later delete it.
     */
    public static String cameraCacheName;
    /**
     * Target for avatar uploads, refreshed in onStart, on each tap of the photo row and on an
     * AVATAR_UPLOAD_URL preference change; an empty value makes uploadAvatar stop before sending.
     */
    private String avatarUploadUrl;
    /**
     * Set by onCancel when the upload dialog is cancelled and read by uploadListener; uploadAvatar
     * resets it to false before each upload.
     */
    private boolean uploadCancelled;
    /**
     * The in-flight HTTP request as reported by HttpClient, kept so that a later cancel can abort
     * it.
     */
    private HttpRequestBase currentRequest;
    private AppPreferenceStore accountManager;
    private LoadingDialog progressDialog;
    private ImageLoader3 imageLoader;
    AvatarDialogManager avatarDialogManager=null;
    /**
     * Null while an upload is running; uploadAvatar sets it to the server reply, or to "" when
     * there is none, which is how uploadTimeoutTask tells a finished upload from a pending one.
     */
    String uploadResponse;
    /**
     * Posted 5000 ms after an upload starts. If no reply has been stored by then, it cancels the
     * upload through onCancel, closes dialog 19 and shows the connection error toast; otherwise it
     * does nothing.
     */
    private Runnable uploadTimeoutTask = new Runnable(){

        @Override
        public void run() {
            if (PersoninformationActivity.this.uploadResponse == null) {
                PersoninformationActivity.this.onCancel((DialogInterface)PersoninformationActivity.this.progressDialog);
                if (this != null && !PersoninformationActivity.this.isFinishing()) {
                    PersoninformationActivity.this.dismissDialogById(19);
                    PersoninformationActivity.this.showToastById(R.string.service_connection_error_title, Toast.LENGTH_SHORT);
                }
            }
        }
    };
    /**
     * Passed to HttpClient.upload. When the client creates its request, a cancel that has already
     * happened aborts it at once and the method returns true; otherwise the request is kept in
     * currentRequest. onCancel also calls onRequestCreated with the stored request, which is how a
     * cancel during the upload aborts it.
     */
    private HttpClient.AbortHandler uploadListener = new HttpClient.AbortHandler() {

        @Override
        public synchronized boolean onRequestCreated(HttpRequestBase httpRequest) {
            if (PersoninformationActivity.this.uploadCancelled && httpRequest != null) {
                httpRequest.abort();
                PersoninformationActivity.this.currentRequest = null;
            } else {
                PersoninformationActivity.this.currentRequest = httpRequest;
            }
            return PersoninformationActivity.this.uploadCancelled;
        }

        @Override
        public boolean isCancelled() {
            return PersoninformationActivity.this.uploadCancelled;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        // The store and the image loader are assigned and the listeners registered before
        // super.onCreate, so they are already in place for anything it sets off.
        this.accountManager = AppPreferenceStore.getInstance(this);
        this.accountManager.addListener(this);
        AccountManager.getInstance(this).checkAccount();
        AccountManager.getInstance(this).setCallback(this);
        this.imageLoader = ImageLoader3.getInstance(this);
        super.onCreate(savedInstanceBundle);
        // contentPage is non-null here only if super.onCreate has already run createContentView;
        // the first load is started at this point.
        if (this.contentPage != null) {
            this.contentPage.startLoad();
        }
        // Page 0 records the opening of this screen; the click handlers report 1, 2, 3 and 6.
        reportPage(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read each time the screen becomes visible, so a URL changed while another screen was
        // in front is picked up.
        this.avatarUploadUrl = this.accountManager.getAvatarUploadUrl();
    }

    @Override
    public View createContentView() {
        this.contentPage = new StatefulContentView(this){

            @Override
            public boolean bindContent(View view) {
                // The result is kept in loadSucceeded as well as returned to the content view.
                PersoninformationActivity.this.loadSucceeded = PersoninformationActivity.this.initViews();
                return PersoninformationActivity.this.loadSucceeded;
            }

            @Override
            public View createContentView() {
                // The layout is inflated first so that avatarView exists before loadAvatar starts
                // writing to it.
                View rootView = PersoninformationActivity.this.createInfoView();
                PersoninformationActivity.this.loadAvatar();
                return rootView;
            }

        };
        return this.contentPage;
    }

    private boolean initViews() {
        this.sid = AppPreferenceStore.getInstance(this).getSID();
        boolean succeeded = false;
        // Without a non-blank session id no request is made and the method returns false.
        if (this.sid != null && !StringUtils2.isBlank(this.sid)) {
            AccountManager2.getNetworkType(this);
            LoginProtocol lRequest = new LoginProtocol(this);
            int state = lRequest.fetch();
            // Two requests run in a row: LoginProtocol fetches the user record, then LoginRequest
            // logs in again with that record's account and password, writing into the same
            // userInfo. Success needs both to return 200; if the first fails, userInfo keeps its
            // old value, and if the second fails, it is set to null.
            if (state == 200) {
                this.userInfo = (LoginResult)lRequest.getResult();
                // The uid and user token are stored before the second login, so they are saved
                // even when that login fails.
                this.accountManager.setUid(this.userInfo.getUid());
                this.accountManager.setUserToken(this.userInfo.getUserToken());
                // Any non-zero third-party login type counts as a third-party account;
                // createInfoView uses this flag to hide the password row.
                this.isThirdLogin = this.userInfo.getThirdLoginType() != 0;
                LoginRequest loginRequest = new LoginRequest(this);
                state = loginRequest.setParams(this.userInfo.getAccount(), this.userInfo.getPassword()).setTarget(this.userInfo).request();
                if (state != 200) {
                    this.userInfo = null;
                } else {
                    succeeded = true;
                }
            }
        }
        return succeeded;
    }

    @Override
    public ActionBarLayout createActionBar() {
        this.actionBar = new TitleActionBar(this);
        this.actionBar.setActionVisibility(-4, View.GONE);
        this.actionBar.setActionVisibility(-1, View.GONE);
        this.actionBar.setTitle(R.string.person_imformation_title);
        return this.actionBar;
    }

    /**
     * An empty avatar URL falls back to the default image. Otherwise ImageLoader3 reports back
     * through setDrawable and the other callbacks below.
     */
    private void loadAvatar() {
        String avatarUrl = AppPreferenceStore.getInstance(this).getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
            this.imageLoader.displayImage(avatarUrl, this);
        } else {
            this.showDefaultAvatar();
        }
    }

    @SuppressLint(value={"ResourceAsColor"})
    private void showDefaultAvatar() {
        if (this != null && !this.isFinishing()) {
            TaskRunner.execute(new Runnable(){

                @Override
                public void run() {
                    // The drawable is built on a TaskRunner thread and handed back to the UI
                    // thread with runOnUi to be applied to the view.
                    final Drawable d = DrawableUtils.toAvatarDrawable(PersoninformationActivity.this.getResDrawable(R.drawable.ic_photo));
                    // The bounds copy avatarView's current left, top, right and bottom, so the
                    // drawable covers the view's laid-out area.
                    d.setBounds(PersoninformationActivity.this.avatarView.getLeft(), PersoninformationActivity.this.avatarView.getTop(), PersoninformationActivity.this.avatarView.getRight(), PersoninformationActivity.this.avatarView.getBottom());
                    PersoninformationActivity.this.runOnUi(new Runnable(){

                        @Override
                        public void run() {
                            PersoninformationActivity.this.avatarView.setBackgroundDrawable(d);
                        }
                    });
                }
            });
        }
    }

    private void setAvatarDrawable(final Drawable d, final boolean needResize) {
        TaskRunner.execute(new Runnable(){

            @Override
            public void run() {
                // Same path as showDefaultAvatar, but for a loaded image; a null conversion result
                // or a missing avatarView leaves the current picture in place.
                final Drawable drawable = DrawableUtils.toAvatarDrawable(d);
                if (drawable != null && PersoninformationActivity.this.avatarView != null) {
                    drawable.setBounds(PersoninformationActivity.this.avatarView.getLeft(), PersoninformationActivity.this.avatarView.getTop(), PersoninformationActivity.this.avatarView.getRight(), PersoninformationActivity.this.avatarView.getBottom());
                    PersoninformationActivity.this.runOnUi(new Runnable(){

                        @Override
                        public void run() {
                            PersoninformationActivity.this.avatarView.setBackgroundDrawable(drawable);
                        }
                    });
                }
            }
        });
    }

    private View createInfoView() {
        this.rootView = View.inflate(this, R.layout.person_information_layout, null);
        this.photoLayout = (LinearLayout)this.rootView.findViewById(R.id.my_lin_photo);
        this.avatarView = (ImageView)this.rootView.findViewById(R.id.img_photo);
        this.usernameLayout = (LinearLayout)this.rootView.findViewById(R.id.my_lin_username);
        this.usernameText = (TextView)this.rootView.findViewById(R.id.my_user_name);
        this.usernameHeadText = (TextView)this.rootView.findViewById(R.id.my_user_name_head);
        this.nickNameLayout = (LinearLayout)this.rootView.findViewById(R.id.my_lin_nick_name);
        this.nickNameText = (TextView)this.rootView.findViewById(R.id.my_nick_name);
        this.resetPasswordLayout = (LinearLayout)this.rootView.findViewById(R.id.my_lin_reset_psw);
        this.logoutButton = (Button)this.rootView.findViewById(R.id.my_logout);
        // Third-party accounts get no password row; for all others a tap opens
        // ChangePasswordActivity through onClick.
        if (this.isThirdLogin) {
            this.resetPasswordLayout.setVisibility(View.GONE);
        } else {
            this.resetPasswordLayout.setOnClickListener(this);
        }
        // Shows the user name, or the account when the name is blank.
        if (!StringUtils2.isBlank(this.userInfo.getUserName())) {
            this.usernameText.setText(this.userInfo.getUserName());
        } else {
            this.usernameText.setText(this.userInfo.getAccount());
        }
        // The stored nickname takes priority over the user name from the login result; only a null
        // nick falls back, and an empty one is shown as empty.
        if (this.accountManager.getNick() != null) {
            this.nickNameText.setText(this.accountManager.getNick());
        } else {
            this.nickNameText.setText(this.userInfo.getUserName());
        }
        // A disabled user name row gets its heading in the general_rule_c_3 colour.
        if (!this.usernameLayout.isEnabled()) {
            this.usernameHeadText.setTextColor(this.getResColor(R.color.general_rule_c_3));
        }
        this.photoLayout.setOnClickListener(this);
        this.usernameLayout.setOnClickListener(this);
        this.nickNameLayout.setOnClickListener(this);
        this.logoutButton.setOnClickListener(this);
        return this.rootView;
    }

    @Override
    public void onClick(View view) {
        // Each branch except logout first reports its page number through reportPage.
        switch (view.getId()) {
            case R.id.my_lin_photo: {
                this.reportPage(1);
                // The upload URL is re-read before the picker opens, so the upload that follows
                // uses the latest value.
                this.avatarUploadUrl = this.accountManager.getAvatarUploadUrl();
                this.showPhotoPicker();
                break;
            }
            case R.id.my_lin_username: {
                this.reportPage(2);
                // When the store says the account cannot be updated, only a toast is shown and no
                // screen opens.
                if (!this.accountManager.isCanUpdateAccount()) {
                    this.showToastById(R.string.person_information_username_toast, Toast.LENGTH_SHORT);
                    return;
                }
                Intent resetUserNameIntent = new Intent(this, PersoninformationResetUserName.class);
                // Extras are added only when userInfo is loaded; the nickname screen always gets
                // NICK_NAME, even when it is null.
                if (this.userInfo != null) {
                    resetUserNameIntent.putExtra("IS_THIRD_LOGIN", this.isThirdLogin);
                    resetUserNameIntent.putExtra("USER_ACCOUNT", this.userInfo.getUserName());
                }
                this.startActivity(resetUserNameIntent);
                break;
            }
            case R.id.my_lin_nick_name: {
                this.reportPage(3);
                Intent restNickIntent = new Intent(this, PersoninformationResetNickName.class);
                if (this.userInfo != null) {
                    restNickIntent.putExtra("IS_THIRD_LOGIN", this.isThirdLogin);
                }
                restNickIntent.putExtra("NICK_NAME", this.accountManager.getNick());
                this.startActivity(restNickIntent);
                break;
            }
            case R.id.my_lin_reset_psw: {
                this.reportPage(6);
                Intent pwdIntent = new Intent(this, ChangePasswordActivity.class);
                this.startActivity(pwdIntent);
                break;
            }
            case R.id.my_logout: {
                Intent logoutIntent = new Intent(this, AccountLogoutActivity.class);
                this.startActivity(logoutIntent);
                break;
            }
        }
    }

    private void showPhotoPicker() {
        // The listener is installed before openPhotoPicker so the picker's choice reaches this
        // activity. Each choice starts an activity whose request code onActivityResult routes on:
        // 10 for the gallery, 9 for the camera app, 12 for AccountCaptureActivity.
        AvatarDialogManager.getInstance(this).setListener(new AvatarDialogManager.AvatarActionListener(){

            @Override
            public void onCancel() {
            }

            @Override
            public void onPickPhoto() {
                Intent galleryIntent = new Intent("android.intent.action.PICK", (Uri)null);
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // If no app can handle the pick, nothing happens.
                if (PersoninformationActivity.this.isIntentAvailable(galleryIntent)) {
                    PersoninformationActivity.this.startActivityForResult(galleryIntent, 10);
                }
            }

            @Override
            public void onTakePhoto() {
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Each capture gets a new name, e.g. avatar_camara_cache1234 when
                // currentTimeMillis returns 1234; it has to be set before createCameraCacheFile
                // builds the output path from it.
                cameraCacheName = "avatar_camara_cache" + System.currentTimeMillis();
                captureIntent.putExtra("output", Uri.fromFile(PersoninformationActivity.this.createCameraCacheFile()));
                // If no camera app can take the capture intent, AccountCaptureActivity is started
                // instead with request code 12.
                if (!PersoninformationActivity.this.isIntentAvailable(captureIntent)) {
                    Intent intent = new Intent();
                    intent.setClass(PersoninformationActivity.this, AccountCaptureActivity.class);
                    PersoninformationActivity.this.startActivityForResult(intent, 12);
                } else {
                    PersoninformationActivity.this.startActivityForResult(captureIntent, 9);
                }
            }
        });
        AvatarDialogManager.getInstance(this).openPhotoPicker();
    }

    private File createCameraCacheFile() {
        // Reads the static cameraCacheName, so onTakePhoto must set it first.
        String cameraCacheFilePath = AzplayStorage.getScreenDirectory() + cameraCacheName;
        return new File(cameraCacheFilePath);
    }

    private void handleCroppedImage(Uri cacheUri) {
        // uploadAvatar does file and network I/O, so it runs on a TaskRunner thread; it takes its
        // image from the file returned by getCropCacheFile.
        TaskRunner.execute(new Runnable(){

            @Override
            public void run() {
                PersoninformationActivity.this.uploadAvatar();
            }
        });
    }

    private void uploadAvatar() {
        File cropCacheFile = null;
        try {
            cropCacheFile = this.getCropCacheFile();
            if (cropCacheFile == null) {
                return;
            }
            Logger.verbose("before length=" + cropCacheFile.length());
            // The file is read once into a 524288-byte buffer, decoded, and written back over
            // itself as PNG at quality 100; if the bitmap does not decode, the method returns
            // before any upload.
            byte[] buffer = new byte[524288];
            FileInputStream reader = new FileInputStream(cropCacheFile);
            reader.read(buffer);
            Logger.verbose("read bytes count=" + buffer.length);
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            reader.close();
            if (bitmap == null) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(cropCacheFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            Logger.verbose("after length=" + cropCacheFile.length());
        }
        catch (Exception e2) {
            Logger.printError(e2);
        }
        // No upload happens without the file, an upload URL, or an activity that is still running.
        if (!cropCacheFile.exists() || TextUtils.isEmpty(this.avatarUploadUrl) || this == null || this.isFinishing()) {
            return;
        }
        // The timeout is scheduled before the dialog is shown and the upload starts, so it counts
        // from here.
        this.runOnUiDelayed(this.uploadTimeoutTask, 5000L);
        this.runOnUi(new Runnable(){

            @Override
            public void run() {
                Logger.debug("== uploadAvatar uploadAvatar progressDialog");
                PersoninformationActivity.this.progressDialog = new LoadingDialog(PersoninformationActivity.this);
                // The dialog can be cancelled and routes cancels to onCancel, which sets
                // uploadCancelled; it is registered under id 19, the id every later
                // dismissDialogById call uses.
                PersoninformationActivity.this.progressDialog.setCancelable(true);
                PersoninformationActivity.this.progressDialog.setDialogTitle(PersoninformationActivity.this.getResString(R.string.dlg_msg_uploading_avatar));
                PersoninformationActivity.this.progressDialog.setOnCancelListener((DialogInterface.OnCancelListener)PersoninformationActivity.this);
                PersoninformationActivity.this.addDialog(19, PersoninformationActivity.this.progressDialog);
            }
        });
        try {
            // Both fields are reset before the upload, so a reply or cancel left over from an
            // earlier upload cannot affect this one.
            this.uploadResponse = null;
            this.uploadCancelled = false;
            HttpClient httpClient = HttpClient.getInstance(this);
            this.uploadResponse = httpClient.upload(this.avatarUploadUrl, cropCacheFile, this.uploadListener, true);
            // A null reply means no result: the crop file is deleted and uploadResponse becomes ""
            // so the pending timeout task stays quiet. After a user cancel only the flag is reset,
            // because the cancelled dialog has already closed; otherwise the dialog is dismissed
            // and the error toast shown.
            if (this.uploadResponse == null) {
                if (cropCacheFile.exists()) {
                    cropCacheFile.delete();
                }
                this.uploadResponse = "";
                if (this.uploadCancelled) {
                    this.uploadCancelled = false;
                } else {
                    this.dismissDialogById(19);
                    this.showToastById(R.string.service_connection_error_title, Toast.LENGTH_SHORT);
                }
            } else {
                JSONObject object = new JSONObject(this.uploadResponse);
                // Only the AVATAR_URL field of the JSON reply is used; a missing or empty value
                // counts as a failed upload.
                String avatarUrl = object.optString("AVATAR_URL");
                if (TextUtils.isEmpty(avatarUrl)) {
                    this.showToastById(R.string.service_connection_error_title, Toast.LENGTH_SHORT);
                } else {
                    // The file is renamed to the hashCode of the new URL, the same naming
                    // getErrorDrawable passes to ImageLoader3. If the rename fails, the crop file
                    // is deleted instead.
                    if (!cropCacheFile.renameTo(new File(AzplayStorage.getScreenDirectory() + avatarUrl.hashCode())) && cropCacheFile.exists()) {
                        cropCacheFile.delete();
                    }
                    // The local file stored under the old URL's hash is removed before the new URL
                    // is saved, so the previous picture is not left in the screen directory.
                    if (!TextUtils.isEmpty(this.accountManager.getAvatarUrl())) {
                        FileUtils.deleteRecursively(AzplayStorage.getScreenDirectory() + this.accountManager.getAvatarUrl().hashCode());
                    }
                    this.accountManager.setAvatarUrl(avatarUrl);
                    this.runOnUi(new Runnable(){

                        @Override
                        public void run() {
                            PersoninformationActivity.this.showToastById(R.string.toast_avatar_upload_successful, Toast.LENGTH_SHORT);
                        }
                    });
                }
                // Runs for both the success case and the empty-URL case.
                this.dismissDialogById(19);
            }
        }
        catch (Exception ee) {
            // A JSON parse error or any other failure closes the dialog and shows the connection
            // error toast.
            Logger.printError(ee);
            this.dismissDialogById(19);
            this.showToastById(R.string.service_connection_error_title, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancels of the upload dialog count. If a request is already in flight, passing it
        // to onRequestCreated aborts it, because uploadCancelled is now true.
        if (this.progressDialog == dialog) {
            this.uploadCancelled = true;
            if (this.currentRequest != null) {
                this.uploadListener.onRequestCreated(this.currentRequest);
            }
        }
    }

    private File getCropCacheFile() {
        // The same fixed name is used for every upload.
        String cropCacheFilePath = AzplayStorage.getScreenDirectory() + "avatar_corp_cache";
        return new File(cropCacheFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results chain through request codes: 10 (gallery), 12 (AccountCaptureActivity) and 9
        // (camera app) each open CorpBitmapActivity with request code 11, and a successful 11
        // starts the upload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7) {
                this.showToast(this.getResString(R.string.register_success), Toast.LENGTH_SHORT);
            } else if (requestCode == 10) {
                // The Uri of the picked image goes straight to the crop screen.
                Uri uri = data.getData();
                Intent intent = new Intent(this, CorpBitmapActivity.class);
                intent.setData(uri);
                this.startActivityForResult(intent, 11);
            } else if (requestCode == 12) {
                Logger.verbose("requstCode = " + requestCode);
                Intent intent = new Intent(this, CorpBitmapActivity.class);
                // For 12 the photo is read from the fixed file avatar_camara_cache, not from the
                // timestamped cameraCacheName.
                String cameraCacheFilePath = AzplayStorage.getScreenDirectory() + "/avatar_camara_cache";
                intent.setData(Uri.fromFile(new File(cameraCacheFilePath)));
                this.startActivityForResult(intent, 11);
            } else if (requestCode == 9 && !TextUtils.isEmpty(cameraCacheName)) {
                Logger.debug("== REQUEST_CAMERA currentCamaraCacheName:" + cameraCacheName);
                Uri uri = Uri.parse("file://" + AzplayStorage.getScreenDirectory() + cameraCacheName);
                Intent intent = new Intent(this, CorpBitmapActivity.class);
                intent.setData(uri);
                this.startActivityForResult(intent, 11);
            } else if (requestCode == 11) {
                this.handleCroppedImage(null);
                // The temporary camera file is deleted after a finished crop as well as after a
                // cancelled one; File.delete just returns false when the file does not exist, e.g.
                // after a gallery pick.
                if (cameraCacheName != null) {
                    new File(AzplayStorage.getScreenDirectory() + cameraCacheName).delete();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Logger.info("Activity.RESULT_CANCELED, requestCode= " + requestCode);
            if (requestCode == 11 && cameraCacheName != null) {
                new File(AzplayStorage.getScreenDirectory() + cameraCacheName).delete();
            }
        }
    }

    @Override
    public void onPreferenceChanged(final String key, Object oldValue, final Object newValue) {
        if (this == null || this.isFinishing()) {
            return;
        }
        // Nothing is handled once the activity is finishing; the check is repeated on the UI
        // thread because the activity may start finishing before the posted task runs.
        this.runOnUi(new Runnable(){

            @Override
            public void run() {
                if (PersoninformationActivity.this == null || PersoninformationActivity.this.isFinishing()) {
                    return;
                }
                if (key.equals("CANUPDATE_ACCOUNT")) {
                } else if (key.equals("land")) {
                    // A null or empty land value clears the stored user info and closes the page.
                    if (newValue == null || newValue.toString().length() == 0) {
                        PersoninformationActivity.this.accountManager.clearUserInfo();
                        PersoninformationActivity.this.finish();
                    } else {
                        // When the account equals the user name, AccountTransactionsActivity is
                        // opened with PAGE_TYPE 12, REQUEST_VIEW_TYPE 0 and the land token as
                        // login_account, user info is cleared and this page finishes; the user
                        // name text is still updated afterwards.
                        if (PersoninformationActivity.this.userInfo != null && PersoninformationActivity.this.userInfo.getAccount().equals(PersoninformationActivity.this.userInfo.getUserName())) {
                            Intent intent = new Intent(PersoninformationActivity.this.getApplicationContext(), AccountTransactionsActivity.class);
                            intent.putExtra("PAGE_TYPE", 12);
                            intent.putExtra("REQUEST_VIEW_TYPE", 0);
                            intent.putExtra("login_account", PersoninformationActivity.this.accountManager.getLandToken());
                            PersoninformationActivity.this.startActivity(intent);
                            PersoninformationActivity.this.accountManager.clearUserInfo();
                            PersoninformationActivity.this.finish();
                        }
                        if (PersoninformationActivity.this.usernameText != null) {
                            PersoninformationActivity.this.usernameText.setText(PersoninformationActivity.this.accountManager.getLandToken());
                        }
                    }
                } else if (key.equals("ACCOUNT")) {
                    // An empty ACCOUNT closes the page; otherwise the text is refreshed from the
                    // store rather than from newValue.
                    if (newValue == null || newValue.toString().length() == 0) {
                        PersoninformationActivity.this.finish();
                    } else if (PersoninformationActivity.this.usernameText != null) {
                        PersoninformationActivity.this.usernameText.setText(PersoninformationActivity.this.accountManager.getAccount());
                    }
                } else if (key.equals("UC_NICK")) {
                    if (newValue == null || newValue.toString().length() == 0) {
                    } else if (PersoninformationActivity.this.nickNameText != null) {
                        PersoninformationActivity.this.nickNameText.setText(PersoninformationActivity.this.accountManager.getNick());
                    }
                } else if (key.equals("AVATAR_URL")) {
                    // The URL is re-read from the store and loaded again through ImageLoader3; an
                    // empty one leaves the current picture.
                    String avatarUrl = PersoninformationActivity.this.accountManager.getAvatarUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        PersoninformationActivity.this.imageLoader.displayImage(avatarUrl, PersoninformationActivity.this);
                    }
                } else if (key.equals("AVATAR_UPLOAD_URL")) {
                    // Keeps later uploads pointed at the new upload URL.
                    PersoninformationActivity.this.avatarUploadUrl = (String)newValue;
                } else if ("UC_BIND_TEL".equals(key)) {
                }
            }
        });
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        // The placeholder comes from the small-drawable cache for this key.
        return DrawableCache.getSmallDrawable(key);
    }

    @Override
    public Drawable getErrorDrawable(Object resId) {
        if (this == null) {
            return null;
        }
        // The lookup name is the decimal hashCode of the key, e.g. "42" for a key whose hashCode
        // is 42. The local file is tried first, then fetchDrawable with the key as the URL;
        // locking on the activity lets only one lookup run at a time.
        String url = String.valueOf(resId.hashCode());
        Drawable errorDrawable = null;
        synchronized (this) {
            errorDrawable = ImageLoader3.loadDrawable(this, url, false);
            if (errorDrawable == null) {
                errorDrawable = ImageLoader3.fetchDrawable(this, url, (String)resId, false);
            }
        }
        return errorDrawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Always true, so ImageLoader3 is told that every key needs loading.
        return true;
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        // A null result is ignored. A loaded drawable is stored and retained in DrawableCache,
        // then applied to the avatar view through setAvatarDrawable.
        if (drawable != null) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            this.setAvatarDrawable(drawable, false);
        }
    }

    @Override
    public void onAccountData(AccountTransactionsActivity.WindowCloseState accountState) {
        // Leaving the login window with back closes this page.
        if (accountState == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registrations made in onCreate.
        AccountManager.getInstance(this).clearCallback();
        AppPreferenceStore.getInstance(this).removeListener(this);
    }

    private void reportPage(final int page) {
        // The stat request is sent on a TaskRunner thread with key BK_PERSON_INFORMATION_PAGE and
        // the page number; its result is not checked.
        TaskRunner.submit(new Runnable(){

            @Override
            public void run() {
                new StatRequest(PersoninformationActivity.this).setParams("BK_PERSON_INFORMATION_PAGE", page).request();
            }
        });
    }

}
