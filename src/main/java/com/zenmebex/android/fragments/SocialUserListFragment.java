package com.zenmebex.android.fragments;

import android.os.Bundle;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.FetchResource;

/**
 * Social feed of one person (args userId, userKind = the plural resource, e.g. "speakers"): what
 * they wrote and what was posted about them. The rows come from that person's social_feed
 * resource, which is stored with the other social objects.
 */
public class SocialUserListFragment extends SocialListFragment {
  long userId;
  String userKind;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userId = getArguments().getLong("userId");
    userKind = getArguments().getString("userKind");
  }

  /**
   * The person's feed has one page only.
   */
  @Override
  void fetch(String startDate) {
    if (startDate == null) {
      new FetchResource((Activity) getActivity(), userKind).new FetchUserSocialObjects(userId).execute();
    }
  }

  @Override
  String getSelection() {
    return "approved = 1 AND kind <> 'comment' AND ((author_kind = ? AND author_id = ?) OR (resource_type = ? AND resource_id = ?))";
  }

  @Override
  String[] getSelectionArgs() {
    // Drops the plural "s", as SocialFeedProvider does: "speakers" becomes "speaker".
    String kind = userKind.substring(0, userKind.length() - 1);
    return new String[]{kind, String.valueOf(userId), kind, String.valueOf(userId)};
  }
}
