/*
 * Maps resource ids to URL strings and turns a lookup into a URL or URI. Each accessor looks the
 * id up and parses the text; on a parse failure it logs the id and offending text and returns
 * null, so callers must null-check.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.util.Log;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

public class ResourceUrlMap extends HashMap<String, String> {
    /**
     * Appends the id as a path segment: a stored value ending in "/talks" with id 42 yields
     * ".../talks/42".
     */
    public URI getUri(String resourceId, long id) {
        String resourceList = get(resourceId);
        // An unknown resourceId concatenates to "null/<id>", which has no protocol, so parsing
        // fails and null is returned rather than an exception.
        String url = resourceList + "/" + id;

        try {
            // Parsing as a URL first rejects text without a known protocol; toURI then rejects
            // characters URI syntax disallows, such as unescaped spaces.
            return new URL(url).toURI();
        } catch (MalformedURLException e) {
            Log.e("org.ncchca.gd.events.GatheringConfiguration", "Resource URL is malformed for resourceId '" + resourceId + "': '" + url + "'.");
            return null;
        } catch (URISyntaxException e) {
            Log.e("org.ncchca.gd.events.GatheringConfiguration", "Resource URL is malformed for resourceId '" + resourceId + "': '" + url + "'.");
            return null;
        }
    }

    /**
     * Skips the URI conversion, so stored text with characters invalid in a URI still succeeds
     * here.
     */
    public URL getUrl(String resourceId) {
        String url = get(resourceId);

        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Log.e("org.ncchca.gd.events.GatheringConfiguration", "Resource URL is malformed for resourceId '" + resourceId + "': '" + url + "'.");
            return null;
        }
    }

    /**
     * Like the two-argument getUri, but uses the stored value as is with no id appended.
     */
    public URI getUri(String resourceId) {
        String url = get(resourceId);

        try {
            return new URL(url).toURI();
        } catch (MalformedURLException e) {
            Log.e("org.ncchca.gd.events.GatheringConfiguration", "Resource URL is malformed for resourceId '" + resourceId + "': '" + url + "'.");
            return null;
        } catch (URISyntaxException e) {
            Log.e("org.ncchca.gd.events.GatheringConfiguration", "Resource URL is malformed for resourceId '" + resourceId + "': '" + url + "'.");
            return null;
        }
    }
}
