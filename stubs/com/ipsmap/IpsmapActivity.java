// Stand-in for the Ipsmap indoor-map SDK screen: a plain screen showing the map and place it was given.
package com.ipsmap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class IpsmapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("mapId: " + getIntent().getStringExtra("mapId")
                + "\ntargetId: " + getIntent().getStringExtra("targetId"));
        setContentView(textView);
    }
}
