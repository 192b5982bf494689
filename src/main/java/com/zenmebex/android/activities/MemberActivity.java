package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.descriptors.LabeledTextFieldDescriptor;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One member (extra member_id) with the fields and groups of a member profile. A group shows only
 * when one of its fields has a value.
 */
public class MemberActivity extends FeatureActivity {
  static final List<FieldDescriptor> FIELDS = new ArrayList<>(73);
  /**
   * Pairs of field group view id and the id of its header.
   */
  static final int[][] GROUPS = {
      {R.id.basic_fields, R.id.basic_fields_label},
      {R.id.professional_fields, R.id.professional_fields_label},
      {R.id.personal_fields, R.id.personal_fields_label},
      {R.id.involvement_fields, R.id.involvement_fields_label},
      {R.id.family_fields, R.id.family_fields_label}
  };

  static {
    FIELDS.add(new LabeledTextFieldDescriptor("prefix_name", R.string.label_honorific, R.id.basic_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("first_name", R.string.hint_first_name, R.id.basic_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("middle_name", R.string.hint_middle_name, R.id.basic_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("last_name", R.string.hint_last_name, R.id.basic_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("suffix_name", R.string.label_title, R.id.basic_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("nickname", R.string.label_nickname, R.id.basic_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("linked_in_url", R.string.label_linkedin, R.id.basic_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("twitter_user", R.string.label_twitter, R.id.basic_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("organization", R.string.label_company, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("job_title", R.string.label_job_title, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("org_website", R.string.label_website, R.id.professional_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("business_email", R.string.hint_email, R.id.professional_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("org_street", R.string.hint_org_street, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("org_city", R.string.hint_city, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("org_state", R.string.hint_state, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("org_zip", R.string.hint_zip, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("org_country", R.string.hint_country, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("org_phone", R.string.label_phone, R.id.professional_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("org_fax", R.string.label_fax, R.id.professional_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("assistant", R.string.label_assistant, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("assistant_phone", R.string.label_assistant_phone, R.id.professional_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("assistant_email", R.string.label_assistant_email, R.id.professional_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("org_description", R.string.label_about, R.id.professional_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("home_street", R.string.hint_home_street, R.id.personal_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("home_city", R.string.hint_city, R.id.personal_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("home_state", R.string.hint_state, R.id.personal_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("home_zip", R.string.hint_zip, R.id.personal_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("home_country", R.string.hint_country, R.id.personal_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("home_phone", R.string.label_phone, R.id.personal_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("home_fax", R.string.label_fax, R.id.personal_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("cell_phone", R.string.label_mobile, R.id.personal_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("personal_email", R.string.hint_email, R.id.personal_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("birthdate", R.string.label_birthday, R.id.personal_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("interests", R.string.label_interests, R.id.personal_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("affiliations", R.string.label_affiliations, R.id.personal_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("forum", R.string.label_forums, R.id.involvement_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("networks", R.string.label_networks, R.id.involvement_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("chapters", R.string.label_chapters, R.id.involvement_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("past", R.string.label_past_positions, R.id.involvement_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_prefix", R.string.label_honorific, R.id.family_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_first", R.string.label_spouse_first_name, R.id.family_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_middle", R.string.label_spouse_middle_name, R.id.family_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_last", R.string.label_spouse_last_name, R.id.family_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_suffix", R.string.label_spouse_title, R.id.family_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_nickname", R.string.label_spouse_nickname, R.id.family_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_cell", R.string.label_spouse_mobile, R.id.family_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_email", R.string.label_spouse_email, R.id.family_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_org", R.string.label_spouse_org, R.id.family_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_job_title", R.string.label_spouse_job_title, R.id.family_fields, false));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_org_email", R.string.label_spouse_org_email, R.id.family_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_org_phone", R.string.label_spouse_org_phone, R.id.family_fields, true));
    FIELDS.add(new LabeledTextFieldDescriptor("spouse_org_website", R.string.label_spouse_org_website, R.id.family_fields, true));
    String[] ordinals = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th"};
    for (int i = 1; i <= 7; i++) {
      FIELDS.add(new LabeledTextFieldDescriptor("child" + i + "_name", ordinals[i - 1] + " Child Name", R.id.family_fields, false));
      FIELDS.add(new LabeledTextFieldDescriptor("child" + i + "_org", ordinals[i - 1] + " Child School", R.id.family_fields, false));
      FIELDS.add(new LabeledTextFieldDescriptor("child" + i + "_birthdate", ordinals[i - 1] + " Child Birthday", R.id.family_fields, false));
    }
  }

  long memberId;
  String memberName;
  ViewGroup rootView;

  public MemberActivity() {
    super("members", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_member, null);
    setContentView(rootView);
    memberId = getIntent().getLongExtra("member_id", 0);
    getSupportLoaderManager().initLoader(generateLoaderId(), null, new MemberLoader());
  }

  class MemberLoader extends FeatureResourceLoader {
    MemberLoader() {
      super(MemberActivity.this, MemberListActivity.class);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      List<String> projection = new ArrayList<>(FIELDS.size() + 2);
      projection.add("full_name");
      projection.add("avatar_image_url");
      for (FieldDescriptor descriptor : FIELDS) {
        projection.add(descriptor.getColumnName());
      }
      return new CursorLoader(MemberActivity.this, MemberProvider.getContentUri(getActiveGathering().getId(), memberId),
          projection.toArray(new String[0]), null, null, null);
    }

    @Override
    public void clearViews() {
      for (int[] group : GROUPS) {
        ((ViewGroup) findViewById(group[0])).removeAllViews();
      }
    }

    @Override
    public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
      CursorHelper row = new CursorHelper(cursor);
      ColorMap colors = getGatheringDesign().getColors();
      memberName = row.getString("full_name");
      TextView nameView = (TextView) findViewById(R.id.member_name);
      nameView.setText(memberName);
      UI.setTextColor(colors, nameView, ColorMap.TextColor.PRIMARY);
      String photoUrl = row.getString("avatar_image_url");
      WebImageView photoView = (WebImageView) findViewById(R.id.member_photo);
      photoView.setVisibility(TextUtils.isEmpty(photoUrl) ? View.GONE : View.VISIBLE);
      if (!TextUtils.isEmpty(photoUrl)) {
        photoView.setImageURL(photoUrl);
      }

      for (FieldDescriptor descriptor : FIELDS) {
        descriptor.addAndBindView(MemberActivity.this, getGatheringDesign(), rootView, row, false);
      }
      // Headers take the profile screens' look: a shade of the background, about 75% opaque.
      int headerColor = UI.setColorAlpha(UI.offsetColor(colors.getColor(ColorMap.TextColor.BACKGROUND),
          0.1f, UI.isLightColor(colors.getColor(ColorMap.TextColor.BACKGROUND))), 190);
      for (int[] group : GROUPS) {
        int visibility = ((ViewGroup) findViewById(group[0])).getChildCount() > 0 ? View.VISIBLE : View.GONE;
        TextView header = (TextView) findViewById(group[1]);
        findViewById(group[0]).setVisibility(visibility);
        header.setVisibility(visibility);
        header.setBackgroundColor(headerColor);
        UI.setTextColor(colors, header, ColorMap.TextColor.PRIMARY);
      }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
  }

  @Override
  String getTrackingScreen() {
    return String.format("%s/show", featureType);
  }

  @Override
  public String getNoteTitle() {
    return String.format("%s", memberName);
  }

  @Override
  public String getNotePath() {
    return String.format(Locale.US, "%s/%d", featureType, memberId);
  }
}
