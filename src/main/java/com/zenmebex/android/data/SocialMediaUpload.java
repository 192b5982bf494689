/*
 * Turns a picked image or video content URI into a composition that can produce a bitmap, then
 * uploads it to S3 in the background and reports the outcome to the compose screen. The upload
 * task asks the composition for its image, compresses it to JPEG and uploads it. For a video it
 * also streams the original file. The resulting URLs go into a MediaUrl map on the composition
 * before a result code goes back to the activity. Both uploads take their S3 keys from one lazily
 * generated random base name, so a video and its thumbnail share it. Content lengths are shared
 * state that must be set before uploading: the video length during create, and the image length by
 * the task just before each uploadImage call.
 */
package com.zenmebex.android.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.SocialComposeActivity;
import com.zenmebex.android.data.configuration.MediaUpload;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

public class SocialMediaUpload {

    /**
     * Video backed by a content URI, whose thumbnail and full image are both a single frame pulled
     * from the video.
     */
    public static class VideoComposition extends MediaComposition {

        /**
         * Returns null when the provider has no row for the URI, so callers must check. The query
         * runs here because the constructor alone leaves videoContentLength at zero, and
         * uploadVideo sends that value as the object's content length.
         */
        public static VideoComposition create(Context context, Uri uri) {
            try {
                VideoComposition videoComposition = new VideoComposition(uri);
                videoComposition.loadVideoProperties(context);
                return videoComposition;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public VideoComposition(Uri uri) {
            super(uri);
            this.mediaType = VIDEO_TYPE;
        }

        @Override
        public Bitmap getThumbnail(Context context) {
            return getUploadVideoKeyframe(context);
        }

        @Override
        public Bitmap getImage(Context context) {
            return getUploadVideoKeyframe(context);
        }

        /**
         * Called with no time argument, getFrameAtTime lets the retriever pick a representative
         * frame. The release sits in finally so the native retriever is freed even when
         * setDataSource throws, and a failure while releasing is only logged.
         */
        private Bitmap getUploadVideoKeyframe(Context context) {
        	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        	try {
        	retriever.setDataSource(context, this.uri);

            return retriever.getFrameAtTime();
        	} finally {
        	    try {
        	        retriever.release();
        	    } catch (Exception ex) {
        	        ex.printStackTrace();
        	    }
        	}
        }

        private void loadVideoProperties(Context context) throws FileNotFoundException {
            String[] projection = {MediaStore.Images.Media.SIZE, MediaStore.Video.Media.MIME_TYPE};
            try (Cursor cursor = context.getContentResolver().query(this.uri, projection, null, null, null)) {
                // A null cursor or an empty result both mean the URI is unknown and become
                // FileNotFoundException. Otherwise column 0, the first projected column, is stored
                // as the video length in bytes.
                if (cursor != null && cursor.moveToFirst()) {
                    this.videoContentLength = cursor.getLong(0);
                } else {
                    throw new FileNotFoundException(this.uri.toString());
                }
            }
        }
    }

    public static class ImageComposition extends MediaComposition {
        public ImageComposition(Uri uri) {
            super(uri);
            this.mediaType = IMAGE_TYPE;
        }

        @Override
        public Bitmap getThumbnail(Context context) {
            // Each method opens the URI afresh, because ExifInterface consumes the stream it is
            // given.
            ExifInterface exifInterface = getExifInterface(context);

            // use exif thumbnail if present
            if (exifInterface != null && exifInterface.hasThumbnail()) {
                return exifInterface.getThumbnailBitmap();
            }
            // otherwise generate a downsampled thumbnail
            return generateThumbnail(context, exifInterface);
        }
        @Override
        public Bitmap getImage(Context context) {
            ExifInterface exifInterface = getExifInterface(context);
            // Without EXIF data the orientation stays ORIENTATION_UNDEFINED, and the full decode
            // is passed to UI.rotateBitmap with it.
            int orientation = exifInterface == null ? ExifInterface.ORIENTATION_UNDEFINED : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            try (InputStream inputStream = context.getContentResolver().openInputStream(this.uri)) {
                if (inputStream != null) {
                    return UI.rotateBitmap(UI.decodeStream(inputStream, null), orientation);
                } else {
                    return null;
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return null;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * Returns null when the provider gives no stream or reading fails, which callers treat as
         * an image with no EXIF thumbnail and no orientation.
         */
        private ExifInterface getExifInterface(Context context) {
            try (InputStream inputStream = context.getContentResolver().openInputStream(this.uri)) {
                if (inputStream != null) {
                    return new ExifInterface(inputStream);
                } else {
                    return null;
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return null;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        private Bitmap generateThumbnail(Context context, ExifInterface exifInterface) {
            int orientation = exifInterface == null ? ExifInterface.ORIENTATION_UNDEFINED : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            try (InputStream inputStream = context.getContentResolver().openInputStream(this.uri)) {
                if (inputStream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 8 keeps every eighth pixel in each dimension. For example,
                    // a 4000x3000 photo decodes to 500x375, a sixty-fourth of the pixels.
                    options.inSampleSize = 8;
                    return UI.rotateBitmap(BitmapFactory.decodeStream(inputStream, null, options), orientation);
                } else {
                    return null;
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return null;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Shared state for one picked media item: its source URI, generated file name, media type, the
     * byte lengths used as upload metadata, and the URLs after upload.
     */
    public static abstract class MediaComposition {

    	/**
    	 * Replaced with a fresh map at the start of each upload attempt and filled in as each S3
    	 * upload returns.
    	 */
    	public MediaUrl mediaUrl;

    	public MediaComposition(Uri uri) {
            this.uri = uri;
        }


        abstract public Bitmap getImage(Context context);
        abstract public Bitmap getThumbnail(Context context);

        /**
         * The UUID is created on first use and then reused, so getImageFilename and
         * getVideoFilename give, for example, "<uuid>.jpg" and "<uuid>.mp4" with the same base.
         */
        private String getFilename() {
            if (this.fileName == null) {
                this.fileName = UUID.randomUUID().toString();
            }

            return this.fileName;
        }

        public String getImageFilename() {
            return getFilename() +".jpg";
        }

        public String getVideoFilename() {
            return getFilename() +".mp4";
        }

        public String getImageMimeType() {
            return "image/jpeg";
        }

        public String getVideoMimeType() {
            return "video/mp4";
        }

        public long getImageContentLength() {
            return this.imageContentLength;
        }

        public long getVideoContentLength() {
            return this.videoContentLength;
        }

        /**
         * Always encodes JPEG at COMPRESSION_PERCENTAGE quality whatever the source format, which
         * matches the fixed image/jpeg MIME type used for the upload.
         */
        public byte[] getCompressedImageBytes(Bitmap image) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_PERCENTAGE, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }


        static final int IMAGE_TYPE = 1;
        static final int VIDEO_TYPE = 2;
        /**
         * Quality on Bitmap.compress's 0 to 100 scale.
         */
        static final int COMPRESSION_PERCENTAGE = 40;

        Uri uri;
        String fileName;
        int mediaType;
        /**
         * Written by the upload task from the compressed byte count, since the size of the JPEG is
         * only known after compression.
         */
        long imageContentLength;
        long videoContentLength;
    }

    /**
     * Runs the upload off the main thread and returns UPLOAD_SUCCEEDED, UPLOAD_CANCELLED or
     * UPLOAD_FAILED to the activity.
     */
    public static class SocialMediaUploadTask extends AsyncTask<Void, Void, Integer> {
        public static final int UPLOAD_SUCCEEDED = 201;
        static final int UPLOAD_CANCELLED = -1;
        static final int UPLOAD_FAILED = -2;

        /**
         * The task keeps a strong reference to the activity for its whole run.
         */
        @SuppressLint("StaticFieldLeak")
        final Activity activity;
        final MediaComposition composition;
        final MediaUpload.S3Configuration s3Configuration;
        final AmazonS3 s3;

        public SocialMediaUploadTask(Activity activity, MediaComposition composition) {
            this.activity = activity;
            this.composition = composition;
            // The S3 client is built once per task from the configured access key pair, and the
            // configured bucket is used for every object.
            this.s3Configuration = activity.getGDApplication().getAppConfiguration().getMediaUpload().getS3Configuration();
            MediaUpload.S3Credentials s3Credentials = this.s3Configuration.getCredentials();
            AWSCredentials credentials = new BasicAWSCredentials(s3Credentials.getAccessKeyId(), s3Credentials.getSecretAccessKey());
            this.s3 = new AmazonS3Client(credentials);
        }

        /**
         * Cancelled or finished, the activity gets the same callback. The activity must be a
         * SocialComposeActivity, or the cast throws ClassCastException.
         */
        @Override
        protected void onCancelled(Integer result) {
            ((SocialComposeActivity) this.activity).uploadCompleted(result, composition);
        }

        @Override
        protected void onPostExecute(Integer result) {
            ((SocialComposeActivity) this.activity).uploadCompleted(result, composition);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = UPLOAD_FAILED;
            URL url = null;

            // Cancellation is only checked here, before any decoding or network work starts.
            if (isCancelled()) {
                return UPLOAD_CANCELLED;
            }

            // For a video this is the extracted frame, which is then uploaded as its thumbnail.
            Bitmap image = this.composition.getImage(this.activity);

            if (image == null) {
                return UPLOAD_FAILED;
            }

            try {
            	// Starts with both keys present but null, so a failed step leaves the missing URL
            	// as null.
            	this.composition.mediaUrl = new MediaUrl(null, null);
            	// Upload image
            	if(this.composition.mediaType == MediaComposition.IMAGE_TYPE) {
	                byte[] compressedImage = this.composition.getCompressedImageBytes(image);
	                ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedImage);
	                // Must be set before uploadImage, because that call reads the length into the
	                // object metadata.
	                this.composition.imageContentLength = compressedImage.length;
	                url = uploadImage(inputStream);
	                this.composition.mediaUrl.setImageUrl(url + "");
            	}

            	// Upload image thumbnail & video
            	if(this.composition.mediaType == MediaComposition.VIDEO_TYPE) {
            		// Image
            		byte[] compressedThumbnail = this.composition.getCompressedImageBytes(image);
	                ByteArrayInputStream thumbnailInputStream = new ByteArrayInputStream(compressedThumbnail);
	                this.composition.imageContentLength = compressedThumbnail.length;
	                url = uploadImage(thumbnailInputStream);
	                this.composition.mediaUrl.setImageUrl(url + "");

	                // Video
	                URL videoUrl = uploadVideo(this.activity.getContentResolver().openInputStream(this.composition.uri));
	                this.composition.mediaUrl.setVideoUrl(videoUrl + "");
            	}

                // Success depends only on the image or thumbnail URL. An IOException from opening
                // the video stream, or an S3 error, still maps to UPLOAD_FAILED below, even if
                // mediaUrl already holds an image URL.
                result = (url == null) ? UPLOAD_FAILED : UPLOAD_SUCCEEDED;
            } catch (IOException e) {
                Log.printStackTrace(e);
                result = UPLOAD_FAILED;
            } catch (AmazonClientException e) {
                Log.printStackTrace(e);
                result = UPLOAD_FAILED;
            }

            return result;
        }

        /**
         * Puts the stream under "<uuid>.jpg" in the configured bucket and returns the SDK's URL
         * for that same bucket and key.
         */
        URL uploadImage(InputStream inputStream) throws AmazonClientException {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(this.composition.getImageContentLength());
            metadata.setContentType(this.composition.getImageMimeType());
            String key = this.composition.getImageFilename();
            this.s3.putObject(this.s3Configuration.getBucket(), key, inputStream, metadata);
            return this.s3.getUrl(this.s3Configuration.getBucket(), key);
        }

        /**
         * Same pattern as uploadImage, using the ".mp4" key, the video MIME type and the video
         * content length.
         */
        URL uploadVideo(InputStream videoInputStream) throws AmazonClientException {
        	ObjectMetadata videoMetadata = new ObjectMetadata();
	        videoMetadata.setContentLength(this.composition.getVideoContentLength());
	        videoMetadata.setContentType(this.composition.getVideoMimeType());
	        String videoKey = this.composition.getVideoFilename();
	        this.s3.putObject(this.s3Configuration.getBucket(), videoKey, videoInputStream, videoMetadata);
	        return this.s3.getUrl(this.s3Configuration.getBucket(), videoKey);
        }
    }

    /**
     * Map sent with the post, with keys "image_url" and "video_url". Both keys are always present
     * because the constructor puts both, even when a value is null.
     */
    public static class MediaUrl extends HashMap<String, String> {
        MediaUrl(String imageUrl, String videoUrl) {
			setImageUrl(imageUrl);
			setVideoUrl(videoUrl);
		}
		void setImageUrl(String imageUrl) {
			put("image_url", imageUrl);
		}
		void setVideoUrl(String videoUrl) {
			put("video_url", videoUrl);
		}
    }
}
