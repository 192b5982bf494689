/*
 * Holds media upload settings: a service name and nested S3 settings with a bucket and credentials
 * (access key ID, secret key, region). Getters return fields as stored, so any may be null when
 * absent.
 */
package com.zenmebex.android.data.configuration;

public class MediaUpload {
    String service;
    S3Configuration s3;

    public String getService() {
        return service;
    }

    /**
     * Returns the nested S3 settings; null-check before reading credentials or bucket.
     */
    public S3Configuration getS3Configuration() {
        return s3;
    }

    public static class S3Configuration {
        S3Credentials credentials;
        String bucket;

        public S3Credentials getCredentials() {
            return credentials;
        }

        public String getBucket() {
            return bucket;
        }
    }

    public static class S3Credentials {
        String access_key_id;
        String secret_access_key;
        String region;

        public String getRegion() {
            return region;
        }

        public String getAccessKeyId() {
            return access_key_id;
        }

        public String getSecretAccessKey() {
            return secret_access_key;
        }
    }
}
