/*
 * RecyclerView adapter that shows a row of attachment cells followed by one trailing cell for
 * adding another. In mode 1 it reads and edits the list held in ReplyPostBar.attachments directly,
 * and asks ImageLoader3 for each thumbnail with the view holder as the target. Delete taps and
 * thumbnail taps go to an optional AttachmentListener. The holder's bound path makes it ignore
 * image results that arrive after the holder has moved on to other data.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.azyx.play.R;

import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * In mode 1 this is the same list object as ReplyPostBar.attachments, not a copy, so removals
	 * made here are visible there too.
	 */
	private List<AttachmentInfo> attachments;
	private LayoutInflater inflater;
	/**
	 * Only mode 1 binds the shared list and loads thumbnails; the value is also handed back
	 * through onItemSelected.
	 */
	private int mode;
	private AttachmentListener listener;

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		bindItem((AttachmentViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return createItemViewHolder(viewGroup, type);
	}

	public AttachmentAdapter(Context context, int mode) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mode = mode;
		if (mode == 1) {
			this.attachments = ReplyPostBar.attachments;
		}
	}

	public void setListener(AttachmentListener listener) {
		this.listener = listener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// One extra slot at the end for the "add attachment" button
	@Override
	public int getItemCount() {
		// For example, 3 attachments give a count of 4, and position 3 is the add cell.
		return attachments.size() + 1;
	}

	public void bindItem(AttachmentViewHolder holder, final int position) {
		// Clearing boundData makes setDrawable drop any late image still arriving for the
		// attachment this recycled holder showed before.
		if (position == attachments.size()) {
			holder.boundData = null;
			holder.thumbnail.setImageResource(R.drawable.ic_addpic);
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.nameView.setVisibility(View.INVISIBLE);
			holder.sizeView.setVisibility(View.INVISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.sizeView.setVisibility(View.VISIBLE);
			if (attachments.size() > 0 && mode == 1) {
				// The attachment's path is the key passed to the image loader and later compared
				// in setDrawable.
				holder.showAttachment(attachments.get(position).getPath());
			}
			holder.nameView.setText(attachments.get(position).getName());
			holder.sizeView.setText(attachments.get(position).getSize());
		}

		// These listeners capture the position at bind time, so after a delete the full
		// notifyDataSetChanged rebinds every cell and the captured positions match the list again.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachments.remove(position);
				notifyDataSetChanged();
				if (listener != null) listener.onDeleteClick();
			}
		});

		// On the add cell the reported position equals attachments.size().
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemSelected(position, mode);
				}
			}
		});
	}

	public AttachmentViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.add_attachment_item, null);
		return new AttachmentViewHolder(view);
	}

	class AttachmentViewHolder extends RecyclerView.ViewHolder implements ImageLoader3.ImageTarget {
		private ImageView thumbnail;
		private ImageView deleteButton;
		private TextView nameView;
		private TextView sizeView;
		private Object boundData;

		public AttachmentViewHolder(View view) {
			super(view);
			thumbnail = (ImageView)view.findViewById(R.id.attachment_id);
			deleteButton = (ImageView)view.findViewById(R.id.delete_btn);
			nameView = (TextView)view.findViewById(R.id.file_name);
			sizeView = (TextView)view.findViewById(R.id.file_size);
		}

		/**
		 * The path is recorded before the load starts so that setDrawable can reject results for
		 * any earlier path.
		 */
		public void showAttachment(Object data) {
			boundData = data;
			ImageLoader3.getInstance(context).displayImage(data, this);
		}

		@Override
		public Drawable getDefaultDrawable(Object data) {
			if (data != null) {
				return DrawableCache.getDrawable(data);
			} else {
				return null;
			}
		}

		@Override
		public Drawable getErrorDrawable(Object data) {
			// Decodes the file named by the data straight to a square whose sides are
			// attachment_img_width pixels.
			Resources rs = context.getResources();
			int size = rs.getDimensionPixelOffset(R.dimen.attachment_img_width);
			return new BitmapDrawable(ImageUtils.decodeFileToSize(data.toString(), size, size));
		}

		@Override
		public boolean needsLoad(Object data) {
			return true;
		}

		@Override
		public void setDrawable(Object data, Drawable d) {
			// A drawable is shown only if it belongs to the path this holder is bound to now. It
			// is then stored in DrawableCache, which getDefaultDrawable reads on a later bind.
			if (d != null && data.equals(boundData)) {
				thumbnail.setImageDrawable(d);
				DrawableCache.putDrawable(data, d);
				DrawableCache.retainDrawable(d);
			}
		}
	}

	/**
	 * Receives a delete tap, and a thumbnail tap on any cell including the add cell.
	 */
	public interface AttachmentListener {
		void onDeleteClick();

		void onItemSelected(int position, int mode);
	}
}
