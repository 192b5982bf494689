/*
 * Opens links in one of two ways. A URL containing the private-API host marker is fetched through
 * the endpoint off the main thread, and the redirect_url from its JSON reply is opened. Any other
 * URL is opened directly with an ACTION_VIEW intent. If no redirect URL comes back, a short toast
 * reports the error.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.Log;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import okhttp3.Response;

public class LinkManager {
    Context context;
    Endpoint endpoint;

    public LinkManager(Context context, Gathering gathering) {
        this.context = context;
        this.endpoint = gathering.getEndpoint();
    }

    public LinkManager(Context context, Endpoint endpoint) {
        this.context = context;
        this.endpoint = endpoint;
    }

    public void fetchLinkUrl(String url) {
        // The substring check matches anywhere in the URL, including the path or query.
        if(url.contains("api.example")) {
            new RequestPrivateLink().execute(url);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Reads a single JSON object and keeps only redirect_url, skipping all other values. If the
     * key repeats, the last one wins, and null is returned when it is absent.
     */
    private String readRedirectLink(JsonReader reader) throws IOException {
        String redirectUrl = null;

        reader.beginObject();

        while(reader.hasNext()) {

            String name = reader.nextName();

            if(name.equals("redirect_url")) {
                redirectUrl = reader.nextString();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return redirectUrl;
    }

    private class RequestPrivateLink extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            URI uri = URI.create(urls[0]);

            Response response = null;
            String redirectUrl = null;

            try {
                response = endpoint.get(uri);
                // Any status up to 201 counts as success; other statuses give null and lead to the
                // toast.
                if (response.code() <= 201) {
                    JsonReader reader = new JsonReader(new InputStreamReader(response.body().byteStream()));
                    // A body that is not a JSON object gives null.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        redirectUrl = readRedirectLink(reader);
                    }
                    reader.close();
                }
            } catch (IOException e) {
                Log.printStackTrace(e);
            } finally {
                // The body is closed in finally, so it is released both on success and after an
                // IOException.
                if (response != null) {
                    response.body().close();
                }
            }

            return redirectUrl;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; a null from any failure path leads to the toast.
            if(result != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
            } else {
                Toast.makeText(context, context.getString(R.string.link_open_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
