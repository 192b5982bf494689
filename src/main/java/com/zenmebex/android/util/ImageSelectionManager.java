/*
 * Lets the user pick an image from a gallery picker or take one with any installed camera app, and
 * turns the result into a Uri the app can read. selectImage starts a chooser with request code
 * 100, and each camera intent is told to save into a timestamped file in the ImageTmp directory.
 * activityResult handles that request code: it accepts only jpg, png or gif data, re-encodes
 * images from the listed document and photo providers into ImageTmp, returns file Uris unchanged,
 * and asks other content Uris for their DATA path. When no data comes back, it returns the newest
 * file in ImageTmp as the camera's output. Both sides depend on getImageDirectory returning the
 * same directory.
 */
package com.zenmebex.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zenmebex.android.Activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectionManager {
    /**
     * Passed to startActivityForResult by selectImage; activityResult handles only results
     * carrying this code and returns null for any other.
     */
    final static int FILE_SELECTION_ACTIVITY_REQUEST_CODE = 100;

    public static void selectImage(Activity activity) {
        final File LocalImageDirectory = getImageDirectory();

        // mkdirs also returns false when the directory already exists, so the isDirectory check
        // separates that case from a real failure; only the failure aborts, with a toast.
        if (LocalImageDirectory.mkdirs() == false) {
            if (!LocalImageDirectory.isDirectory()) {
                Toast.makeText(activity, "Could not create a temporary directory for images", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Named img_<currentTimeMillis>.jpg, so each call gets a fresh name unless two calls fall
        // in the same millisecond.
        final String imagePath = "img_" + System.currentTimeMillis() + ".jpg";

        final File file = new File(LocalImageDirectory, imagePath);
        // The camera app is asked to write its full image to this file; activityResult does not
        // receive this Uri and later finds the file by scanning ImageTmp for the newest file.
        final Uri outputFileUri = Uri.fromFile(file);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = activity.getPackageManager();

        // Every activity that can handle image capture is listed; each gets its own explicit
        // intent so that it shows up as a separate entry in the chooser.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        for (final ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // The component pins the intent to this exact activity, and the package is set as
            // well.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            cameraIntents.add(intent);
        }

        final Intent photoPickerIntent = new Intent();
        // Any image MIME type is offered here; activityResult later rejects types other than jpg,
        // png and gif.
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(photoPickerIntent, "Select Source");
        // The camera intents are shown next to the picker's own targets; when no camera app is
        // found, the array is empty and only the picker appears.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        activity.startActivityForResult(chooserIntent, FILE_SELECTION_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Returns a file Uri for a re-encoded copy in ImageTmp, the picked file Uri unchanged, a Uri
     * parsed from a provider's DATA path, or a Uri parsed from the newest ImageTmp file path. It
     * returns null for an unknown request code, an unsupported MIME type (after a toast), or when
     * nothing can be resolved.
     */
    public static Uri activityResult(final Context context, final int requestCode, final Intent data) {
        switch (requestCode) {
            case ImageSelectionManager.FILE_SELECTION_ACTIVITY_REQUEST_CODE: {
                Uri uri = null;

                if (data != null && data.getData() != null) {
                    Uri _uri = data.getData();
                    // getType can return null, for example for a file Uri with no known type;
                    // imageExtension then returns null and the image is rejected below.
                    final String ext = imageExtension(context.getContentResolver().getType(_uri));

                    if (ext == null) {
                        Toast.makeText(context, "Sorry, the file is not a processable image", Toast.LENGTH_LONG).show();

                        return null;
                    }

                    // Uris from these provider authorities are decoded and written again into
                    // ImageTmp, so the caller gets a file Uri; ext picks the output format.
                    if (ImageSelectionManager.isMediaDocument(_uri) || ImageSelectionManager.isDownloadsDocument(_uri) || ImageSelectionManager.isExternalStorageDocument(_uri) || ImageSelectionManager.isGooglePhotosUri(_uri) || ImageSelectionManager.isGoogleDrive(_uri)) {
                        uri = ImageSelectionManager.fetchImageUrlWithAuthority(context, _uri, ext);
                    } else {
                        // A file scheme or no scheme means the Uri already names a local path, so
                        // it is returned as it is.
                        if(ImageSelectionManager.isLocalStorageDocument(_uri)){
                            uri = _uri;
                        }
                        else {
                            // Other content Uris are asked for the DATA column. uri stays null if
                            // the cursor is null or empty, or if the column is absent or null.
                            Cursor cursor = context.getContentResolver().query(_uri, null, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    final int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                                    if (idx > -1 && cursor.getString(idx) != null) {
                                        uri = Uri.parse(cursor.getString(idx));
                                    }
                                }

                                // The cursor is closed whether or not a row or path was found.
                                cursor.close();
                            }
                        }
                    }
                } else {
                    // No data returned: the camera wrote its photo into the image directory
                    final File captureTmpFile = ImageSelectionManager.getNewestFileInDirectory(ImageSelectionManager.getImageDirectory().getPath());

                    // Null when ImageTmp is missing or empty, in which case activityResult returns
                    // null.
                    if (captureTmpFile != null) {
                        uri = Uri.parse(captureTmpFile.getPath());
                    }
                }

                return uri;
            }
        }

        return null;
    }

    /**
     * Maps a MIME type to the extension used for re-encoding, e.g. "image/jpeg" or "image/jpg" to
     * "jpg", "image/png" to "png"; any other type, such as "image/webp", gives null.
     */
    private static String imageExtension(final String mimeType)
    {
        String ext = null;

        if (mimeType == null) {
            return null;
        }

        switch(mimeType) {
            case "image/jpg":
            case "image/jpeg":
                ext = "jpg";
                break;

            case "image/png":
                ext = "png";
                break;

            case "image/gif":
                ext = "gif";
                break;
        }

        return ext;
    }

    private static File getImageDirectory() {
        // ImageTmp under the external storage root; selectImage, activityResult and
        // writeToTempImageAndGetPathUri all use this same path.
        return new File(Environment.getExternalStorageDirectory() + File.separator + "ImageTmp" + File.separator);
    }

    /**
     * Keeps the entry with the largest lastModified; on a tie the earlier entry in listFiles order
     * wins. listFiles returns null when the path does not exist or is not a directory, and it
     * returns subdirectories along with files.
     */
    private static File getNewestFileInDirectory(final String fromPath) {
        final File dir = new File(fromPath);
        final File[] files = dir.listFiles();

        if (files == null || files.length == 0) {
            return null;
        }

        File lastModifiedFile = files[0];
        for (int i = 1; i < files.length; i++) {
            if (lastModifiedFile.lastModified() < files[i]
                    .lastModified()) {
                lastModifiedFile = files[i];
            }
        }

        return lastModifiedFile;
    }

    /**
     * Returns null when the Uri has no authority, the stream cannot be opened, or the image cannot
     * be decoded or written.
     */
    public static Uri fetchImageUrlWithAuthority(final Context context, final Uri uri, final String ext) {
        // Only Uris with an authority are opened through the ContentResolver; any other Uri gives
        // null at once.
        if (uri.getAuthority() != null) {
            InputStream in = null;

            Uri uriResult = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                // decodeStream returns null for data it cannot decode, and the result then stays
                // null.
                final Bitmap bitmap = BitmapFactory.decodeStream(in);

                if (bitmap != null) {
                    uriResult = writeToTempImageAndGetPathUri(bitmap, ext);
                }
            } catch (FileNotFoundException e) {
                Log.printStackTrace(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.printStackTrace(e);
                    }
                }
            }

            return uriResult;
        }

        return null;
    }

    /**
     * Writes the bitmap to ImageTmp/img_<millis>.<ext>. The directory is not created here, so if
     * it is missing, FileOutputStream throws FileNotFoundException and the result is null.
     */
    public static Uri writeToTempImageAndGetPathUri(final Bitmap image, final String ext) {
        final File LocalImageDirectory = getImageDirectory();
        final String tempImageFileName = "img_" + System.currentTimeMillis() + "." + ext;

        final File file = new File(LocalImageDirectory, tempImageFileName);

        FileOutputStream fOut = null;
        boolean written = false;
        try {
            fOut = new FileOutputStream(file);

            // ext must not be null. "jpg" becomes JPEG at quality 85; any other value, "gif"
            // included, becomes PNG, which is lossless and ignores the quality value.
            if (ext.equals("jpg")) {
                written = image.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            } else {
                written = image.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            }

        } catch (FileNotFoundException e) {
            Log.printStackTrace(e);
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
        }

        // Returns a Uri only when compress reported success; otherwise it returns null.
        return written ? Uri.fromFile(file) : null;
    }

    /**
     * A null scheme means a bare path such as "/sdcard/a.jpg".
     */
    private static boolean isLocalStorageDocument(Uri uri) {
        return uri.getScheme() == null || uri.getScheme().equals("file");
    }

    private static boolean isMediaDocument(Uri uri) {
        // The constant is compared with the authority and not the other way round, so a null
        // authority gives false instead of throwing. The other authority checks below work the
        // same way.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority()) || "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    private static boolean isGoogleDrive(Uri uri){
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }
}
