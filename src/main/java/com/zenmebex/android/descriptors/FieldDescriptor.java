/*
 * Base class that maps one cursor column to one inflated view inside a container. addAndBindView
 * reads the column's string and skips the field when it is empty, unless the subclass opts in
 * through shouldAddEmptyFields. It then finds the target group by id, adds a divider if asked,
 * lets the subclass fill the view in bindView, and appends it. The boolean result tells the caller
 * whether a view was added.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

public abstract class FieldDescriptor {

  protected final String  columnName;
  protected       int     viewLayoutId;
  protected       int     viewGroupId;

  public FieldDescriptor(String columnName, int viewLayoutId, int viewGroupId) {
    this.columnName = columnName;
    this.viewLayoutId = viewLayoutId;
    this.viewGroupId = viewGroupId;
  }

  protected View createView(LayoutInflater inflater, ViewGroup parent) {
    // attachToRoot is false, so the view is added only after binding.
    return inflater.inflate(viewLayoutId, parent, false);
  }

  protected boolean shouldAddEmptyFields() {
    return false;
  }

  public boolean addAndBindView(Context context, GatheringDesign design, ViewGroup container, CursorHelper cursor, boolean addDivider) {
    String value = null;
    // Without a cursor the value stays null, so only fields that accept empty values are added.
    if (cursor != null) {
      value = cursor.getString(columnName);
    }

    if (!shouldAddEmptyFields() && TextUtils.isEmpty(value)) {
      return false;
    }

    ViewGroup viewGroup = (ViewGroup) container.findViewById(viewGroupId);

    View view = createView(LayoutInflater.from(context), viewGroup);

    // Dividers go only between fields: the first child of a group gets none, and each divider sits
    // in its own vertical layout with a 16dp gap below.
    if (addDivider && viewGroup.getChildCount() > 0) {
      LinearLayout linearLayout = new LinearLayout(context);
      linearLayout.setOrientation(LinearLayout.VERTICAL);

      int height = context.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
      int color = context.getResources().getColor(R.color.list_divider);
      View divider = new View(context);
      divider.setBackgroundColor(color);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              height);
      lp.bottomMargin = UI.dpToPx(context, 16);
      divider.setLayoutParams(lp);

      linearLayout.addView(divider);
      viewGroup.addView(linearLayout);
    }

    // Binding happens before the view is added, so it joins the group fully filled.
    bindView(context, design, view, value);

    viewGroup.addView(view);

    return true;
  }

  public String getColumnName() {
    return columnName;
  }

  public int getViewGroupId() {
    return viewGroupId;
  }

  protected abstract void bindView(Context context, GatheringDesign design, View view, String value);
}
