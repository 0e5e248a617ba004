/*
 * Shows a set of images full screen in a swipeable pager, in one of four modes picked by the
 * launching intent's action: PREVIEW reviews an already selected list, TO_CHOOSE browses all
 * images and picks one or several, and POSTDETAILS or SENDPOST views a post's images. initViews
 * reads the intent into the shared fields (action, image lists, start position, multiple), and
 * setUpViews then builds the pager and buttons from them, so that order is required. The
 * page-change listener and the choose button keep the selection state and the current image in
 * step with the visible page. Back and finish hand the selection back through setResult under
 * "AFTERCHOOSE" and "RESOURCEFLAG". In POSTDETAILS mode the download button saves the current
 * image in the background, reusing an earlier copy found by the URL's hash.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.gestureview.GestureImageView;
import com.azyx.play.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.GestureImageViewTouchListener;
import unnamed.AzplayStorage;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.TaskRunner;
import unnamed.DrawableCache;
import unnamed.ImageRequest;
import unnamed.ResponseParser;
import unnamed.AppPreferenceStore;

public class PostImagePreviewActivity extends ActionBarActivity implements View.OnClickListener {

	private ViewPager viewPager;

	private RelativeLayout rootLayout;

	/**
	 * The four action strings that every mode branch in this class compares against the intent's
	 * action.
	 */
	private final String postDetailsMode = "POSTDETAILS";
	private final String sendPostMode = "SENDPOST";
	private final String chooseMode = "TO_CHOOSE";
	private final String previewMode = "PREVIEW";

	/**
	 * Read once in initViews; each later mode check reads this value.
	 */
	private String action;

	/**
	 * Filled from "ALLIMG" only in the POSTDETAILS and SENDPOST modes, where it replaces images as
	 * the source of page count and URLs.
	 */
	private ArrayList<String> postImages;

	private Context context;

	/**
	 * The paged list in PREVIEW and TO_CHOOSE mode; stays null in the post-viewing modes.
	 */
	private ArrayList<String> images;

	/**
	 * The working multi-select set, toggled by the choose button and copied into the result by
	 * buildResultIntent.
	 */
	private List<String> selectedImages = new ArrayList<String>();

	private String currentImage;

	private int position;

	/**
	 * Always true in PREVIEW, read from "ISMULTIPLE" in TO_CHOOSE, and left false in the
	 * post-viewing modes.
	 */
	private boolean multiple;

	/**
	 * In single-select mode, holds exactly the image of the page on screen and is rewritten on
	 * every page change.
	 */
	private ArrayList<String> chosenImages = new ArrayList<String>();

	private TextView finishButton;

	private ImageView chooseButton;

	/**
	 * Keyed by page index: filled in instantiateItem and cleared in destroyItem, so it holds only
	 * pages the pager still keeps, used to reset zoom on the page being left.
	 */
	private SparseArray<GestureImageView> imageViews;

	/**
	 * Set only by buildResultIntent; the finish button closes the page only when it is above zero.
	 */
	private int selectedCount = 0;

	private int currentPosition = 0;

	@Override
	public View createContentView() {
		imageViews = new SparseArray<GestureImageView>(5); // 初始容量 5

		rootLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.post_image_preview, null);
		// initViews must run first because setUpViews and the adapter read action, images,
		// postImages and position.
		initViews();
		setUpViews();
		return rootLayout;
	}

	@Override
	public ActionBarLayout createActionBar() {
		// No action bar is supplied; the inflated layout carries its own title row and back
		// button.
		return null;
	}

	private void initViews() {
		context = this;
		Intent intent = getIntent();
		action = intent.getAction();
		if (previewMode.equals(action)) {
			if (images != null) {
				images.clear();
			}
			images = intent.getStringArrayListExtra("SELECTIMAGE");
			multiple = true;
			selectedImages = new ArrayList<String>();
			// A separate copy, so unticking an image removes it from selectedImages but not from
			// images, and the page count stays the same.
			selectedImages.addAll(images);
		} else if (chooseMode.equals(action)) {
			images = intent.getStringArrayListExtra("ALLIMAGE");
			// This local shadows the field and holds only the pre-selected subset, which is copied
			// in multiple mode only.
			ArrayList<String> images = intent.getStringArrayListExtra("SELECTIMAGE");
			position = intent.getIntExtra("POSITION", 0);
			multiple = intent.getBooleanExtra("ISMULTIPLE", false);
			if (multiple && images != null) {
				selectedImages = new ArrayList<String>();
				selectedImages.addAll(images);
			}
		} else if (postDetailsMode.equals(action) || sendPostMode.equals(action)) {
			Intent it = getIntent();
			currentImage = it.getStringExtra("CURRENT");
			postImages = it.getStringArrayListExtra("ALLIMG");
			// Finds the page of the "CURRENT" image, e.g. ALLIMG [a, b, c] with CURRENT b gives
			// position 1; with no match position keeps its earlier value.
			for (int i = 0; i < postImages.size(); i++) {
				if (currentImage.equals(postImages.get(i))) {
					position = i;
					break;
				}
			}

		}
	}

	@Override
	public boolean isFullscreenPage() {
		return true;
	}

	@Override
	public boolean isContentAtTop() {
		return false;
	}

	private void setUpViews() {
		RelativeLayout topTitleLayout = (RelativeLayout) rootLayout.findViewById(R.id.top_title);
		if (this.isStatusBarTranslucent() && isFullscreenPage()) {
			// Pushes the title row below the translucent status bar.
			topTitleLayout.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		final TextView currentPageView = (TextView) rootLayout.findViewById(R.id.current_page);
		final TextView totalPageView = (TextView) rootLayout.findViewById(R.id.total_page);
		RelativeLayout containerLayout = (RelativeLayout) rootLayout.findViewById(R.id.container);
		ImageView backButton = (ImageView) rootLayout.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		finishButton = (TextView) rootLayout.findViewById(R.id.finish_btn);
		finishButton.setOnClickListener(this);

		ImageView downloadButton = (ImageView) rootLayout.findViewById(R.id.download_btn);
		downloadButton.setOnClickListener(this);
		RelativeLayout bottom = (RelativeLayout) rootLayout.findViewById(R.id.id_bottom);

		// The bottom bar holding the choose checkbox is only for the two selecting modes.
		if (postDetailsMode.equals(action) || sendPostMode.equals(action)) {
			bottom.setVisibility(View.GONE);
		} else {
			bottom.setVisibility(View.VISIBLE);
		}

		chooseButton = (ImageView) rootLayout.findViewById(R.id.iv_choose);
		chooseButton.setOnClickListener(this);

		if (previewMode.equals(action)) {
			finishButton.setVisibility(View.VISIBLE);
			chooseButton.setImageResource(R.drawable.dlg_cb_checked);

		} else if (chooseMode.equals(action)) {
			if (!multiple) {
				finishButton.setVisibility(View.VISIBLE);
			} else {
				chooseButton.setImageResource(R.drawable.dlg_cb_uncheck);
			}
			// Shows the finish button when the carried-over selection is non-empty and hides it
			// when it is empty.
			updateFinishButton(selectedImages.size());
		} else if (postDetailsMode.equals(action)) {
			downloadButton.setVisibility(View.VISIBLE);
		}

		viewPager = (ViewPager) rootLayout.findViewById(R.id.viewPager);

		if (postDetailsMode.equals(action) || sendPostMode.equals(action)) {
			totalPageView.setText(postImages.size() + "");
		} else {
			totalPageView.setText(images.size() + "");
		}

		// The adapter is given images, but getCount and instantiateItem switch to postImages in
		// the post-viewing modes.
		viewPager.setAdapter(new ImagePagerAdapter(images));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int selectedPage) {

				// Unzooms the page being left, if the pager still holds its view, so it shows at
				// normal scale when swiped back to.
				if (currentPosition >= 0) {
					if (imageViews.get(currentPosition) != null) {
						GestureImageViewTouchListener gestureImageViewTouchListener = imageViews.get(currentPosition)
								.getGestureImageViewTouchListener();
						if (gestureImageViewTouchListener != null) {
							if (gestureImageViewTouchListener.isZoomed()) {
								gestureImageViewTouchListener.reset();
							}
						}
					}
				}
				currentPosition = selectedPage;
				// Shown 1-based: page 0 shows "1".
				currentPageView.setText(selectedPage + 1 + "");
				if (previewMode.equals(action) || chooseMode.equals(action)) {
					// Single-select keeps chosenImages equal to the page shown; multi-select
					// stores the page index on the choose button and shows whether that image is
					// selected.
					if (images != null && !multiple) {
						chosenImages.clear();
						chosenImages.add(0, images.get(selectedPage));
					} else {
						chooseButton.setTag(selectedPage);
						if (selectedImages.contains(images.get(selectedPage))) {
							chooseButton.setImageResource(R.drawable.dlg_cb_checked);
						} else {
							chooseButton.setImageResource(R.drawable.dlg_cb_uncheck);
						}
					}
				} else if (postDetailsMode.equals(action) || sendPostMode.equals(action)) {
					// The download button saves whichever post image is on screen.
					currentImage = postImages.get(selectedPage);

				}
			}

		});

		if (chooseMode.equals(action) 
				|| postDetailsMode.equals(action) || sendPostMode.equals(action)) {
			// ViewPager does not report selecting the page it is already on, so the block below
			// repeats the listener's work for the starting page, e.g. for position 0.
			viewPager.setCurrentItem(position);
			currentPosition = position;
			chooseButton.setTag(Integer.valueOf(position));
			if (!multiple) {
				if (chooseMode.equals(action)) {
					chosenImages.clear();
					chosenImages.add(0, images.get(position));
				}
			}
			if (images != null && images.size() > 0) {
				// Only position 0 needs this, since any other start position reaches the listener,
				// which sets the checkbox itself.
				if (position == 0 && selectedImages.contains(images.get(0))) {
					chooseButton.setImageResource(R.drawable.dlg_cb_checked);
				}
			}
		}
	}

	/**
	 * Copies the selection into a fresh list, records its size in selectedCount and marks the
	 * result with flag 1.
	 */
	private Intent buildResultIntent() {
		ArrayList<String> activities = new ArrayList<String>();
		activities.addAll(selectedImages);

		Intent intent = new Intent();
		this.selectedCount = activities.size();
		
		intent.putStringArrayListExtra("AFTERCHOOSE", activities);
		intent.putExtra("RESOURCEFLAG", 1);

		return intent;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_btn: {
				// Even when cancelled, multi-select returns the current selection; single-select
				// returns flag 2 with no list.
				if (multiple) {
					Intent intent = buildResultIntent();
					setResult(Activity.RESULT_CANCELED, intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("RESOURCEFLAG", 2);
					setResult(Activity.RESULT_CANCELED, intent);
				}
				finish();
				break;
			}
			case R.id.finish_btn:
				if (previewMode.equals(action) || chooseMode.equals(action)) {
					if (multiple) {
						Intent intent = buildResultIntent();
						setResult(Activity.RESULT_OK, intent);
					} else {
						if (!multiple) {
							Intent intent = new Intent();
							intent.putStringArrayListExtra("AFTERCHOOSE", chosenImages);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				}

				// selectedCount changes only in buildResultIntent, so in multiple mode with
				// nothing selected the page stays open after the result is set.
				if (this.selectedCount > 0) {
					finish();
				}
				break;
			case R.id.download_btn:
				if (postDetailsMode.equals(action)) {
					// The download runs off the main thread and reads currentImage when the task
					// starts.
					TaskRunner.runInBackground(new Runnable() {
						@Override
						public void run() {
							String url = currentImage;
							
							saveImage(url);
						}
					});
				}

				break;
			case R.id.iv_choose:
				String object;
				// The tag holds the index of the page on screen; with no tag the first image is
				// taken.
				if (chooseButton.getTag() != null) {
					object = images.get((Integer) chooseButton.getTag());
				} else {
					object = images.get(0);
				}

				if (selectedImages.contains(object)) {
					selectedImages.remove(object);
					chooseButton.setImageResource(R.drawable.dlg_cb_uncheck);
				} else {
					// At the limit, e.g. 9 of 9 selected, tapping a tenth image only shows the
					// toast and leaves the selection and checkbox unchanged.
					int maxImgCount = AppPreferenceStore.getInstance(context).getMaxImgCount();
					if (selectedImages.size() >= maxImgCount) {
						showToast(context.getResources().getString(R.string.image_count_out_of_limit, maxImgCount), 0);
						selectedImages.remove(object);
						break;
					}
					selectedImages.add(object);

					chooseButton.setImageResource(R.drawable.dlg_cb_checked);
				}
				updateFinishButton(selectedImages.size());

				break;
			default:
				break;
		}
	}

	/**
	 * 根据所选图片的数量来改变完成按钮的显示和消失
	 */
	private void updateFinishButton(int count) {
		// A negative count leaves the button as it is.
		if (count > 0) {
			finishButton.setVisibility(View.VISIBLE);
		} else if (count == 0) {
			finishButton.setVisibility(View.INVISIBLE);
		}
	}

	public void saveImage(String imgUrl) {
		String dir;

		if (DeviceUtils.hasExternalStorage()) {
			dir = Environment.getExternalStorageDirectory().getPath();
			dir += "/azplay/";
		} else {
			dir = AzplayStorage.getDownloadDirectory(context);
			dir += "/azplay/";
		}

		if (imgUrl == null || context == null) {
			return;
		}
		File filePath = new File(dir);
		final String fileUrl = imgUrl;
		// Finds an earlier copy whose name before the last dot equals the URL's decimal hashCode,
		// e.g. "12345.jpg" for hash 12345; names without a dot never match, and a missing folder
		// gives null, which leads to a download.
		File[] curFiles = filePath.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				String hashName = fileUrl.hashCode() + "";
				int index;
				if (filename.contains(".")) {
					index = filename.lastIndexOf(".");
					filename = filename.substring(0, index);
				} else {
					return false;
				}
				if (hashName.equals(filename)) {
					return true;
				} else {
					return false;
				}
			}
		});

		if (curFiles != null && curFiles.length > 0) {
			// An earlier copy exists, so only the success toast is shown.
			showToast(formatString(R.string.img_saved_success, new Object[] { filePath.getAbsolutePath() }), 0);
		} else {

			ImageRequest request = null;
			try {
				request = ImageRequest.create(context);
			} catch (ImageRequest.ClientException e) {
				Logger.logError(e);
				return;
			}

			// The result array carries the body stream at index 0, the status at 1 and the content
			// type at 2; a non-string type leaves it empty.
			Object[] httpResult = ResponseParser.getInstance(context).execute(request, imgUrl, 1);
			InputStream inputStream = (InputStream) httpResult[0];
			int statusCode = 0;
			if (httpResult[1] instanceof Integer) {
				statusCode = (Integer) httpResult[1];
			}
			String contentType = "";
			if (httpResult[2] instanceof String) {
				contentType = (String) httpResult[2];
			}

			// Request succeeded
			if (inputStream != null && !"".equals(contentType)) {
				try {
					// Naming by hash and type matches the filter above, so saving the same URL
					// again finds this file.
					String name = imgUrl.hashCode() + "." + contentType;
					String file = dir + name;

					if (!FileUtils.exists(dir)) {
						FileUtils.makeDirs(dir);
					}

					boolean result = FileUtils.writeToFile(inputStream, file, true);

					if (result) {
						showToast(formatString(R.string.img_saved_success, new Object[] { dir }), 0);
						// Asks the media scanner to index the new file so the gallery can list it.
						if (DeviceUtils2.hasFroyo()) {
							scanMedia(this, file);
						}
					}
				} catch (OutOfMemoryError e) {
					Logger.logError(e);
					DrawableCache.clearAll();
				}
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.logError(e);
				}

				if (request != null) {
					try {
						request.getConnectionManager().shutdown();
					} catch (NullPointerException e) {
						Logger.logError(e);
					}
				}
			} else if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.logError(e);
				}
			}

			if (request != null) {
				try {
					request.getConnectionManager().shutdown();
				} catch (NullPointerException e) {
					Logger.logError(e);
				}
			}

		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void scanMedia(Context context, String path) {
		// The static scanFile call needs API 8, as the TargetApi annotation states; completion is
		// ignored.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {

			@Override
			public void onScanCompleted(String path, Uri uri) {

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key sets the same result as the on-screen back button before the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (multiple) {
				Intent intent = buildResultIntent();
				setResult(Activity.RESULT_CANCELED, intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("RESOURCEFLAG", 2);
				setResult(Activity.RESULT_CANCELED, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds each page from the shared mode fields of the enclosing activity, not only the list
	 * passed in.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> images;
		private LayoutInflater inflater;
		private List<GestureImageView> views;

		public ImagePagerAdapter(ArrayList<String> images) {
			this.images = images;
			this.views = new ArrayList<GestureImageView>(3);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int size = 0;

			// Page count follows the mode: images for the selecting modes, postImages for the
			// viewing modes, and 0 for any other action.
			if (previewMode.equals(action) || chooseMode.equals(action)) {
				size = images.size();
			} else if (postDetailsMode.equals(action) || sendPostMode.equals(action)) {
				size = postImages.size();
			}
			return size;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			if(position == 0 && chooseMode.equals(action) && images.contains("ss")) {
				
			}
			
			ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_post_image_perview, container, false);
			GestureImageView imageView = (GestureImageView) view.findViewById(R.id.gesture_image);
			// Registered so the page-change listener can reset this page's zoom when it is left.
			imageViews.put(position, imageView);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			// A centered loading indicator, handed to the image view that owns its display while
			// the image loads.
			MarketImageView progressBar = new MarketImageView(PostImagePreviewActivity.this);
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setImageDrawable(PostImagePreviewActivity.this.getDrawableById(R.drawable.splash_loading));

			view.addView(progressBar, lp);
			imageView.setProgressBar(progressBar);
			imageView.setTag(position);
			// The URL comes from the list that belongs to the current mode.
			if (postDetailsMode.equals(action) || sendPostMode.equals(action)) {
				imageView.setLoadUrl(postImages.get(position));
			} else {
				imageView.setLoadUrl(images.get(position));
			}
			imageView.startLoading();
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its root view, the value returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Drops the page from imageViews so zoom resets never touch a removed view.
			imageViews.delete(position);
		}

	}
}
