package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An ImageView that loads a bitmap from a URL through the shared ImageLoader's asynchronous
 * requests. The URL is kept as the view's tag. Once a response is decoded on the callback thread,
 * the result is posted to the main looper and applied only if the tag still equals that URL, so
 * stale loads from a reused view or a newer setImageURL are dropped. Detaching cancels the latest
 * request, and an optional Runnable runs after each image that is applied.
 */
public class WebImageView extends AppCompatImageView {
    static final String LOG_TAG = "org.example.gd.events.WebImageView";
    private Runnable onLoadFinished;
    /**
     * Only the most recent request is held; this is what onDetachedFromWindow cancels.
     */
    Call call;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadFinished(Runnable onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (call != null) {
            ImageLoader.getInstance(getContext()).cancelRequest(call);
        }
    }

    /**
     * The drawable acts as a placeholder until the download replaces it; a null url clears it
     * straight away.
     */
    public void setImageURL(String url, Drawable drawable) {
        setImageDrawable(drawable);
        setImageURL(url);
    }

    public void setImageURL(final String url) {
        if (url == null) {
            setImageBitmap(null);
            // Clearing the tag also makes any pending load fail the URL check, so it will not be
            // applied.
            setTag(null);
            return;
        }

        setTag(url);
        call = ImageLoader.getInstance(getContext()).asyncRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG_TAG, "Unexpected response " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e(LOG_TAG, "Unexpected response " + response.code());
                    // Closes the body on an error status so the response is released.
                    response.body().close();
                    return;
                }

                InputStream stream = response.body().byteStream();
                final Bitmap bitmap = UI.decodeStream(stream, null);

                if (stream != null) {
                    stream.close();
                }

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Check for change in url, another image load or
                        // the view is being recycled.
                        if (getTag() != null && getTag().toString().equals(url)) {
                            onImageLoadFinished(bitmap);
                        }
                    }
                };
                // Decoding runs on the callback thread, but the view may only be changed on the
                // main thread, so the update is posted there.
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        });
    }

    /**
     * Called on the main thread from the posted runnable, only when the URL still matches.
     */
    public void onImageLoadFinished(Bitmap bitmap) {
        setImageBitmap(bitmap);

        if (onLoadFinished != null) {
            onLoadFinished.run();
        }
    }
}
