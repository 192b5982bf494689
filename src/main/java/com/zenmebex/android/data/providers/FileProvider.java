/*
 * Creates and locates image files in the shared public Pictures directory and turns them into
 * content URIs through the support library FileProvider under a fixed authority. New files get a
 * GD_ prefix, a timestamp and the random part File.createTempFile adds, and moveFileToPictures
 * renames an existing file into that directory while keeping its extension.
 */
package com.zenmebex.android.data.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProvider extends android.support.v4.content.FileProvider {

    public static Uri getUriForImageFile(Context context) throws IOException {
        return getUriForFile(context, getTempFileForImage());
    }

    public static Uri moveFileToPictures(Context context, Uri sourceFile) throws IOException {
        String sourcePath = sourceFile.getPath();
        File file = new File(sourcePath);
        if (!file.exists()) {
            throw new FileNotFoundException(sourcePath);
        }
        String sourceName = file.getName();
        int dot = sourceName.lastIndexOf('.');
        // The extension including its dot is kept, e.g. scan.png gives a .png file; a name without
        // a dot gets an empty suffix and so no extension.
        File destinationFile = createPicturesTempFile(dot >= 0 ? sourceName.substring(dot) : "");
        Uri destinationUri = getUriForFile(context, destinationFile);
        // The URI is built before the move; renameTo then overwrites the empty placeholder, and a
        // false return, such as when the source sits on another file system, becomes an
        // IOException.
        if (!file.renameTo(destinationFile)) {
            throw new IOException("Could not move file into provider: " + sourcePath);
        }
        return destinationUri;
    }

    private static File getTempFileForImage() throws IOException {
        return createPicturesTempFile(".jpg");
    }

    private static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, "org.ncchca.gd.events.fileprovider", file);
    }

    public static File getImageFileForUri(Uri uri) throws FileNotFoundException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only the URI's last path segment is used, as a file name inside Pictures, so this
        // resolves URIs for files placed in that directory.
        File file = new File(pictures, uri.getLastPathSegment());
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return file;
    }

    private static File createPicturesTempFile(String suffix) throws IOException {
        // Timestamp uses the default locale and time zone, to the second; createTempFile adds
        // random characters, so two calls in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "GD_" + timeStamp + "_";
        return createPicturesTempFile(imageFileName, suffix);
    }

    private static File createPicturesTempFile(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }
}
