/*
 * Stacks a PaddedImageView and a MaskOverlayView at full size so the mask sits over the image, and
 * gives both the same horizontal padding. Bitmap loading and cropping go to the image view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public class ImageMaskLayout extends RelativeLayout {
	private PaddedImageView imageView;
	private MaskOverlayView maskView;

	/**
	 * Pixel padding given to both children in the constructor, default 20.
	 */
	private int horizontalPadding = 20;

	public ImageMaskLayout(Context context) {
		super(context);
		imageView = new PaddedImageView(context);
		maskView = new MaskOverlayView(context);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(imageView, params);
		addView(maskView, params);

		imageView.setHorizontalPadding(horizontalPadding);
		maskView.setHorizontalPadding(horizontalPadding);
	}

	public void setHorizontalPadding(int padding) {
		this.horizontalPadding = padding;
		imageView.setHorizontalPadding(horizontalPadding);
		maskView.setHorizontalPadding(horizontalPadding);
	}

	public void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public Bitmap cropBitmap(int targetW, int targetH) {
		return imageView.getCroppedBitmap(targetW, targetH);
	}
}
