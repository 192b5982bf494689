/*
 * Sends an authorization code as the Gson-serialized JSON body with a code field.
 */
package com.zenmebex.android.api;

class OAuthParams extends GsonRequestBody {
    String code;

    public OAuthParams(String code) {
        this.code = code;
    }
}
