/*
 * Stand-in for the maker's rate prompt (com.winjit.rateus): an activity whose "Rate" button opens
 * this app's store page and whose "Later" button closes it.
 */
package com.winjit.rateus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("Enjoying the app? Please rate it.");
        layout.addView(message);
        Button rate = new Button(this);
        rate.setText("Rate");
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + getPackageName())));
                finish();
            }
        });
        layout.addView(rate);
        Button later = new Button(this);
        later.setText("Later");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(later);
        setContentView(layout);
    }
}
