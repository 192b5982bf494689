/*
 * Fetches the app configuration from Config.APP_CONFIGURATION_URI through the application's API
 * endpoint and parses it with a Gson that has custom adapters for features and maps. Each
 * successful result is written to a file-backed JsonCache, and that cache is used when the fetch
 * fails. The current configuration sits in a volatile field. Only setAppConfiguration sets it, and
 * it also tells the application whether this was a first load or a change. The public load and
 * reload methods start a thread that enters the synchronized load() or reload() and then pass the
 * result to a Callback, on the UI thread for the Activity forms.
 */
package com.zenmebex.android.data.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenmebex.android.Application;
import com.zenmebex.android.Config;
import com.zenmebex.android.util.JsonCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class AppConfigurationLoader {
    /**
     * Broadcast locally when the configuration request answers HTTP 401. The fetch then falls back
     * to the cached configuration.
     */
    public static final String ACTION_UNAUTHORIZED_RECEIVED = AppConfigurationLoader.class.getCanonicalName() + ".ACTION_UNAUTHORIZED_RECEIVED";
    final Application application;
    final JsonCache jsonCache;
    final URI configurationUri = Config.APP_CONFIGURATION_URI;

    /**
     * Declared volatile so the UI thread sees a configuration installed by a worker thread. It
     * goes back to null only through clear, because setAppConfiguration ignores null.
     */
    volatile AppConfiguration appConfiguration;
    /**
     * True while a fetch runs. The async load methods treat it like not-loaded and start a thread,
     * which then waits on the synchronized load() until that fetch ends.
     */
    volatile boolean loading;

    public AppConfigurationLoader(Application application) {
        this.application = application;

        // The cache uses the same Gson as the network parse, so cached files go through the same
        // adapters.
        jsonCache = new JsonCache(
                AppConfiguration.class,
                getGson(),
                application.getFilesDir(),
                "org.ncchca.gd.events.AppConfiguration");
    }

    public interface Callback {
        public void onLoad(AppConfiguration appConfiguration);
    }

    /**
     * Throws instead of returning null. In a fresh process it returns only after a completed load
     * or getAppConfigurationFromCache.
     */
    public AppConfiguration getAppConfiguration() {
        if (appConfiguration == null) {
            throw new IllegalStateException("There was no AppConfiguration loaded. The application may be attempting to load an Activity other than the MainActivity, which is responsible for ensuring the AppConfiguration is loaded and cached. We expected getAppConfigurationFromCache to retrieve the configuration by this point.");
        }

        return appConfiguration;
    }

    /**
     * Installs whatever the cache holds through setAppConfiguration. If the cache is empty, the
     * configuration already in memory is kept, and the exception is thrown only when neither
     * exists.
     */
    public AppConfiguration getAppConfigurationFromCache() {
        AppConfiguration appConfig = setAppConfiguration(
                (AppConfiguration) jsonCache.read());

        if (appConfig == null) {
            throw new IllegalStateException("There was no AppConfiguration in the cache. The application is likely recovering from a crash or had it's cache data deleted, and is attempting to load an Activity other than the MainActivity first, which is responsible for ensuring the AppConfiguration is loaded. Did the application never run the MainActivity?");
        }

        return appConfig;
    }

    public boolean isLoaded() {
        return appConfiguration != null;
    }

    /**
     * If the configuration is loaded and no fetch is running, the callback runs at once on the
     * caller's thread. Otherwise a new thread runs load(), which waits behind any fetch in
     * progress and fetches only if nothing is loaded, then calls back on that worker thread. The
     * value passed can be null if both network and cache failed on a first load.
     */
    public void load(final Callback loadCallback) {
        if (!isLoaded() || loading) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    load();
                    loadCallback.onLoad(appConfiguration);
                }

            }, getClass().getName()).start();
        }
        else {
            loadCallback.onLoad(appConfiguration);
        }
    }

    /**
     * Makes the same choice as load(Callback), but always hands the callback to runOnUiThread,
     * which runs it immediately when already on the UI thread.
     */
    public void load(final Activity activity, final Callback loadCallback) {
        final Runnable uiLoadCallback = new Runnable() {

            @Override
            public void run() {
                loadCallback.onLoad(appConfiguration);
            }

        };

        if (!isLoaded() || loading) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    load();
                    activity.runOnUiThread(uiLoadCallback);
                }

            }, getClass().getName()).start();
        }
        else {
            activity.runOnUiThread(uiLoadCallback);
        }
    }

    /**
     * Always fetches again. On a network failure the cached copy is installed. If that is missing
     * too, the previous configuration is kept and passed to the callback.
     */
    public void reload(final Callback loadCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                reload();
                loadCallback.onLoad(appConfiguration);
            }

        }, getClass().getName()).start();
    }

    // used when we want to reload the config, but not sit around and wait for it
    public void reloadOnBackgroundThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                reload();
            }

        }, getClass().getName()).start();
    }

    public void reload(final Activity activity, final Callback loadCallback) {
        final Runnable uiLoadCallback = new Runnable() {

            @Override
            public void run() {
                loadCallback.onLoad(appConfiguration);
            }

        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                reload();
                activity.runOnUiThread(uiLoadCallback);
            }

        }, getClass().getName()).start();
    }

    /**
     * Synchronized with reload(), so only one fetchAndLoad runs at a time. A caller that waited
     * here finds the configuration already set and skips the fetch.
     */
    synchronized AppConfiguration load() {
        if (appConfiguration == null) {
            fetchAndLoad();
        }

        return appConfiguration;
    }

    synchronized AppConfiguration reload() {
        fetchAndLoad();

        return appConfiguration;
    }

    /**
     * After this, the next load fetches again, and setAppConfiguration reports the result as a
     * first load rather than a change.
     */
    public void clear() {
        jsonCache.delete();
        appConfiguration = null;
    }

    /**
     * Throws IllegalThreadStateException on the main thread. A 200 response is parsed and cached.
     * A 401 broadcasts ACTION_UNAUTHORIZED_RECEIVED. Any other status or thrown error leaves
     * appConfig null, which leads to the cache read below.
     */
    void fetchAndLoad() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("You must never attempt to fetch the AppConfiguration in the UI Thread!");
        }

        AppConfiguration appConfig = null;

        Response response = null;

        try {
            loading = true;

            response = application.getAPIEndpoint().get(configurationUri);

            switch (response.code()) {
                case 200:
                    // Reads straight from the response stream. A body of JSON null parses to null
                    // and is neither cached nor installed.
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(response.body().byteStream()));
                    appConfig = getGson().fromJson(jsonReader, AppConfiguration.class);
                    if (appConfig != null) {
                        jsonCache.write(appConfig);
                    }
                    break;
                case 401: // HTTP Unauthorized
                    Intent intent = new Intent();
                    intent.setAction(ACTION_UNAUTHORIZED_RECEIVED);


                    LocalBroadcastManager.getInstance(application)
                            .sendBroadcast(intent);

                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            // Any failure falls through to the cached configuration below.
        } finally {
            if (response != null) {
                response.body().close();
            }
        }

        // If we couldn't grab fresh configuration, read from the cache.
        if (appConfig == null) {
            appConfig = (AppConfiguration) jsonCache.read();
        }

        loading = false;

        setAppConfiguration(appConfig);
    }

    /**
     * Null input is ignored and the current value is returned, so a failed fetch never drops an
     * existing configuration. Non-null input is installed, its gatherings are set up, and the
     * application is told onAppConfigurationLoaded if nothing was present before, or
     * onAppConfigurationChanged otherwise.
     */
    private AppConfiguration setAppConfiguration(AppConfiguration appConfiguration){
        boolean loadingFirstTime = this.appConfiguration == null;

        if (appConfiguration != null) {
            this.appConfiguration = appConfiguration;
            this.appConfiguration.onConfigurationLoaded(application);

            if (loadingFirstTime) {
                application.onAppConfigurationLoaded();
            } else {
                application.onAppConfigurationChanged();
            }
        }
        return this.appConfiguration;
    }

    Gson gson;

    /**
     * Built once and shared by cache and network parsing. Each registered adapter replaces Gson's
     * default handling for its type.
     */
    Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(ColorMap.class, new ColorMapAdapter());
            builder.registerTypeAdapter(ImageMap.class, new ImageMapAdapter());
            builder.registerTypeAdapter(ResourceUrlMap.class, new ResourceUrlMapAdapter());
            builder.registerTypeAdapter(Feature.class, new FeatureAdapter());
            builder.registerTypeAdapter(HashMap.class, new StringMapAdapter());

            gson = builder.create();
        }
        return gson;
    }

    class FeatureAdapter implements JsonDeserializer<Feature>, JsonSerializer<Feature> {

        @Override
        public Feature deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {
            // Every feature object needs a string "type", and its descriptor chooses the concrete
            // class. Unknown types deserialize to null rather than failing.
            String type = json.getAsJsonObject().get("type").getAsString();

            FeatureDescriptor descriptor = GatheringConfiguration.getFeatureDescriptor(type);

            if (descriptor != null) {
                // The descriptor's class must extend BasicFeature for this cast. setDescriptor
                // then adds the transient activity class, which the JSON does not carry.
                BasicFeature feature = context.deserialize(json, descriptor.getFeatureClass());
                feature.setDescriptor(descriptor);
                return feature;
            }
            else {
                return null;
            }
        }

        @Override
        public JsonElement serialize(Feature src, Type type, JsonSerializationContext context) {
            // Serializing by the runtime class writes the subclass's fields, including type, which
            // deserialize needs when the cache is read back.
            return context.serialize(src, src.getClass());
        }
    }

    /**
     * Turns a JSON object into a map from key to value and skips null values, so
     * {"a":"x","b":null} gives {a=x}. Subclasses choose the map class through createMap and can
     * change how each value is parsed.
     */
    abstract static class MapAdapter<V> implements JsonDeserializer<Map<String, V>> {

        private Class valueClass;

        public MapAdapter(Class valueClass) {
            this.valueClass = valueClass;
        }

        @Override
        public Map<String, V> deserialize(JsonElement json, Type typeOfT,
                                                          JsonDeserializationContext context) throws JsonParseException {
            try {
                JsonObject map = json.getAsJsonObject();
                Map<String, V> deserializedMap = createMap();

                for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
                    JsonElement value = entry.getValue();

                    if (!value.isJsonNull()) {
                        deserializedMap.put(entry.getKey(), deserialize(value, context));
                    }
                }

                return deserializedMap;
            } catch (Exception ex) {
                // Any failure, including input that is not an object, is rethrown with the
                // offending JSON text. During a fetch, fetchAndLoad's catch turns it into a cache
                // fallback.
                throw new RuntimeException("Failure parsing: " + json.toString(), ex);
            }
        }

        V deserialize(JsonElement value, JsonDeserializationContext context) {
            return context.deserialize(value, valueClass);
        }

        /**
         * Returns a plain HashMap. The subclasses return ImageMap, ResourceUrlMap or ColorMap so
         * the result fits the type they are registered for.
         */
        HashMap<String, V> createMap() {
            return new HashMap<>();
        }
    }

    static class ImageMapAdapter extends MapAdapter<Image> {

        public ImageMapAdapter() {
            super(Image.class);
        }

        @Override
        HashMap<String, Image> createMap() {
            return new ImageMap();
        }

    }

    static class ResourceUrlMapAdapter extends MapAdapter<String> {

        public ResourceUrlMapAdapter() {
            super(String.class);
        }

        @Override
        HashMap<String, String> createMap() {
            return new ResourceUrlMap();
        }

    }

    static class ColorMapAdapter extends MapAdapter<String> {

        public ColorMapAdapter() {
            super(String.class);
        }

        @Override
        HashMap<String, String> createMap() {
            return new ColorMap();
        }

    }

    static class StringMapAdapter extends MapAdapter<String> {
        public StringMapAdapter() {
            super(String.class);
        }


        /**
         * Reads every value as a string, so numbers given with or
         * without quotes end up the same.
         */
        @Override
        String deserialize(JsonElement value, JsonDeserializationContext context) {
            // A nested object has no string form, so getAsString throws here and MapAdapter
            // reports the whole map as a parse failure.
            return value.getAsString();
        }

    }
}
