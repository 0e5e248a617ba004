/*
 * Grid adapter for picking images from a list of file paths. Cell 0 is a camera cell built in
 * code, and every later cell shows the path one index earlier, with a check toggle. Selections are
 * kept in a private copy of the list passed in, limited to PrefsCache's max image count, and each
 * change is reported to SelectionListener. Cells are square, one third of the screen width minus a
 * small padding. setListener must be called before the user can tap a toggle, because the click
 * handlers call the listener without a null check.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.FROYO)
public class ImageGridAdapter extends BaseAdapter {

	private List<String> items = new ArrayList<String>();
	/**
	 * Built as a new ArrayList in the constructor, so toggles change only this copy and never the
	 * caller's list.
	 */
	private ArrayList<String> selectedPaths;
	private Context context;
	private RelativeLayout.LayoutParams layoutParams;
	private int columnWidth;
	private int itemHeight;
	/**
	 * Passed unchanged to every new ViewHolder.
	 */
	private int itemMode;
	private SelectionListener listener;

	public ImageGridAdapter(Context context, List<String> list, int mode, ArrayList<String> selected) {
		initialize(context, list, mode);
		this.selectedPaths = new ArrayList<String>(selected);
	}

	private void initialize(Context context, List<String> list, int mode) {
		this.context = context;
		this.items = list;
		this.itemMode = mode;
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		int padding = dpToPx(context, 6.0f);
		// Three equal columns after 6 dp of padding. For example, at 1080 px wide and density 3,
		// padding is 18 and each column is (1080 - 18) / 3 = 354 px; the height matches, giving
		// square cells.
		columnWidth = (dm.widthPixels - padding) / 3;
		itemHeight = columnWidth;
	}

	public void bindItem(ViewHolder holder, final String path) {
		RelativeLayout itemPart = (RelativeLayout) holder.findView(R.id.id_item);
		layoutParams = new RelativeLayout.LayoutParams(columnWidth, itemHeight);
		itemPart.setLayoutParams(layoutParams);
		// Both images are reset to placeholders before the load starts, so a recycled cell does
		// not show the previous path's picture or check state while loading.
		holder.setImageResource(R.id.id_item_image, R.drawable.ic_app_default);
		holder.setImageResource(R.id.id_item_select, R.drawable.chk_image_normal);
		holder.displayImage(R.id.id_item_image, path, columnWidth, itemHeight);

		final ImageView imageView = (ImageView)holder.findView(R.id.id_item_image);
		final ImageView selectView = (ImageView)holder.findView(R.id.id_item_select);
		final RelativeLayout selectPart = (RelativeLayout)holder.findView(R.id.item_select_part);
		selectView.setVisibility(View.VISIBLE);
		selectPart.setVisibility(View.VISIBLE);
		// The check icon and its surrounding area carry identical toggles, so a tap on either one
		// selects or unselects the path.
		selectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
					// Reports -1 for a removal; the matching addition branch reports 1.
					listener.onSelectionChanged(-1, path);
					selectView.setImageResource(R.drawable.chk_image_normal);
					imageView.setColorFilter(null);
				} else {
					// The limit is read on each tap, and the test is size >= max. With a max of 9
					// and 9 already picked, a tenth tap shows the toast and adds nothing.
					int maxCount = PrefsCache.getInstance(context).getMaxImgCount();
					if (selectedPaths.size() >= maxCount) {
						String tip = context.getResources().getString(R.string.image_count_out_of_limit, maxCount);
						MarketApplication.getInstance().showToastSafe(tip, Toast.LENGTH_SHORT);
					} else {
						selectedPaths.add(path);
						listener.onSelectionChanged(1, path);
						selectView.setImageResource(R.drawable.chk_image_pressed);
						imageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
			}
		});
		selectPart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
					listener.onSelectionChanged(-1, path);
					selectView.setImageResource(R.drawable.chk_image_normal);
					imageView.setColorFilter(null);
				} else {
					int maxCount = PrefsCache.getInstance(context).getMaxImgCount();
					if (selectedPaths.size() >= maxCount) {
						String tip = context.getResources().getString(R.string.image_count_out_of_limit, maxCount);
						MarketApplication.getInstance().showToastSafe(tip, Toast.LENGTH_SHORT);
					} else {
						selectedPaths.add(path);
						listener.onSelectionChanged(1, path);
						selectView.setImageResource(R.drawable.chk_image_pressed);
						imageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
			}
		});
		// The color filter is cleared first and applied again only for a selected path. When
		// nothing is selected, the normal check icon set above stays.
		imageView.setColorFilter(null);
		imageView.setClickable(false);
		if (selectedPaths.size() > 0) {
			if (selectedPaths.contains(path)) {
				selectView.setImageResource(R.drawable.chk_image_pressed);
				imageView.setColorFilter(Color.parseColor("#77000000"));
			} else {
				selectView.setImageResource(R.drawable.chk_image_normal);
				imageView.setColorFilter(null);
			}
		}
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 9 dp at density 1.5
	 * gives 13.5 + 0.5 = 14.
	 */
	public static int dpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (dp * metrics.density + 0.5f);
	}

	@Override
	public int getCount() {
		// One more than the number of paths, because cell 0 is the camera cell.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the path list directly; getView subtracts one first, so grid position 1 maps to
		// the first path.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		// The first cell is the "take picture" button
		if (position == 0) {
			// The camera cell is rebuilt on every call and never reuses convertView.
			LinearLayout layout = new LinearLayout(context);
			AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(columnWidth, itemHeight);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(itemParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(context.getResources().getColor(R.color.camera_btn_bg));
			result = layout;

			ImageView ic = new ImageView(context);
			ic.setImageResource(R.drawable.camera_btn);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(ic, lParams);

			TextView tip = new TextView(context);
			tip.setText(context.getResources().getString(R.string.take_pic));
			tip.setTextColor(context.getResources().getColor(R.color.btn_default));
			Resources r = context.getResources();
			float px = r.getDimension(R.dimen.text_size_18_pt);
			// The dimension is already resolved to px, so it is applied unchanged.
			tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
			lParams.setMargins(0, dpToPx(context, 9), 0, 0);
			layout.addView(tip, lParams);
		} else {
			ViewHolder h;
			// The camera cell is a LinearLayout, so the RelativeLayout check keeps it from being
			// reused as an image cell. A matching view supplies its holder from its tag.
			if (convertView == null || !(convertView instanceof RelativeLayout)) {
				h = new ViewHolder(context, parent, itemMode, position);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			bindItem(h, (String)getItem(position - 1));
			result = h.getConvertView();
		}
		return result;
	}

	public interface SelectionListener {
		/**
		 * onOff is 1 when the path was just added and -1 when it was removed.
		 */
		public void onSelectionChanged(int onOff, String path);
	}
}
