/*
 * Binds a clickable footer row whose label uses the theme's action text color; a tap anywhere on
 * the row reaches the listener with the row's adapter position.
 */
package com.zenmebex.android.view_models;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.configuration.ColorMap;

public class SocialFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  private RecyclerViewClickListener mListener;

  public SocialFooterViewHolder(View itemView, RecyclerViewClickListener listener) {
    super(itemView);
    Context context = itemView.getContext();
    // With a null context the listener is never set, so the row does not respond to taps.
    if (context == null)
      return;
    mListener = listener;
    Activity activity = (Activity) context;
    ColorMap cm = activity.getGatheringDesign().getColors();

    TextView footerLabel = (TextView) itemView.findViewById(R.id.footer_label);
    footerLabel.setTextColor(cm.getColor(ColorMap.TextColor.ACTION));

    itemView.setOnClickListener(this);
  }

  public void populateView() {
    // Only restores visibility; the label color was set once in the constructor.
    itemView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    mListener.onClick(v, getAdapterPosition());
  }
}
