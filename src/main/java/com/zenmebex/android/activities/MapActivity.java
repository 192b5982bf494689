/*
 * Shows one map of the active gathering inside a WebView that runs a bundled HTML page, and drives
 * that page through GatheringMap JavaScript calls. Three loaders fetch the map row, the map's
 * locations that have a latitude, and the gathering's exhibitors. Each loader result, and the page
 * reaching full progress, calls addMapLayers, which waits until all four are ready and then runs
 * once. It joins locations with exhibitors into markers, serializes them with Gson, initializes
 * the page, and adds either a downloaded image layer or a tile layer. The page calls back through
 * the Android bridge to record the focused marker, which is kept across restarts, or to open an
 * exhibitor.
 */
package com.zenmebex.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.amazonaws.util.IOUtils;
import com.zenmebex.android.Activity;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.MapProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.ImageLoader;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MapActivity extends FeatureActivity {

  static final String LOG_TAG = "org.ncchca.gd.events.MapImageLoader";

  private WebView webView;

  /**
   * Set when the page reports full progress; addMapLayers waits on it because the layer scripts
   * need the loaded page.
   */
  private boolean webViewLoaded;
  /**
   * Guards addMapLayers so markers and layers are pushed into the page at most once, even when a
   * loader delivers again.
   */
  private boolean mapInitialized;

  /**
   * Map to show, taken from the map_id extra, or 0 when the extra is absent.
   */
  private long mapId;
  /**
   * Location last focused in the page; saved in the instance state so a recreated activity focuses
   * it instead of locationId.
   */
  private long selectedLocationId;
  /**
   * Location named by the location_id extra; its marker starts visible, and it is focused when no
   * other focus was saved.
   */
  private long locationId;

  /**
   * Results of the three loaders; each is null until delivered and again after a reset, and
   * addMapLayers needs all three.
   */
  private Cursor mapCursor;
  private Cursor locationCursor;
  private Cursor exhibitorCursor;

  /**
   * WebView calls must run on the main thread, but the image download callback may arrive on
   * another thread, so the layer script is posted here.
   */
  final Handler mainHandler = new Handler(Looper.getMainLooper());

  public MapActivity() {
    super("maps", false);
  }

  @Override
  @SuppressLint("AddJavascriptInterface")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mapInitialized = false;

    // JavaScript, the chrome client and the bridge are all set before loadUrl, so the progress
    // events and the page's callbacks are in place from the start.
    webView = new WebView(this);
    WebViews.enableJavascript(webView);
    webView.setWebChromeClient(new WebViewChromeClient());
    // Page scripts reach WebAppInterface as the Android object; marker focus and clicks come back
    // through it.
    webView.addJavascriptInterface(new WebAppInterface(), "Android");
    webView.loadUrl("file:///android_asset/maps/index.html");
    webView.setBackgroundColor(Color.TRANSPARENT);

    setContentView(webView);

    // On a first start nothing is restored and the value stays 0, so the intent's location is used
    // instead.
    if (savedInstanceState != null && savedInstanceState.containsKey("selectedLocationId")) {
      selectedLocationId = savedInstanceState.getLong("selectedLocationId", 0);
    }

    mapId = getIntent().getLongExtra("map_id", 0);
    locationId = getIntent().getLongExtra("location_id", 0);
    // Each loader gets a fresh id; every result funnels into addMapLayers, so the order in which
    // they finish does not matter.
    getSupportLoaderManager().initLoader(generateLoaderId(), getIntent().getExtras(), new MapLoader(this, MapListActivity.class));
    long gatheringId = getActiveGathering().getId();
    getSupportLoaderManager().initLoader(generateLoaderId(), null, new LocationLoader(this, LocationProvider.getContentUri(gatheringId)));
    getSupportLoaderManager().initLoader(generateLoaderId(), null, new ExhibitorLoader(this, ExhibitorProvider.getContentUri(gatheringId)));
  }

  private class LocationLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    Context context;
    Uri contentUri;

    public LocationLoader(Context context, Uri contentUri) {
      this.context = context;
      this.contentUri = contentUri;
    }

    @Override @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Only locations of this map with a latitude become markers; mapId is read when the loader
      // is created, so it must be set from the intent first.
      String[] projection = new String[] { BaseColumns._ID, "name", "latitude", "longitude" };
      String selection = "map_id = ? AND latitude IS NOT NULL";
      String[] selectionArgs = new String[] { String.valueOf(mapId) };
      return new CursorLoader(context, contentUri, projection, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
      // Stores the cursor and retries the setup, which returns early until every input is present.
      locationCursor = data;
      addMapLayers();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
      locationCursor = null;
    }
  }

  class ExhibitorLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    Context context;
    Uri contentUri;

    public ExhibitorLoader(Context context, Uri contentUri) {
      this.context = context;
      this.contentUri = contentUri;
    }

    @Override @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // The favorite column is 1 when the exhibitor has a favorite_resources row of kind exhibitor
      // that is not removed, and null otherwise.
      String[] projection = new String[] {
        BaseColumns._ID, "icon_url", "name", "location_id",
        "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id AND fr.kind = 'exhibitor' AND fr.removed_at IS NULL) AS favorite"
      };
      // All exhibitors of the gathering are loaded; constructMarkers matches them to locations.
      return new CursorLoader(context, contentUri, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
      exhibitorCursor = data;
      addMapLayers();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
      exhibitorCursor = null;
    }
  }

  private class MapLoader extends FeatureResourceLoader {

    public MapLoader(FeatureActivity parent, Class<? extends Activity> resourceListActivity) {
      super(parent, resourceListActivity);
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      String[] projection = {"*"};
      // Loads every column of the single row addressed by the gathering id and the map id.
      return new CursorLoader(parent, MapProvider.getContentUri(getActiveGathering().getId(), mapId), projection, null, null, null);
    }

    @Override
    public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
      // addMapLayers moves this cursor to its first row before reading it.
      mapCursor = cursor;
      addMapLayers();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
      mapCursor = null;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putLong("selectedLocationId", selectedLocationId);
  }

  void addMapLayers() {
    if (mapInitialized) return;
    // Whichever of the three cursors and the page load comes last performs the setup.
    if (mapCursor == null || locationCursor == null || exhibitorCursor == null || !webViewLoaded) return;
    // An empty map result leaves mapInitialized false, so a later delivery can still try again.
    if (!mapCursor.moveToFirst()) return;

    CursorHelper map = new CursorHelper(mapCursor);
    setTitle(map.getString("name"));
    String kind = map.getString("kind");

    // Called after setTitle because getTrackingTitle reads the title.
    trackView();

    // Any other kind, null included, still sets the title and marks the map initialized, but adds
    // no markers or layer.
    if (kind != null && kind.equals("image")) {
      initializeMap(webView);
      addImageLayer(webView, map);
    } else if (kind != null && kind.equals("tile")) {
      initializeMap(webView);
      addImageTileLayer(webView, map);
    }

    mapInitialized = true;
  }

  void initializeMap(WebView webView) {
    List<Marker> markers = constructMarkers();
    String markersString = new Gson().toJson(markers);

    // A focused location restored from saved state wins over the intent's; saved 7 and extra 3
    // focus 7.
    long locationId = selectedLocationId > 0 ? selectedLocationId : this.locationId;
    // The markers JSON and the id go in unquoted, so the script receives an array and a number.
    String initializeScript = String.format("GatheringMap.initialize(%s, %s);", markersString, locationId);
    evaluateJavascript(webView, initializeScript);
  }

  void addImageLayer(WebView webView, CursorHelper map) {
    final String imageUrlString = map.getString("image_url");
    final String color = map.getString("background_color");
    final Integer marginInt = map.getInt("margin");
    // Without an image_url no layer is added, and no later call retries.
    if (imageUrlString != null) {
      Callback callback = new Callback() {
        @Override
        public void onFailure(@NonNull Call call, IOException e) {
          Log.e(LOG_TAG, "Unexpected response " + e.getMessage());
        }

        @Override
        public void onResponse(@NonNull Call call, Response response) throws IOException {
          if (!response.isSuccessful()) {
            Log.e(LOG_TAG, "Unexpected response " + response.code());
            response.close();
            return;
          }

          byte [] imageBytes;
          try {
            imageBytes = IOUtils.toByteArray(response.body().byteStream());
          } finally {
            response.close();
          }
          // Used when the response has no content type: a URL containing .png gives image/png, any
          // other gives image/jpg.
          String mimeTypeFromUrl = imageUrlString.split(".png", -1).length > 1 ? "image/png" : "image/jpg";
          final String mime = String.format("data:%s;base64,", ((response.body().contentType() != null
            ? response.body().contentType().toString() : mimeTypeFromUrl)));
          // NO_WRAP keeps the base64 text on one line so it fits inside a single-quoted JavaScript
          // string.
          final String base64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
          final String dataUrl = mime + base64;

          Runnable runnable = new Runnable() {
            @Override
            public void run() {
              // The color is passed quoted and the margin unquoted; a null margin is formatted as
              // the text null.
              evaluateJavascript(webView, String.format("GatheringMap.addImageLayer('%s', '%s', %s);", dataUrl, color, marginInt));
            }
          };
          mainHandler.post(runnable);
        }
      };
      ImageLoader.getInstance(this).asyncRequest(imageUrlString, callback);
    }
  }

  void addImageTileLayer(WebView webView, CursorHelper map) {
    int zoom = map.getInt("zoom");
    double latitude = map.getDouble("latitude");
    double longitude = map.getDouble("longitude");

    // Zoom and center coordinates reach the page as numeric literals.
    String addLayerScript = String.format("GatheringMap.addImageTileLayer(%s, %s, %s);", zoom, latitude, longitude);
    evaluateJavascript(webView, addLayerScript);
  }

  void evaluateJavascript(WebView webView, String script) {
    // The null callback discards whatever the script returns.
    webView.evaluateJavascript(script, null);
  }

  void markerSelected(long locationId) {
    // Only stored; it matters as the initial focus after the activity is recreated, since the map
    // is not initialized twice.
    selectedLocationId = locationId;
  }

  void markerObjectSelected(long entityId, String kind) {
    // Only exhibitor clicks open a screen; other kinds are ignored.
    if (kind.equals("exhibitor")) {
      Intent showExhibitorIntent = new Intent(this, ExhibitorActivity.class);
      showExhibitorIntent.putExtra("exhibitor_id", entityId);
      startActivity(showExhibitorIntent);
    }
  }

  List<Marker> constructMarkers() {
    List<Marker> markers = new ArrayList<>(locationCursor.getCount());
    // Both cursors are reused on every call, so each is rewound before its loop.
    locationCursor.moveToPosition(-1);
    while (locationCursor.moveToNext()) {
      CursorHelper location = new CursorHelper(locationCursor);

      long id = location.getLong(BaseColumns._ID);
      // Only the location requested by the intent starts visible.
      boolean visible = locationId == id;
      List<Double> latlng = new ArrayList<>(2);
      latlng.add(0, location.getDouble("latitude"));
      latlng.add(1, location.getDouble("longitude"));

      String name = location.getString("name");

      MarkerOptions markerOptions = new MarkerOptions(id, name, visible, null);
      Marker marker = new Marker(latlng, markerOptions);

      // Every exhibitor is scanned for each location; when several share a location, the last one
      // seen sets the marker's object, icon and visibility.
      exhibitorCursor.moveToPosition(-1);
      while (exhibitorCursor.moveToNext()) {
        CursorHelper exhibitor = new CursorHelper(exhibitorCursor);

        long exhibitorLocationId = exhibitor.getLong("location_id");
        if (exhibitorLocationId == id) {
          long objectId = exhibitor.getLong(BaseColumns._ID);
          String exhibitorName = exhibitor.getString("name");
          String exhibitorIconUrl = exhibitor.getString("icon_url");
          boolean favorite = exhibitor.getBoolean("favorite");
          markerOptions.setObject(new MarkerObject(objectId, "exhibitor", exhibitorName, exhibitorIconUrl));
          // A favorite exhibitor makes the marker visible with a star icon: location 5, not
          // requested but holding a favorite, gets visible true and icon star, while a
          // non-favorite one stays hidden with icon blue.
          markerOptions.setVisible(visible || favorite);
          markerOptions.setIcon(favorite ? "star" : "blue");
        }
      }

      markers.add(marker);
    }
    return markers;
  }

  @Override
  String getTrackingScreen() {
    return String.format("%s/show", featureType);
  }

  @Override
  String getTrackingTitle() {
    return String.format("%s - %s", getFeature().getLabel(), getTitle());
  }

  @Override
  String getTrackingPath() {
    // The path combines a fixed number, the gathering id and the map id.
    return String.format("/apps/%s/gatherings/%s/maps/%s", 2703, getActiveGathering().getId(), mapId);
  }

  public class WebViewChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);

      // Progress can report 100 more than once; mapInitialized makes the repeat calls harmless.
      if(newProgress == 100) {
        webViewLoaded = true;
        addMapLayers();
      }
    }
  }

  public class WebAppInterface {
    /**
     * Called from page script through the Android object.
     */
    @JavascriptInterface
    public void onMarkerFocus(long locationId) {
      markerSelected(locationId);
    }

    @JavascriptInterface
    public void onMarkerClick(long entityId, String kind) {
      markerObjectSelected(entityId, kind);
    }
  }

  /**
   * Gson writes these field names, image_url included, as the JSON keys the page receives, so
   * renaming a field changes the page's input.
   */
  public class MarkerObject {
    long id;
    String kind;
    String name;
    String image_url;

    public MarkerObject(long id, String kind, String name, String image_url) {
      this.id = id;
      this.kind = kind;
      this.name = name;
      this.image_url = image_url;
    }
  }

  public class MarkerOptions {
    long id;
    String name;
    String icon;
    boolean visible;
    MarkerObject object;

    public MarkerOptions(long id, String name, boolean visible, String icon) {
      this.id = id;
      this.name = name;
      this.visible = visible;
      // A null icon falls back to blue.
      this.icon = icon != null ? icon : "blue";
    }

    void setIcon(String icon) {
      this.icon = icon;
    }

    void setVisible(boolean visible) {
      this.visible = visible;
    }

    void setObject(MarkerObject object) {
      this.object = object;
    }
  }

  /**
   * Serialized as latlng, a two-element latitude and longitude list, plus its options.
   */
  public class Marker {
    List<Double> latlng;
    MarkerOptions options;

    public Marker(List<Double> latlng, MarkerOptions options) {
      this.latlng = latlng;
      this.options = options;
    }

    void setOptions(MarkerOptions options) {
      this.options = options;
    }
  }
}
