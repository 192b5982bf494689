/*
 * Fetches social objects and comments for the active gathering in the background. Each inner
 * AsyncTask builds the resource URI and a ResourceDependency in onPreExecute, on the UI thread. It
 * then calls load on that dependency in doInBackground, passing the activity's resources and
 * content resolver. The tasks are non-static inner classes that read the outer activity and
 * featureType, so they are created through a FetchResource instance. featureType chooses the
 * remote resource and, for comments, the local content URI.
 */
package com.zenmebex.android.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.CommentMapping;
import com.zenmebex.android.data.mappings.SocialObjectMapping;
import com.zenmebex.android.data.providers.CommentProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.util.DateFormats;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

public class FetchResource {
  public FetchResource(Activity activity, String featureType) {
    this.activity = activity;
    this.featureType = featureType;
  }

  /**
   * Adds a parameter to any existing query: with query a=1, appending limit=10 yields
   * a=1&limit=10, and with no query it yields limit=10. Scheme, authority, path and fragment carry
   * over.
   */
  URI appendUri(URI uri, String appendQuery) throws URISyntaxException {
    String newQuery = uri.getQuery();
    if (newQuery == null) {
      newQuery = appendQuery;
    } else {
      newQuery += "&" + appendQuery;
    }

    return new URI(uri.getScheme(),
      uri.getAuthority(), uri.getPath(), newQuery, uri.getFragment());
  }

  @SuppressLint("StaticFieldLeak")
  public class FetchSocialObjects extends AsyncTask<Void, Void, Void> {
    String startDate;
    String[] featureIds;
    int limit;
    ResourceDependency resourceDependency;


    public FetchSocialObjects(String start_date, int limit, String[] featureIds) {
      if (start_date == null) {
        // A null start date becomes the current time in the server format.
        start_date = DateFormats.getServerFormat().format(new Date());
      }
      this.startDate = start_date;
      this.featureIds = featureIds;
      this.limit = limit;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      String resourcePath = "social_objects";

      // The activity_feed feature reads the shared social_objects resource; any other feature type
      // is used as the path itself.
      if (featureType.equals("activity_feed")) {
        resourcePath = "social_objects";
      } else {
        resourcePath = featureType;
      }

      URI uri = activity.getGDApplication()
        .getActiveGathering()
        .getConfiguration().getResourceUri(resourcePath);

      // If an append fails, uri keeps the parameters added before the failure, and the dependency
      // is still built from it.
      try {
        if (startDate != null) {
          uri = appendUri(uri, "start_date=" + startDate);
        }
        if (limit > 0) {
          uri = appendUri(uri, "limit=" + limit);
        }
      } catch (URISyntaxException e) {
      }

      resourceDependency = new ResourceDependency(
        activity.getGDApplication().getActiveGathering(), "social_objects", uri, new SocialObjectMapping());
    }

    @Override
    protected Void doInBackground(Void... voids) {
      if (resourceDependency != null) {
        // clear becomes the dependency's clearResource hook; it deletes nothing unless feature ids
        // were given.
        resourceDependency.clearResource = this::clear;
        resourceDependency.load(activity.getResources(), activity.getContentResolver());
      }

      return null;
    }

    private void clear(ContentResolver cr, Gathering gathering) {
      if (featureIds != null && featureIds.length > 0) {
        // Build the restriction...
        String fids = TextUtils.join(",", featureIds);
        // Ids are joined straight into the clause: {"3","7"} gives feature_id IN (3,7), which
        // limits the delete to those features' rows.
        String restriction = String.format("feature_id IN (%s)", fids);

        cr.delete(SocialObjectProvider.getContentUri(gathering.getId()), restriction, null);
      }
    }
  }

  @SuppressLint("StaticFieldLeak")
  public class FetchComments extends AsyncTask<Void, Void, Void> {
    Long entityId;
    ResourceDependency resourceDependency;

    public FetchComments(Long entityId) {
      this.entityId = entityId;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      URI uri = activity.getGDApplication().getActiveGathering().getConfiguration().getResourceUri(
        featureType, entityId
      );

      // Without a resource URI no dependency is made, and doInBackground then does nothing.
      if(uri != null) {
        // Adds a comments path segment, so a resource at .../items/42 becomes
        // .../items/42/comments.
        String path = Uri.parse(uri.toString()).buildUpon()
          .appendEncodedPath(Uri.encode("comments"))
          .build().toString();

        uri = URI.create(path);

        // Comment rows go to a content URI built from gathering id, feature type and entity id.
        CommentMapping mapping = new CommentMapping(
          CommentProvider.getContentUri(activity.getGDApplication().getActiveGathering().getId(), featureType, entityId)
        );

        resourceDependency = new ResourceDependency(
          activity.getGDApplication().getActiveGathering(), "comments", uri, mapping);
      }
    }

    @Override
    protected Void doInBackground(Void... voids) {
      if(resourceDependency != null) {
        resourceDependency.load(activity.getResources(), activity.getContentResolver());
      }
      return null;
    }
  }

  @SuppressLint("StaticFieldLeak")
  public class FetchUserSocialObjects extends AsyncTask<String, Void, Void> {
    Long entityId;
    ResourceDependency resourceDependency;

    public FetchUserSocialObjects(Long entityId) {
      this.entityId = entityId;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      URI uri = activity.getGDApplication().getActiveGathering().getConfiguration().getResourceUri(
        featureType, entityId
      );

      if(uri != null) {
        // Same path pattern as the comments task, with social_feed as the last segment, but the
        // rows go into the shared social_objects resource.
        String path = Uri.parse(uri.toString()).buildUpon()
          .appendEncodedPath(Uri.encode("social_feed"))
          .build().toString();

        uri = URI.create(path);

        SocialObjectMapping mapping = new SocialObjectMapping();

        resourceDependency = new ResourceDependency(
          activity.getGDApplication().getActiveGathering(), "social_objects", uri, mapping);
      }
    }

    @Override
    protected Void doInBackground(String... voids) {
      if(resourceDependency != null) {
        resourceDependency.clearResource = this::clear;
        resourceDependency.load(activity.getResources(), activity.getContentResolver());
      }
      return null;
    }

    /**
     * This hook has an empty body, so clearing through it removes no rows.
     */
    private void clear(ContentResolver cr, Gathering gathering) {

    }
  }

  String featureType;
  Activity activity;
}
