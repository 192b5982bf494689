/*
 * Shows a list of images in turn, advancing every 5 seconds and cross-fading between them.
 * setImages picks a start index saved in shared preferences and loads that image. Each finished
 * load schedules the next step on a main-thread handler, and that step stores the new index so
 * rotation resumes where it stopped. Steps are scheduled only while the view is attached and has
 * more than one image; detaching, clear and setImages cancel pending steps.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class RotatingWebImageView extends WebImageView {

    List<Image> images;
    Image loadingImage;
    Image loadedImage;
    Drawable lastDrawable;
    Handler rotationHandler = new Handler(Looper.getMainLooper());
    Runnable rotationRunnable = new Runnable(){
        @Override
        public void run() {
            // indexOf gives -1 when loadingImage is not in the list, which makes the next index 0.
            // With three images, index 2 wraps to (2 + 1) % 3 = 0.
            int currentIndex = images.indexOf(loadingImage);
            int nextIndex = (currentIndex + 1) % images.size();
            loadingImage = images.get(nextIndex);
            saveImageIndex(nextIndex);
            setImageURL(loadingImage.getUrl());
        }
    };

    public RotatingWebImageView(Context context) {
        super(context);
    }

    public RotatingWebImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Image getLoadedImage() {
        return loadedImage;
    }

    /**
     * Cancels the old rotation before swapping lists. The list must be non-empty, since index 0 is
     * read at least. A saved index past the end, such as 4 with three images, restarts at 0, and
     * with one image the saved index is not read.
     */
    public void setImages(List<Image> images) {
        rotationHandler.removeCallbacksAndMessages(null);
        this.images = new ArrayList<Image>(images);
        int currentIndex = 0;

        if (images.size() > 1) {
            PreferencesHelper helper = new PreferencesHelper(getContext(), getContext().getSharedPreferences("application", Context.MODE_PRIVATE));
            currentIndex = helper.getInt("rotatingHomeImageIndex");

            if (images.size() <= currentIndex) {
                currentIndex = 0;
            }
        }

        loadingImage = images.get(currentIndex);
        setImageURL(loadingImage.getUrl());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer after reattachment, but only once an image has loaded; before that,
        // the pending load schedules it.
        if (images != null && images.size() > 1 && loadedImage != null) {
            rotationHandler.removeCallbacks(rotationRunnable);
            rotationHandler.postDelayed(rotationRunnable, 5000);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        rotationHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void clear() {
        rotationHandler.removeCallbacksAndMessages(null);
        if (images != null) {
            images.clear();
        }
        setImageDrawable(null);
    }

    @Override
    public void onImageLoadFinished(Bitmap bitmap) {
        loadedImage = loadingImage;
        BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
        // The first bitmap is shown directly. Later ones fade in over 1000 ms above the previous
        // bitmap, which stays drawn beneath because cross-fade is disabled.
        if (lastDrawable == null) {
            setImageDrawable(drawable);
        } else {
            Drawable[] drawablePair = new Drawable[] {lastDrawable, drawable};
            TransitionDrawable transitionDrawable = new TransitionDrawable(drawablePair);
            transitionDrawable.setCrossFadeEnabled(false);
            transitionDrawable.startTransition(1000);
            setImageDrawable(transitionDrawable);
        }
        lastDrawable = drawable;

        // A null window token means the view is detached, and onAttachedToWindow then does the
        // scheduling instead.
        if (images.size() > 1 && getWindowToken() != null) {
            rotationHandler.removeCallbacks(rotationRunnable);
            rotationHandler.postDelayed(rotationRunnable, 5000);
        }
    }

    protected void saveImageIndex(int index) {
        PreferencesHelper helper = new PreferencesHelper(getContext(), getContext().getSharedPreferences("application", Context.MODE_PRIVATE));
        helper.put("rotatingHomeImageIndex", index);
        helper.commit();
    }
}
