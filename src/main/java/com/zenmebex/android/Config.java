package com.zenmebex.android;

import java.net.URI;

public final class Config {
    public static final boolean PRODUCTION = false;
    public static final boolean DB_ENCRYPTION = false;
    public static final boolean REPORT_EXCEPTIONS = false;
    public static final boolean ANALYTICS_ENABLED = false;
    public static final boolean ETAGS = true;
    public static final URI APP_CONFIGURATION_URI = URI.create("https://api.eventapp.example/apps/YOUR_APP_ID/configuration");

    private Config() {
    }
}
