/*
 * Binds a feed header row whose look comes from a string map. The constructor caches the row's
 * views and the gathering color map from the hosting activity, which must be a
 * com.zenmebex.android.Activity. populateView then colors the header, footer strip, slope icon and
 * compose button with one background color and alpha. Taps on the compose button go to the
 * listener with the row's adapter position.
 */
package com.zenmebex.android.view_models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.configuration.ColorMap;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import java.util.HashMap;

public class ActivityFeedHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  private ColorMap cm;
  private VectorMasterView slopeIconView;
  private TextView headerLabel;
  private VectorMasterView composeIconView;
  private View footerView;
  private LinearLayout headerView;
  private RecyclerViewClickListener mListener;

  public ActivityFeedHeaderViewHolder(View itemView, RecyclerViewClickListener listener) {
    super(itemView);
    Context context = itemView.getContext();
    // With a null context nothing is cached and no click listener is set, so populateView cannot
    // be used on such a holder.
    if (context == null)
      return;
    mListener = listener;
    Activity activity = (Activity) context;
    cm = activity.getGatheringDesign().getColors();

    slopeIconView = (VectorMasterView) itemView.findViewById(R.id.slope_icon);
    composeIconView = (VectorMasterView) itemView.findViewById(R.id.compose_button);
    headerView = (LinearLayout) itemView.findViewById(R.id.header_view);
    headerLabel = (TextView) itemView.findViewById(R.id.header_label);
    footerView = itemView.findViewById(R.id.footer_view);
    int textColorPrimary = cm.getColor(ColorMap.TextColor.PRIMARY);
    Drawable addDrawable = context.getResources().getDrawable(R.drawable.ab_icon_add).mutate();
    addDrawable.setColorFilter(textColorPrimary, PorterDuff.Mode.SRC_ATOP);

    composeIconView.setOnClickListener(this);
  }

  public void populateView(HashMap<String, String> header) {
    // Defaults used for any missing key: the theme's bg color, the primary text color, full
    // opacity, no label and a hidden compose button.
    Float alpha = 1.f;
    int backgroundColor = cm.getColor("bg");
    int primaryTextColor = cm.getColor(ColorMap.TextColor.PRIMARY);
    String label = null;
    boolean allowCreating = false;

    if (header.containsKey("label")) {
      label = header.get("label");
    }
    if (header.containsKey("background_color")) {
      // Values must be strings that Color.parseColor accepts, such as #RRGGBB; anything else
      // throws.
      backgroundColor = Color.parseColor(header.get("background_color"));
    }
    if (header.containsKey("primary_text_color")) {
      primaryTextColor = Color.parseColor(header.get("primary_text_color"));
    }
    if (header.containsKey("background_alpha")) {
      // Parsed as a float and applied both as view alpha and as path fill alpha, so 0.5 makes the
      // header half transparent.
      alpha = Float.valueOf(header.get("background_alpha"));
    }
    if (header.containsKey("allow_creating")) {
      // Only a case-insensitive "true" shows the button; any other value hides it.
      allowCreating = Boolean.parseBoolean(header.get("allow_creating"));
    }

    headerView.setBackgroundColor(backgroundColor);
    headerView.setAlpha(alpha);

    footerView.setBackgroundColor(backgroundColor);
    footerView.setAlpha(alpha);

    headerLabel.setTextColor(primaryTextColor);
    headerLabel.setText(label);

    // The icon's triangle path takes the header's background color and alpha.
    PathModel slopeModel = slopeIconView.getPathModelByName("triangle");
    slopeModel.setFillColor(backgroundColor);
    slopeModel.setFillAlpha(alpha);

    PathModel bg = composeIconView.getPathModelByName("circle");
    PathModel plus = composeIconView.getPathModelByName("plus");
    bg.setFillColor(backgroundColor);
    plus.setFillColor(primaryTextColor);
    composeIconView.setVisibility(allowCreating ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View v) {
    mListener.onClick(v, getAdapterPosition());
  }
}
