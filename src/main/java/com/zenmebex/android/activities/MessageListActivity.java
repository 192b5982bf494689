/*
 * Shows the message list screen and paints its root view with the gathering's list background
 * colour.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;

public class MessageListActivity extends FeatureActivity {

    public MessageListActivity() {
        super("messages", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_view);
        ColorMap colorMap = getGatheringDesign().getColors();
        View content = findViewById(R.id.root);
        // Falls back to the general "bg" colour when the design's colour map has no
        // "list_background" entry.
        String listColor = colorMap.get("list_background") != null ? "list_background" : "bg";
        content.setBackgroundColor(colorMap.getColor(listColor));
    }
}
