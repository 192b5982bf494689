/*
 * Builds a vertical stack of child views from a ListAdapter, with no scrolling and no view
 * recycling. The stack holds an optional colored header row, then one wrapped view per adapter
 * item up to a cap with thin divider views between them, then an optional footer. Callers set the
 * header, footer, divider and cap options first and then call setAdapter. That call registers an
 * inner DataSetObserver and runs it at once, and every later adapter change rebuilds all children
 * from scratch using those same fields. Item clicks go through the wrapper layouts to an
 * OnListItemClickListener with the adapter position and id.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.UI;

/**
 * Just a vertical linear layout of item views...NOT a ListView
 */
public class StaticHeaderListView extends LinearLayout {

    String headerTitle;
    ColorMap colors;
    /**
     * Integer so that "no icon" can be null; a value of 0 is also treated as no icon when the
     * header is built.
     */
    Integer headerIconId;
    /**
     * Shown after the items, or on its own when the adapter has no items.
     */
    View footer;
    ListAdapter adapter;
    /**
     * Created on the first setAdapter and reused, so unregistering the previous adapter removes
     * the same instance that was registered on it.
     */
    DataSetObserver dataSetObserver;
    OnListItemClickListener onItemClickListener;
    /**
     * Items at or past this index are not added; the default leaves the count effectively
     * uncapped.
     */
    int maxCountToShow = Integer.MAX_VALUE;
    boolean showDividers = true;
    /**
     * -1 means use the divider color resource; any other value replaces that color.
     */
    int dividerOverride = -1;

    public StaticHeaderListView(Context context) {
        super(context);
    }

    public StaticHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like the other option setters, this takes effect only at the next rebuild from setAdapter or
     * an adapter change; children already built are left alone.
     */
    public void setDividerColorOverride(int dividerColor){
        dividerOverride = dividerColor;
    }

    public void setShowDividers(boolean show){
        showDividers = show;
    }

    public void setMaxCountToShow(int maxCount) {
        this.maxCountToShow = maxCount;
    }

    /**
     * Detaches the previous footer if it is attached, so it does not stay on screen; the new
     * footer is only added at the next rebuild.
     */
    public void setFooter(View footer) {
        if (this.footer != null && this.footer.getParent() != null) {
            removeView(this.footer);
        }
        this.footer = footer;
    }

    /**
     * The view must be created with the app's Activity as its context, or this cast throws
     * ClassCastException.
     */
    public Activity getActivity() {
        return (Activity)getContext();
    }
    
    public Application getGDApplication() {
        return (Application)getActivity().getApplication();
    }

    protected AppConfiguration getAppConfiguration(){
        return getGDApplication().getAppConfiguration();
    }

    /**
     * Returns the application's active gathering; the configuration and design getters below
     * dereference it.
     */
    protected Gathering getGathering(){
        return getGDApplication().getActiveGathering();
    }

    protected GatheringConfiguration getGatheringConfiguration(){
        return getGathering().getConfiguration();
    }

    protected GatheringDesign getGatheringDesign(){
        return getGathering().getDesign();
    }

    /**
     * Only stores the values; the header is drawn at the next rebuild.
     */
    public void setHeaderAndBorder(String name, ColorMap colors, int id) {
        this.headerTitle = name;
        this.colors = colors;
        this.headerIconId = id;
    }

    /**
     * Leaves any icon id set earlier in place, so that icon still shows.
     */
    public void setHeaderAndBorder(String name, ColorMap colors) {
        this.headerTitle = name;
        this.colors = colors;
    }

    /**
     * The adapter must be non-null. The old adapter is unregistered before the new one is
     * registered, and onChanged is called directly so the children are built at once, without
     * waiting for a change notification.
     */
    public void setAdapter(ListAdapter adapter) {
        if (dataSetObserver == null) {
            dataSetObserver = new AdapterDataSetObserver();
        }

        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        dataSetObserver.onChanged();
    }

    public void setOnItemClickListener(OnListItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Returns null when there is no adapter or the position is negative; positions past the end go
     * to the adapter unchecked.
     */
    public Object getItemAtPosition(int position) {
        if (adapter == null || position < 0) {
           return null;
        }

        return adapter.getItem(position);
    }

    /**
     * Rebuilds every child on each change; because all views are recreated, adapter.getView is
     * always given a null convertView.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Clearing first keeps repeated changes from appending duplicates, and it detaches the
            // footer so it can be added again at the bottom.
            removeAllViews();

            int count = adapter.getCount();
            // Empty adapter: no header and no dividers, only the footer if one is set.
            if (count <= 0) {
                if (footer != null) {
                    addView(footer);
                }

                return;
            }

            if (headerTitle != null) {
                // Dimension resources in pixels, rounded to whole values.
                int padding = Math.round(getResources().getDimension(R.dimen.dimen_8dp));
                int size = Math.round(getResources().getDimension(R.dimen.dimen_24dp));
                int height = Math.round(getResources().getDimension(R.dimen.dimen_32dp));

                LinearLayout header = new LinearLayout(getContext());
                header.setOrientation(LinearLayout.HORIZONTAL);
                header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                header.setMinimumHeight(height);
                header.setPadding(padding, 0, padding, 0);
                UI.addHeaderStyle(header, colors);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                TextView text = new TextView(getContext());
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_16sp));
                text.setText(headerTitle);
                text.setLayoutParams(params);
                // Text color is chosen by contrast: gray over a light "header" color, white over a
                // dark one. The same color tints the icon below, and colors must be set whenever
                // headerTitle is.
                int textColor = UI.isLightColor(colors.getColor("header"))
                        ? R.color.gray
                        : R.color.white;
                text.setTextColor(getResources().getColor(textColor));


                // Both null and 0 skip the icon.
                if (headerIconId != null && headerIconId != 0) {
                    ImageView icon = new ImageView(getContext());
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    // Replaces the MATCH_PARENT width given above, making the icon a square of the
                    // 24dp dimension.
                    iconParams.width = size;
                    iconParams.height  = size;
                    iconParams.gravity = Gravity.CENTER;
                    iconParams.rightMargin = padding;
                    icon.setLayoutParams(iconParams);
                    icon.setImageResource(headerIconId);

                    // SRC_ATOP paints the icon's opaque pixels in the text color, so the icon and
                    // the title match.
                    icon.getDrawable().setColorFilter(getResources().getColor(textColor), PorterDuff.Mode.SRC_ATOP);

                    header.addView(icon);
                }

                header.addView(text);

                addView(header);
            }

            int separatorHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_height);
            int separatorColor = getResources().getColor(R.color.list_divider);
            if(dividerOverride != -1){
                separatorColor = dividerOverride;
            }
            // One LayoutParams instance is shared by every separator, including the one above the
            // footer.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight);
            for (int index = 0; index < count; index++) {
                // Example: with 10 items and maxCountToShow 3, items 0 to 2 are added, with 2
                // dividers between them.
                if (index >= maxCountToShow) break;
                // Dividers go only between items, so n shown items get n-1 dividers.
                if (index > 0 && showDividers) {
                    View separator = new View(getContext());
                    separator.setId(R.id.separator_line);
                    separator.setBackgroundColor(separatorColor);
                    separator.setLayoutParams(layoutParams);
                    addView(separator);
                }

                final int position = index;

                // The wrapper layout takes the click, so item views need no listener of their own.
                // The listener and the item id are read at click time, so a listener set after
                // building still fires.
                LinearLayout itemParent = new LinearLayout(getContext());
                itemParent.setOnClickListener(v -> {
                     if (onItemClickListener != null) {
                         onItemClickListener.onListItemClick(StaticHeaderListView.this, v, position, adapter.getItemId(position));
                     }
                });

                addView(itemParent, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

                View itemView = adapter.getView(index, null, StaticHeaderListView.this);
                itemParent.addView(itemView);
            }

            // The footer is preceded by a separator whenever items were shown, even when
            // showDividers is false.
            if (footer != null) {
                View separator = new View(getContext());
                separator.setId(R.id.separator_line);
                separator.setBackgroundColor(separatorColor);
                separator.setLayoutParams(layoutParams);
                addView(separator);

                addView(footer);
            }
        }
    }

    /**
     * Keeps the column names given to the constructor and, on every swapCursor, resolves them to
     * column indexes in the incoming cursor before the superclass performs the swap.
     */
    public static class SimpleCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter {
        final String[] originalFrom;

        public SimpleCursorAdapter(
                Context context,
                int layout,
                Cursor c,
                String[] from, int[] to) {
            this(context, layout, c, from, to, 0);
        }

        public SimpleCursorAdapter(
                Context context,
                int layout,
                Cursor c,
                String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            originalFrom = from;
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            if (c != null) {
                int length = originalFrom.length;

                // Reuses the existing index array when its length already matches.
                if (mFrom == null || mFrom.length != length) {
                    mFrom = new int[length];
                }

                for (int i = 0; i < length; i++) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the new cursor
                    // lacks a named column, so the swap fails before the superclass receives the
                    // cursor.
                    mFrom[i] = c.getColumnIndexOrThrow(originalFrom[i]);
                }
            } else {
                // A null cursor clears the column mapping.
                mFrom = null;
            }

            return super.swapCursor(c);
        }
    }

    public interface OnListItemClickListener {
        void onListItemClick(StaticHeaderListView parent, View view, int position, long id);
    }
}
