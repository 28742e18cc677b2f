/*
 * Picasso transformation that blurs each loaded bitmap with BlurImage at a radius clamped to the
 * range 1 to 25.
 */
package com.normerio.canada.radio.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.FacebookSdk;
import com.jackandphantom.blurimage.BlurImage;
import com.squareup.picasso.Transformation;

public class Blur implements Transformation {

    protected final Context context;
    protected final int blurRadius;

    protected static final int LOW_LIMIT = 1;
    protected static final int UP_LIMIT = 25;

    public Blur(final Context context, final int blurRadius) {
        this.context = context;

        // Out-of-range radii are clamped: 0 becomes 1, 40 becomes 25, and 10 is kept.
        if (blurRadius < LOW_LIMIT) {
            this.blurRadius = LOW_LIMIT;
        } else if (blurRadius > UP_LIMIT) {
            this.blurRadius = UP_LIMIT;
        } else {
            this.blurRadius = blurRadius;
        }
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        // The blur runs with the FacebookSdk application context, not the context given to the
        // constructor.
        Bitmap bitmapResult = BlurImage.with(FacebookSdk.getApplicationContext())
                .load(source)
                .intensity(blurRadius)
                .Async(true)
                .getImageBlur();

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (bitmapResult != source) {
            source.recycle();
        }
        return bitmapResult;
    }

    @Override
    public String key() {
        // The key leaves out the radius, so Picasso's cache treats every Blur as the same
        // transformation.
        return "blurred";
    }
}
