/*
 * Image picker that lists the device's JPEG and PNG images from MediaStore, grouped by parent
 * folder name, behind a camera entry. The chosen paths go back to the caller under "AFTERCHOOSE"
 * with action "GALLERY". createContentView clears and seeds the static selection, builds the views
 * with a loading overlay and starts a background scan. The scan fills allImages and imageFolders,
 * then posts a message whose handler removes the overlay and attaches the grid and folder
 * adapters. Selection changes arrive through onSelectionChanged, and the camera, preview screen
 * and per-image view return through onActivityResult with request codes 1, 2 and 3.
 */
package com.priravan.market.ui.zhiyoo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.azyx.play.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseListAdapter2;
import unnamed.MenuItem;
import unnamed.ActionBarLayout;
import unnamed.AzplayStorage;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.DeviceUtils;
import unnamed.TaskRunner;
import unnamed.ImageFolder;
import unnamed.PrefsCache;
import unnamed.TitleActionBar;
import unnamed.ImageGridAdapter;
import unnamed.ViewHolder;

/**
 * 自定义的GalleryActivity
 */
public class CustomGalleryActivity extends ActionBarActivity implements
    ActionBarLayout.OnActionItemClickListener, View.OnClickListener, ImageGridAdapter.SelectionListener {

  /**
   * Static, so it outlives each instance; createContentView clears it, and this list object is
   * handed to every ImageGridAdapter and to the preview intents until onActivityResult swaps in a
   * list returned by the preview screen.
   */
  public static ArrayList<String> selectedImages = new ArrayList<String>();
  private GridView imageGrid; // 图片展示gridview
  private ImageGridAdapter imageAdapter;
  private int thumbSize; // 图片显示的缩略图大小

  private int screenHeight; // 屏幕的高度
  private File imgDir;
  private HashMap<String, ArrayList<String>> imageDirMap;
  private RelativeLayout chooseDirButton; // 选择文件夹按钮
  private TextView chooseDirText; // 当前文件夹名称
  private RelativeLayout previewButton; // 左下角图片预览
  private TextView previewText; // 左下角预览图片text
  private TitleActionBar titleBar;

  /**
   * Index into imageFolders while a folder is shown; after a scan with images, index 0 is the
   * all-images entry, so picking it sets this to 0 rather than -1.
   */
  private int selectedFolderIndex = -1; // 图片所在文件夹的位置，-1時為顯示所有圖片

  int pendingFlag = 0;
  private RelativeLayout rootLayout;// 根布局
  private String photoFileName;
  private static String photoUriString;
  private Uri photoUri;
  private int storageType;// 存储类型，1为外部存储，2为内部存储
  private String photoDir;// 存储路径
  private final static int FORGROUND_MESSAGE = 0x0110; // 获取图片加载完毕
  private List<ImageFolder> imageFolders = new ArrayList<ImageFolder>();

  private String intentAction; // 接收从新建贴子传过来的Action

  /**
   * 添加全局变量activityContext
   */
  private Context activityContext = this;

  private ImageView dirArrow; // 选择文件夹小箭头
  private ListView dirList; // 用来展示文件夹的ListView
  private View dimView; // 显示列表时的透明区底
  private LinearLayout loadingLayout; // 图库扫描时加载时的View
  private MarketImageView loadingImage; // 加载时显示的图片

  // 主线程Handler接收各种消息
  private Handler messageHandler = new Handler() {
    // Any message is treated as scan completion; the Handler is created with the activity on the
    // main thread, so these view calls run there.
    @Override
    public void handleMessage(Message msg) {
      // 在扫描本地图片完成后的消息则进行数据的填充
      rootLayout.removeView(loadingLayout);
      setupImageGrid();
      setupDirList();

    }
  };
  /**
   * Filled by the background scan as the concatenation of every folder's list in imageFolders
   * order.
   */
  private ArrayList<String> allImages = new ArrayList<String>(); // 存储所有图片

  /**
   * 是否显示文件夹中的全部图片
   */
  private boolean showingFolder = false; // 是否正在显示文件夹内图片，false为显示所有图片
  private int dirListState = 0; // 文件夹列表的状态，0为隐藏，1为显示

  @Override
  public View createContentView() {
    // The static list may still hold picks from an earlier screen, so it is emptied before the
    // caller's current attachments are added back.
    selectedImages.clear();
    // 获取从新建帖子页面接收过来的其他应用或者系统中的图片uri
    ArrayList<AttachmentInfo> attachments = getIntent()
        .getParcelableArrayListExtra("extra_selected_image");
    if (attachments != null && attachments.size() > 0) {
      String url = null;
      for (int i = 0; i < attachments.size(); i++) {
        url = attachments.get(i).getPath();
        selectedImages.add(url);
      }
    }

    LayoutInflater mInflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootLayout = (RelativeLayout) mInflater.inflate(
        R.layout.choose_pic, null);

    DisplayMetrics outMetrics = new DisplayMetrics(); // 第一步：实例化一个DisplayMetrics对象
    getWindowManager().getDefaultDisplay().getMetrics(outMetrics); // 第二步：取得窗口属性
    screenHeight = outMetrics.heightPixels; // 屏幕高度（像素）

    thumbSize = dip2px(activityContext, 60); // 设置图片显示的缩略图大小为60dp
    // 获取Intent的actionName，会在新建帖子的时候去动态的判断应该哪种模式进去相应的图库
    Intent intent = getIntent();
    // Read before findLayoutViews, which hides the preview text when the action is "SINGLE".
    intentAction = intent.getAction();

    // findLayoutViews must run first because the scan's handler, setupListeners and
    // updatePreviewState all use the views it looks up.
    findLayoutViews(); // 初始化视图
    scanImageFolders(); // 扫描图片
    setupListeners(); // 添加事件监听器
    updatePreviewState(selectedImages.size()); // 更新预览状态

    return rootLayout;

  }

  @Override
  public ActionBarLayout createActionBar() {
    // The item added here carries 1, the number updatePreviewState uses to show it, hide it and
    // set its count label.
    titleBar = new TitleActionBar(this);
    titleBar.setActionVisibility(-1, View.GONE);
    titleBar.setActionVisibility(-4, View.GONE);
    titleBar.setTitle(getString(R.string.choose_pic));
    titleBar.addActionItem(new MenuItem(1, 1, null, null, getResString(R.string.finish_choose)));
    return titleBar;
  }

  @Override
  public void onActionItemClick(View view) {
    // With nothing selected the tap does nothing; otherwise the current selection is returned and
    // the screen closes.
    if (selectedImages.size() > 0) {
      Intent intent = new Intent();
      intent.putStringArrayListExtra("AFTERCHOOSE", selectedImages);
      intent.setAction("GALLERY");
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  /**
   * 设置图片展示GridView
   */
  private void setupImageGrid() {
    // An empty scan only shows a toast; the grid still gets an adapter over the empty list.
    if (allImages.size() == 0) {
      // 如果所有图片没扫描到
      showToast("一张图片没扫描到", 0);
    }
    imageAdapter = new ImageGridAdapter(this, allImages,
        R.layout.show_image_grid_item, selectedImages);
    imageGrid.setAdapter(imageAdapter);
    imageAdapter.setListener(this);
  }

  /**
   * 设置文件夹列表
   */
  private void setupDirList() {
    // One row per ImageFolder: its name, a square thumbnail of its first image at thumbSize, and
    // its image count.
    dirList.setAdapter(new BaseListAdapter2<ImageFolder>(
        activityContext, imageFolders, R.layout.list_dir_item) {
      @Override
      public void bindViewHolder(ViewHolder viewHolder, ImageFolder folderItem) {
        // 设置文件夹的名字
        viewHolder.setText(R.id.id_dir_item_name, folderItem.getName());
        // 设置文件夹第一个图片的缩略图
        viewHolder.displayImage(R.id.id_dir_item_image, folderItem.getFirstImage(),
            thumbSize, thumbSize);
        // 设置文件夹中包含的图片数目
        viewHolder.setText(R.id.id_dir_item_count, folderItem.getCount()
            + "张");
      }
    });
  }

  /**
   * 扫描手机存储中的图片
   */
  private void scanImageFolders() {
    // Folder grouping and the folder list are reset before the background query refills them.
    imageDirMap = new HashMap<String, ArrayList<String>>();
    imageDirMap.clear();
    imageFolders.clear();

    TaskRunner.execute(new Runnable() {
      @Override
      public void run() {
        // The query keeps JPEG and PNG rows with a size above zero, newest DATE_ADDED first, so
        // each folder list and its displayed first image start with the newest picture.
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();

        // 只查询jpeg和png的图片
        Cursor mCursor = mContentResolver.query(mImageUri, null,
            MediaStore.Images.Media.MIME_TYPE + " in ('image/jpeg','image/png','image/jpg') and "
                + MediaStore.Images.Media.SIZE
                + " >0 ", null, MediaStore.Images.Media.DATE_ADDED + " desc");

        if (mCursor != null) {
          while (mCursor.moveToNext()) {
            // 获取图片的路径
            String path = mCursor.getString(mCursor
                .getColumnIndex(MediaStore.Images.Media.DATA));

            // 保证图片存在，再继续操作
            File file = new File(path);
            if (file.exists()) {
              // 获取该图片的父路径名
              String parentName = file.getParentFile().getName();

              // Keyed by the parent directory's name only, so two directories with the same name,
              // e.g. /a/Camera and /b/Camera, are merged into one folder.
              if (imageDirMap.containsKey(parentName)) {
                imageDirMap.get(parentName).add(path);
              } else {
                ArrayList<String> imageList = new ArrayList<String>();
                imageList.add(path);
                imageDirMap.put(parentName, imageList);
              }
            }
          }
          // The cursor is closed before folder entries are built; the map by now holds only files
          // that existed.
          mCursor.close();
          // 更新文件夹中的内容
          for (Map.Entry<String, ArrayList<String>> entry : imageDirMap
              .entrySet()) {
            String key = entry.getKey();

            ImageFolder folder = new ImageFolder();
            ArrayList<String> temp = entry.getValue();
            if (temp != null) {
              folder.setImages(temp); // set images
              folder.setFirstImage(temp.get(0)); // first image for display
              folder.setCount(temp.size()); // the size of the folder
              folder.setName(key); // the name of the folder
            }
            // Camera is inserted at index 0 and Screenshots at index 1, or 0 when the list is
            // still empty; other folders are appended in the map's unspecified order, and a later
            // insert at the front shifts earlier entries back.
            if ("Camera".equalsIgnoreCase(key)) {
              imageFolders.add(0, folder);
            } else if ("Screenshots".equalsIgnoreCase(key)) {
              int index = Math.min(1, imageFolders.size());
              imageFolders.add(index, folder);
            } else {
              imageFolders.add(folder);
            }
          }

          // 添加一个所有图片的文件夹
          ImageFolder folder = new ImageFolder();
          // The all-images entry is built from allImages and placed at index 0, ahead of Camera,
          // only when at least one image was found.
          folder.setName("所有图片");
          // allImages follows folder order, so it is not sorted by date across folders.
          for (int i = 0; i < imageFolders.size(); i++) {
            allImages.addAll(imageFolders.get(i).getImages());
          }
          if (allImages != null && allImages.size() > 0) {
            folder.setFirstImage(allImages.get(0));
            folder.setCount(allImages.size());
            folder.setImages(allImages);
            imageFolders.add(0, folder);
          }
        }

        // Sent even when the query returned no cursor, so the overlay is removed and an empty grid
        // shown either way.
        messageHandler.sendEmptyMessage(FORGROUND_MESSAGE);
      }
    });
  }

  /**
   * 初始化view
   */
  private void findLayoutViews() {
    imageGrid = (GridView) rootLayout.findViewById(R.id.id_gridView);

    chooseDirButton = (RelativeLayout) rootLayout
        .findViewById(R.id.click_choose_dir);
    chooseDirButton.setOnClickListener(this);
    chooseDirText = (TextView) rootLayout.findViewById(R.id.id_choose_dir);
    dirArrow = (ImageView) rootLayout.findViewById(R.id.triangle);
    previewButton = (RelativeLayout) rootLayout
        .findViewById(R.id.preview_click);
    previewButton.setOnClickListener(this);
    previewText = (TextView) rootLayout.findViewById(R.id.id_preview_image);
    dirList = (ListView) rootLayout.findViewById(R.id.id_list_dir);
    dimView = rootLayout.findViewById(R.id.alpha_part);
    dimView.setOnClickListener(this);
    // Only the preview label is hidden in single mode; previewButton visibility is left to
    // updatePreviewState.
    if ("SINGLE".equals(intentAction)) { // 单选隐藏预览
      previewText.setVisibility(View.GONE);
    }
    // The loading overlay is built in code and added last to the RelativeLayout at full size with
    // a white background, so it covers the content until the handler removes it.
    loadingImage = new MarketImageView(activityContext);
    loadingImage.setImageDrawable(getResDrawable(R.drawable.splash_loading));
    loadingLayout = new LinearLayout(activityContext);
    loadingLayout.setOrientation(LinearLayout.VERTICAL);
    loadingLayout.setGravity(Gravity.CENTER);
    loadingLayout.setBackgroundColor(Color.WHITE);
    LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    logoParams.gravity = Gravity.CENTER_HORIZONTAL;

    loadingLayout.addView(this.loadingImage, logoParams);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    );
    this.rootLayout.addView(this.loadingLayout, layoutParams); // 在根布局层上添加加载图片的布局
  }

  @Override
  public boolean isContentAtTop() {
    return false;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.click_choose_dir:
      case R.id.alpha_part: // 取消选择图片
        // Both the folder button and the dimmed area toggle the list; opening requires at least
        // one scanned folder, and closing goes through initViews and its animation.
        if (dirListState == 0) {
          if (imageDirMap != null && imageDirMap.size() > 0) {
            Animation alphaAnimation = AnimationUtils.loadAnimation(
                activityContext, R.anim.choose_pic_alpha);
            Animation translateAnimation = AnimationUtils.loadAnimation(
                activityContext, R.anim.choose_pic_translate);
            dimView.setVisibility(View.VISIBLE);
            dirList.setVisibility(View.VISIBLE);
            dimView.startAnimation(alphaAnimation);
            dirList.startAnimation(translateAnimation);
            dirListState = 1;
            dirArrow.setImageResource(R.drawable.ic_triangle_pressed);
          }
        } else if (dirListState == 1) {
          initViews();
        }
        break;

      // Request 2 opens the preview over the current selection only; its answer is handled in
      // onActivityResult.
      case R.id.preview_click: // 跳转到图片预览界面
        Intent intent = new Intent(this, PostImagePreviewActivity.class);
        intent.setAction("PREVIEW");
        intent.putStringArrayListExtra("SELECTIMAGE", selectedImages);
        startActivityForResult(intent, 2);
        break;
    }
  }

  /**
   * 隐藏文件夹列表的动画
   */
  public void initViews() {
    Animation alphaBackAnimation = AnimationUtils.loadAnimation(
        activityContext, R.anim.choose_pic_alpha_back);
    Animation translateBackAnimation = AnimationUtils.loadAnimation(
        activityContext, R.anim.choose_pic_translate_back);
    dimView.startAnimation(alphaBackAnimation);
    dirList.startAnimation(translateBackAnimation);
    // The state flips before the fade runs; the list and dimmed area stay visible until the
    // fade-out ends and the listener hides them.
    dirListState = 0;
    dirArrow.setImageResource(R.drawable.ic_triangle);

    alphaBackAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        dimView.setVisibility(View.GONE);
        dirList.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;
    // Back closes an open folder list instead of leaving the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK && dirListState == 1) {
      initViews();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  /**
   * 初始化事件监听器
   */
  private void setupListeners() {
    // 图片显示的GridView的点击事件
    imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        // Grid position 0 is the camera entry; the cap on selected images comes from PrefsCache.
        if (position == 0) {
          PrefsCache cache = PrefsCache.getInstance(activityContext);
          int maxCount = cache.getMaxImgCount();
          if (selectedImages.size() >= maxCount) {
            String hintString = activityContext.getResources()
                .getString(R.string.image_count_out_of_limit, maxCount);
            MarketApplication.getInstance().showToastSafe(hintString, 0);
          } else {
            // 相机图片的点击事件
            Intent captureIntent = new Intent(
                "android.media.action.IMAGE_CAPTURE");
            // photoFileName must be set first because createPhotoFile builds the path from it; the
            // file name has no extension, so ".jpg" is added to the URI here and again to the path
            // on return.
            photoFileName = "uploadPic" + System.currentTimeMillis();
            photoUriString = "file://" + createPhotoFile().getPath()
                + ".jpg";
            photoUri = Uri.parse(photoUriString);
            captureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(captureIntent, 1);
          }
        } else {
          Intent intent = new Intent(activityContext,
              PostImagePreviewActivity.class);
          intent.setAction("TO_CHOOSE");
          // Picks the list the grid currently shows: the chosen folder's images after showFolder,
          // otherwise allImages.
          if (showingFolder) { // 显示文件夹的全部图片
            intent.putStringArrayListExtra("ALLIMAGE", imageFolders
                .get(selectedFolderIndex).getImages());
          } else { // 显示的是所有的图片
            intent.putStringArrayListExtra("ALLIMAGE", allImages);
          }

          intent.putStringArrayListExtra("SELECTIMAGE", selectedImages);
          // 减一是因为第一项是拍照入口
          intent.putExtra("POSITION", position - 1);
          // Both modes use request 3 and differ only in the ISMULTIPLE flag given to the preview
          // screen.
          if ("SINGLE".equals(intentAction)) {
            intent.putExtra("ISMULTIPLE", false);
            startActivityForResult(intent, 3);
          } else {
            intent.putExtra("ISMULTIPLE", true);
            startActivityForResult(intent, 3);
          }
        }
      }
    });

    // 设置文件夹点击的监听事件
    dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Closes the list at once without the back animation, then shows the picked row; the
        // position matches imageFolders because the adapter is built over that list.
        dimView.setVisibility(View.GONE);
        dirList.setVisibility(View.GONE);
        dirListState = 0;
        showFolder(imageFolders.get(position), position);
      }
    });
  }

  private File createPhotoFile() {
    String savePath = null;
    File file = null;
    // External storage is used only when present, writable and reporting free space; otherwise the
    // file goes under AzplayStorage's root. storageType and photoDir record the choice so the path
    // can be rebuilt when the camera returns.
    if (DeviceUtils.hasExternalStorage() // 优先存储到SD卡
        && new File(Environment.getExternalStorageDirectory()
        .getAbsolutePath()).canWrite()
        && DeviceUtils.getAvailableSpace(Environment.getExternalStorageDirectory()
        .getAbsolutePath()) > 0) {
      storageType = 1;
      photoDir = Environment.getExternalStorageDirectory() + "/"
          + "zhiyoo" + "/";
      if (!new File(photoDir).exists()) {
        FileUtils.makeDirs(photoDir);
      }
      savePath = photoDir + photoFileName;
      file = new File(savePath);
    } else {
      storageType = 2;
      savePath = AzplayStorage.getAzplayRootDirectory() + photoFileName;
      file = new File(savePath);
    }
    return file;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These four values let onActivityResult rebuild the photo path if the activity is recreated
    // while the camera is in front.
    outState.putParcelable("photo_uri", photoUri);
    outState.putString("photo_file_name", photoFileName);
    outState.putString("photo_dir", photoDir);
    outState.putInt("storage_type", storageType);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    photoUri = savedInstanceState.getParcelable("photo_uri");
    photoFileName = savedInstanceState.getString("photo_file_name");
    photoDir = savedInstanceState.getString("photo_dir");
    storageType = savedInstanceState.getInt("storage_type");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ArrayList<String> refreshpic = null;
    if (resultCode == RESULT_OK) {
      if (requestCode == 1) { // 相机拍摄照片返回
        if (photoUri != null) {
          String result = "";
          // The path is rebuilt from storageType rather than from photoUri, then ".jpg" is added;
          // the new photo joins the selection, goes to the media scanner and is returned at once.
          if (storageType == 1) {
            result = photoDir + photoFileName;
          } else if (storageType == 2) {
            result = AzplayStorage.getAzplayRootDirectory()
                + photoFileName;
          }
          selectedImages.add(result + ".jpg");
          PostImagePreviewActivity.scanMedia(this, result + ".jpg");
          Intent intent = new Intent();
          intent.putStringArrayListExtra("AFTERCHOOSE", selectedImages);
          intent.setAction("GALLERY");
          setResult(RESULT_OK, intent);
          finish();
        }
      } else if (requestCode == 2 || requestCode == 3) { // 从预览进入和单选从隐藏预览直接选择
        // The preview screen's list is passed back unchanged as this screen's result.
        ArrayList<String> afterchoose = data
            .getStringArrayListExtra("AFTERCHOOSE");
        Logger.log("afterchoose的值：" + afterchoose);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("AFTERCHOOSE", afterchoose);
        intent.setAction("GALLERY");
        setResult(RESULT_OK, intent);
        finish();
      }
    } else if (resultCode == RESULT_CANCELED) {
      if (requestCode == 2 || requestCode == 3) { // 从预览进入后取消选择，更新界面并选择后返回
        // A cancelled preview with RESOURCEFLAG 1 carries the edited selection; it replaces
        // selectedImages, and the grid is rebuilt for the folder or all-images view still on
        // screen so it reflects the new list.
        int resourceflag = data.getIntExtra("RESOURCEFLAG", 0);
        if (resourceflag == 1) {
          refreshpic = data.getStringArrayListExtra("AFTERCHOOSE");
          Logger.log("refreshpic的值：" + refreshpic);
          selectedImages = refreshpic;
          updatePreviewState(selectedImages.size());
          Logger.log("选择后返回：" + selectedImages);
          if (selectedFolderIndex != -1) {
            imageAdapter = new ImageGridAdapter(getApplicationContext(),
                imageFolders.get(selectedFolderIndex).getImages(),
                R.layout.show_image_grid_item, selectedImages);
          } else {
            Logger.log("showFolder是否为空" + selectedFolderIndex + "," + CustomGalleryActivity.this);
            if (imgDir == null) {
              Logger.log("mImgDir为空！");
            }
            imageAdapter = new ImageGridAdapter(getApplicationContext(),
                allImages, R.layout.show_image_grid_item,
                selectedImages);
          }
          imageGrid.setAdapter(imageAdapter);
          imageAdapter.setListener(this);
        }
      }
    }
  }

  /**
   * 展示某个文件夹的全部图片
   *
   * @param folder   相对应的文件夹
   * @param position 文件夹对应的在list中的位置
   */
  public void showFolder(ImageFolder folder, int position) {
    // Marks folder mode for grid clicks and records the index used when the grid is rebuilt after
    // a preview.
    showingFolder = true;
    selectedFolderIndex = position;
    Logger.log("showFolder的值：" + selectedFolderIndex + ","
        + CustomGalleryActivity.this);
    imageAdapter = new ImageGridAdapter(getApplicationContext(),
        folder.getImages(), R.layout.show_image_grid_item, selectedImages);
    imageAdapter.setListener(this);
    imageGrid.setAdapter(imageAdapter);
    chooseDirText.setText(folder.getName());
  }

  @Override
  public void onSelectionChanged(int position, String path) {
    // A position above zero adds the path; zero or below removes it.
    if (position > 0) {
      selectedImages.add(path);
    } else {
      selectedImages.remove(path);
    }
    // 更新预览和完成按钮的状态
    updatePreviewState(selectedImages.size());
  }

  /**
   * 更新预览图片按钮和完成选择按钮的状态
   */
  private void updatePreviewState(int imagesSize) {
    // With a selection, the preview button and the finish item labelled with the count are shown;
    // with none, the finish item turns INVISIBLE, keeping its space, while the preview button is
    // GONE.
    if (imagesSize > 0) {
      Resources resources = getResources();
      String previewString = resources
          .getString(R.string.preview_choose_image);

      previewText.setText(previewString);
      previewButton.setVisibility(View.VISIBLE);
      initResources().setActionVisibility(1, View.VISIBLE);
      String finishString = resources.getString(
          R.string.finish_choose_args, imagesSize);
      initResources().getActionView(1).setTagText(finishString);
    } else {
      initResources().setActionVisibility(1, View.INVISIBLE);
      previewButton.setVisibility(View.GONE);
    }
  }
}
