/*
 * Wraps an OkHttp client for a JSON API, building every request through getRequestBuilder, which
 * adds fixed Accept, Client-Version and User-Agent headers, an optional Accept-Language and an
 * Authorization header. Authorization carries the stored Identification's token once it is
 * identified, otherwise the client credential string given at construction. identify and
 * authenticate fetch an Identification, and setIdentification stores one for later calls. The get,
 * post, put and delete methods return the raw Response, leaving closing its body to the caller.
 */
package com.zenmebex.android.api;

import com.zenmebex.android.Identification;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.Strings;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class Endpoint {
    static final String LOG_TAG = "org.example.gd.events.Endpoint";
    final String clientAuthentication;
    Identification identification;
    private String language;
    final OkHttpClient http;
    final Gson gson;

    /**
     * Pins certificates for two wildcard host patterns, so TLS to matching hosts fails unless the
     * chain matches a pin. Reads get a longer limit (30 s) than connect and write (10 s).
     */
    static OkHttpClient createHttpClient() {
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();

        pinnerBuilder = pinnerBuilder.add("*.events-platform.example", "sha1/4WD+CKIswYYlDwCIsbn8ncmWjkc=")
                .add("*.mobile-app.example", "sha1/Dx48SquUaH/2P8rN1W5Ro2YViCo=");
        CertificatePinner pinner = pinnerBuilder.build();

        return new OkHttpClient()
            .newBuilder()
            .certificatePinner(pinner)
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    }

    public Endpoint(String clientAuthentication) {
        this(clientAuthentication, createHttpClient());
    }

    /**
     * Lets a subclass or test supply its own OkHttpClient instead of the pinned default; Gson is
     * always created here.
     */
    protected Endpoint(String clientAuthentication, OkHttpClient http) {
        this.clientAuthentication = clientAuthentication;
        this.http = http;
        this.gson = new Gson();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Identification authenticate(URI uri, String token) {
        return authenticate(uri, new OAuthParams(token));
    }

    public Identification authenticate(URI uri, String username, String password) {
        return authenticate(uri, new AuthenticationParams(username, password));
    }

    /**
     * Shared by both public overloads: only a 201 status is parsed into an Identification. Any
     * other status, or any thrown error including a parse failure, yields null, and errors are
     * also logged.
     */
    Identification authenticate(URI uri, JsonRequestBody body) {
        Response response = null;
        try {
            response = post(uri, body);
            if (response.code() != 201) {
                return null;
            }
            return gson.fromJson(response.body().charStream(), Identification.class);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Authentication failed at '" + uri + "': " + e.getMessage());
            return null;
        } finally {
            // The finally block runs after the return expression has read the body, so the body is
            // parsed first and then closed.
            if (response != null) {
                response.body().close();
            }
        }
    }
    public Boolean unlockGathering(URI uri, String code) {
        Boolean result = false;
        Response response = null;
        try {
            // gson.toJson quotes and escapes the code, so ab"c becomes "ab\"c" and the body stays
            // valid JSON; a null code becomes the literal null.
            JsonRequestBody requestBody = JsonRequestBody.create("{\"unlock_code\": " + gson.toJson(code) + "}");
            response = post(uri, requestBody);
            result = response.code() == 200;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }finally {
            if (response != null) {
                response.body().close();
            }
        }
        return result;
    }

    public boolean isAuthenticated() {
        return identification != null && identification.isAuthenticated();
    }

    public Identification identify(URI uri) {
        Response response = null;
        try {
            // Unlike the other calls this always sends the client credential string, never the
            // stored Identification; the body is built from a null object.
            response = http.newCall(getRequestBuilder(uri, clientAuthentication).post(GsonRequestBody.createFromObject(null)).build()).execute();
            if (response.code() != 201) {
                return null;
            }
            return gson.fromJson(response.body().charStream(), Identification.class);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Identification failed for client at '" + uri + "': " + e.getMessage());
            return null;
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public Response get(URI uri) throws IOException {
        return get(uri, Collections.<String,String>emptyMap());
    }
    public Response get(URI uri, Map<String, String> headers) throws IOException {
        Request.Builder rb = getRequestBuilder(uri, identification).get();
        // addHeader appends, so passing a key such as Accept sends it alongside the default value
        // instead of replacing it.
        for (String key : headers.keySet()) {
            rb.addHeader(key, headers.get(key));
        }
        Request request = rb.build();
        return http.newCall(request).execute();
    }

    public Response post(URI uri, RequestBody body) throws IOException {
        Request request = getRequestBuilder(uri, identification).post(body).build();
        return http.newCall(request).execute();
    }

    private String getBodyAsString(RequestBody body) {
        try {
            final Buffer buf = new Buffer();
            Charset charset = Charset.defaultCharset();
            body.writeTo(buf);
            String bodyString = buf.readString(charset);
            return bodyString;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Response multipartPost(URI uri, MultipartBody body) throws IOException {
        Request request = getRequestBuilder(uri, identification).post(body).build();
        return http.newCall(request).execute();
    }

    public Response put(URI uri, RequestBody body) throws IOException {
        Request request = getRequestBuilder(uri, identification).put(body).build();
        return http.newCall(request).execute();
    }

    public Response delete(URI uri, RequestBody body) throws IOException {
        Request request = getRequestBuilder(uri, identification).delete(body).build();
        return http.newCall(request).execute();
    }

    /**
     * The token type passes through Strings.capitalize and is joined to the access token by one
     * space. A null or unidentified Identification falls back to the client credential.
     */
    Request.Builder getRequestBuilder(URI uri, Identification identification) throws MalformedURLException {
        String authentication = clientAuthentication;
        if (identification != null && identification.isIdentified()) {
            authentication = String.format("%s %s", Strings.capitalize(identification.getTokenType()), identification.getAccessToken());
        }
        return getRequestBuilder(uri, authentication);
    }

    Request.Builder getRequestBuilder(URI uri, String authentication) throws MalformedURLException {
        Request.Builder requestBuilder = new Request.Builder()
                .header("Accept", "application/vnd.zenmebex-v6.2+json")
                .header("Client-Version", "gdandroid-eb94608d81")
                .header("User-Agent", String.format(Locale.US, "%s-%s/%d %s", "org.example.gd.events", "eb94608d81", 3, System.getProperty("http.agent")));
        // A null authentication, when clientAuthentication is null and no identified
        // Identification exists, sends no Authorization header.
        if (language != null) {
            requestBuilder.header("Accept-Language", language);
        }
        if (authentication != null) {
            requestBuilder.header("Authorization", authentication);
        }
        // toURL throws IllegalArgumentException for a relative URI and MalformedURLException when
        // its scheme has no URL handler, before any network call.
        return requestBuilder.url(uri.toURL());
    }
}
