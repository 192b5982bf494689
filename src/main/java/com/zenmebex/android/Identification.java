package com.zenmebex.android;

public class Identification {
    private String access_token;
    private String token_type;
    private String login;

    public boolean isIdentified() {
        return access_token != null;
    }

    public boolean isAuthenticated() {
        return login != null;
    }

    public String getTokenType() {
        return token_type;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getLogin() {
        return login;
    }
}
