package com.zenmebex.android.data.configuration;

import java.net.URI;

/**
 * One OAuth sign-in provider of the app configuration, filled by Gson by field name.
 */
public class OAuthProvider {
    int id;
    String name;
    String client_id;
    String authorization_url;
    String authentication_url;
    String logo_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClientId() {
        return client_id;
    }

    public String getAuthorizationUrl() {
        return authorization_url;
    }

    /**
     * The URL the authorization code is posted to.
     */
    public URI getAuthenticationUrl() {
        return URI.create(authentication_url);
    }

    public String getLogoUrl() {
        return logo_url;
    }
}
