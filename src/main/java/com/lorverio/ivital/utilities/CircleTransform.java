package com.lorverio.ivital.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of an image and makes it round.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (squared != source) {
            source.recycle();
        }

        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); // with alpha for the corners
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        squared.recycle();
        return round;
    }

    @Override
    public String key() {
        return "circle";
    }
}
