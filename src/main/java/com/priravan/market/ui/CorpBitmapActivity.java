package com.priravan.market.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.azyx.play.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.AzplayStorage;
import unnamed.Logger;

/**
 * Crops the avatar: shows the picture of the intent's data Uri under a square frame that can be
 * dragged along the picture's long side. OK writes the square, scaled to AVATAR_SIDE, as PNG to
 * the screen directory's "avatar_corp_cache" and answers RESULT_OK; cancel answers
 * RESULT_CANCELED.
 */
public class CorpBitmapActivity extends MarketBaseActivity {

    /** Longest side a picture is decoded at. */
    private static final int MAX_DECODE_SIDE = 1024;
    /** Side of the saved avatar in pixels. */
    private static final int AVATAR_SIDE = 240;

    private CropView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = decode(getIntent().getData());
        if (bitmap == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        cropView = new CropView(this, bitmap);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (save(cropView.getCroppedBitmap(AVATAR_SIDE))) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Decoded with the power-of-two sample size that keeps both sides within MAX_DECODE_SIDE;
     * null when the Uri cannot be read.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (options.outWidth / sample > MAX_DECODE_SIDE || options.outHeight / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Logger.printError(e);
            return null;
        }
    }

    private boolean save(Bitmap bitmap) {
        File file = new File(AzplayStorage.getScreenDirectory() + "avatar_corp_cache");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (Exception e) {
            Logger.printError(e);
            return false;
        }
    }

    /**
     * The picture fitted into the view, with the largest square of it framed; dragging moves the
     * square along the long side.
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint();
        /** Offset of the square along the long side, in picture pixels. */
        private int offset;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            offset = (Math.max(bitmap.getWidth(), bitmap.getHeight()) - getSide()) / 2;
            shadePaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2);
        }

        private int getSide() {
            return Math.min(bitmap.getWidth(), bitmap.getHeight());
        }

        /** The square in picture pixels. */
        private Rect getSquare() {
            int side = getSide();
            if (bitmap.getWidth() > bitmap.getHeight()) {
                return new Rect(offset, 0, offset + side, side);
            }
            return new Rect(0, offset, side, offset + side);
        }

        private float getScale() {
            if (getWidth() == 0 || getHeight() == 0) {
                return 1;
            }
            return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        }

        private RectF toView(Rect rect) {
            float scale = getScale();
            float left = (getWidth() - bitmap.getWidth() * scale) / 2;
            float top = (getHeight() - bitmap.getHeight() * scale) / 2;
            return new RectF(left + rect.left * scale, top + rect.top * scale,
                    left + rect.right * scale, top + rect.bottom * scale);
        }

        Bitmap getCroppedBitmap(int side) {
            Rect square = getSquare();
            Bitmap cropped = Bitmap.createBitmap(bitmap, square.left, square.top, square.width(), square.height());
            return Bitmap.createScaledBitmap(cropped, side, side, true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF picture = toView(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            canvas.drawBitmap(bitmap, null, picture, null);
            RectF square = toView(getSquare());
            canvas.drawRect(picture.left, picture.top, picture.right, square.top, shadePaint);
            canvas.drawRect(picture.left, square.bottom, picture.right, picture.bottom, shadePaint);
            canvas.drawRect(picture.left, square.top, square.left, square.bottom, shadePaint);
            canvas.drawRect(square.right, square.top, picture.right, square.bottom, shadePaint);
            canvas.drawRect(square, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float delta = bitmap.getWidth() > bitmap.getHeight() ? event.getX() - lastX : event.getY() - lastY;
                int max = Math.max(bitmap.getWidth(), bitmap.getHeight()) - getSide();
                offset = Math.max(0, Math.min(max, offset + (int) (delta / getScale())));
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
