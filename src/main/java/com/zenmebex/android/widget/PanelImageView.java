package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Image;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The "images" setting's images (else the home's content images), one at a time, changing every
 * 5 seconds. Tapping an image opens its link, if it has one.
 */
public class PanelImageView extends PanelView {

    public PanelImageView(Context context, PhonePanel panel, ViewGroup root, ColorMap colors) {
        super(context, panel, root, colors);
        setHeightInRows(panel.height);
        final RotatingWebImageView imageView = new RotatingWebImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        JsonElement setting = getSettingValue("images");
        List<Image> images = setting != null
                ? new Gson().<List<Image>>fromJson(setting, new TypeToken<List<Image>>() {}.getType())
                : ((Activity) context).getHomeFeature().getContentImages();
        if (images != null && !images.isEmpty()) {
            imageView.setImages(images);
        }
        imageView.setOnClickListener(view -> {
            Image image = imageView.getLoadedImage();
            if (image != null && image.getLink() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(image.getLink()));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        });
        // Stops the rotation once the panel is removed.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                imageView.clear();
            }
        });
    }
}
