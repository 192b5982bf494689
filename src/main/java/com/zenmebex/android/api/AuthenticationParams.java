/*
 * Request body fields for a password-grant login, which Endpoint.authenticate posts with a
 * username and password.
 */
package com.zenmebex.android.api;

class AuthenticationParams extends GsonRequestBody {
    String grant_type = "password";
    String username;
    String password;

    AuthenticationParams(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
