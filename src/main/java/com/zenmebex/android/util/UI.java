package com.zenmebex.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.widget.WebImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Static view, colour and bitmap helpers.
 */
public class UI {

    static final String LOG_TAG = "org.ncchca.gd.events.UI";

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * True when the colour's perceived brightness is above the middle.
     */
    public static boolean isLightColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }

    public static int offsetColor(int color, float amount) {
        return offsetColor(color, amount, isLightColor(color));
    }

    /**
     * Moves the colour by the fraction amount towards black when it is light, else towards white.
     */
    public static int offsetColor(int color, float amount, boolean isLight) {
        int target = isLight ? 0 : 255;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (target - Color.red(color)) * amount),
                Math.round(Color.green(color) + (target - Color.green(color)) * amount),
                Math.round(Color.blue(color) + (target - Color.blue(color)) * amount));
    }

    public static int setColorAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    public static void setTextColor(ColorMap colors, TextView textView, ColorMap.TextColor textColor) {
        if (textView != null) {
            textView.setTextColor(colors.getColor(textColor));
        }
    }

    public static void setTextColors(ColorMap colors, Map<TextView, ColorMap.TextColor> textColors) {
        for (Map.Entry<TextView, ColorMap.TextColor> entry : textColors.entrySet()) {
            setTextColor(colors, entry.getKey(), entry.getValue());
        }
    }

    public static void setTextColors(ColorMap colors, View root, Map<Integer, ColorMap.TextColor> textColors) {
        for (Map.Entry<Integer, ColorMap.TextColor> entry : textColors.entrySet()) {
            View view = root.findViewById(entry.getKey());
            if (view instanceof TextView) {
                setTextColor(colors, (TextView) view, entry.getValue());
            }
        }
    }

    public static void setIconColor(ColorMap colors, Drawable drawable, ColorMap.TextColor textColor) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(colors.getColor(textColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void activateKeyboardOnEditText(EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Lets the image take the view's full width and the height its aspect ratio asks for.
     */
    public static void scaleToImageViewWidth(ImageView imageView) {
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(params);
        }
    }

    public static void forceDialogToFillScreen(Window window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Decodes the image at uri, downsampled by a power of two so neither side is much above size.
     */
    public static Bitmap scaleBitmap(Context context, Uri uri, int size) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeUri(context, uri, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= size || options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decodeUri(context, uri, options);
    }

    static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * The EXIF orientation of the image file, ExifInterface.ORIENTATION_UNDEFINED when unknown.
     */
    public static int getPhotoOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException | RuntimeException e) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Applies the EXIF orientation to the bitmap; a null bitmap stays null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setRotate(180); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
            default: return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Decodes the stream, giving null instead of failing when memory runs out.
     */
    public static Bitmap decodeStream(InputStream stream, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "Out of memory decoding an image.");
            return null;
        }
    }

    /**
     * Shows each column's value in the view with the matching id under root: an image URL in a
     * WebImageView, a description (HTML) as formatted text, anything else as text. Views or columns
     * that are missing are skipped.
     */
    public static void bindSubViews(Context context, View root, CursorHelper cursor, String[] columns, int[] viewIds) {
        for (int i = 0; i < columns.length && i < viewIds.length; i++) {
            View view = root.findViewById(viewIds[i]);
            String value;
            try {
                value = cursor.getString(columns[i]);
            } catch (RuntimeException e) {
                continue;
            }
            if (view instanceof WebImageView) {
                if (value != null) {
                    ((WebImageView) view).setImageURL(value);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setText("description".equals(columns[i]) && value != null ? Html.fromHtml(value) : value);
            }
        }
    }

    public static void addInsetStyle(View view, ColorMap colors) {
        view.setBackgroundColor(colors.getColor("inset_background"));
    }

    public static void addInsetStyleWithBorder(View view, ColorMap colors, int borderWidth) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors.getColor("inset_background"));
        background.setStroke(borderWidth, colors.getColor("header"));
        view.setBackground(background);
    }

    public static void addHeaderStyle(View view, ColorMap colors) {
        view.setBackgroundColor(colors.getColor("header"));
    }

    public static void addCommentFooterStyle(View view, ColorMap colors) {
        int background = colors.getColor("bg");
        view.setBackgroundColor(offsetColor(background, 0.05f));
    }

    /**
     * Tint for check boxes and radio buttons: the action colour when checked, tertiary text
     * otherwise.
     */
    public static ColorStateList compoundDrawableColorStateList(ColorMap colors) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{colors.getColor(ColorMap.TextColor.ACTION), colors.getColor(ColorMap.TextColor.TERTIARY)});
    }
}
