/*
 * Shows the about screen and links out from it. When the view is built, it hides the host
 * activity's toolbar search view and renders an HTML string resource as black text. Two logo
 * images open web addresses from string resources, and a text view opens the RateDialog activity.
 * onAttach stores the host cast to MainActivity, and onCreate builds AppPreferences from it, so
 * attach must come first (the Fragment lifecycle guarantees it). onStart and onStop send analytics
 * labels, and onResume reads a stored flag to hide a badge view.
 */
package com.syvinor.rhymetime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvinor.rhymetime.R;
import com.syvinor.rhymetime.activities.MainActivity;
import com.winjit.rateus.AnalyticsHelper;
import com.winjit.rateus.RateDialog;

import unnamed.AppPreferences;
import unnamed.Constants;

public class AboutUsFragment extends Fragment {
    public static final String TAG = "AboutUsFragment";
    SearchView searchView;
    private TextView aboutText;
    private ImageView brandLogo,clientLogo,registrationBadge;
    private AppPreferences connectionHelper;
    SharedPreferences prefs;
    MainActivity activity;
    @Override
    public void onAttach(Activity mainActivity) {
        super.onAttach(mainActivity);
        // Casting here means any host that is not a MainActivity throws ClassCastException on
        // attach.
        activity = (MainActivity) mainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        connectionHelper = new AppPreferences(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aboutus_screen,container,false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view){
        // The search view is looked up in the activity's layout, not the fragment's, because it
        // lives in the shared toolbar; AllSongsFragment makes it visible again.
        searchView = (SearchView)activity.findViewById(R.id.searchViewToolbar);
        searchView.setVisibility(View.GONE);
        aboutText =(TextView)view.findViewById(R.id.xtxtAboutText);
        aboutText.setTextColor(Color.BLACK);
        // Html.fromHtml turns the markup in the string resource into styled text.
        aboutText.setText(Html.fromHtml(getString(R.string.about_us_content)));
        brandLogo = (ImageView)view.findViewById(R.id.ximgvwBrandLogo);
        brandLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.web_link_winjit);
                // The link opens only when the resource is non-null and not empty;
                // equalsIgnoreCase("") matches only the empty string.
                if (!(url == null || url.equalsIgnoreCase(""))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        clientLogo = (ImageView)view.findViewById(R.id.ximgvwClientLogo);
        clientLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.web_link_client);
                if (!(url == null || url.equalsIgnoreCase(""))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        TextView rateUs = (TextView)view.findViewById(R.id.xtxtvwRateus);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,RateDialog.class);
                startActivity(intent);
            }
        });
    }

    protected void showRedirectDialog(final String url) {
        final AlertDialog alertDialog;
        // The wrapper applies the device default theme to the dialog.
        ContextThemeWrapper ctw = new ContextThemeWrapper( activity, android.R.style.Theme_DeviceDefault );
        alertDialog = new AlertDialog.Builder( ctw ).create();
        String msg = url.replace("http://www.","");
        msg = msg.substring(0,msg.indexOf(".com")+4);
        alertDialog.setMessage( "Redirecting to "+ msg + ". Do you want to continue?");
        alertDialog.setTitle(Constants.ALERT_TITLE);
        // Both flags are off, so only the Yes or No button closes the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
                // The viewer is launched only when isOnline() returns true; otherwise the
                // no-internet message is shown instead.
                if(connectionHelper.isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }else
                    connectionHelper.showMessage(Constants.NO_INTERNET_MESSAGE);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.getInstance(activity).TrackScreenStarted("About Us Screen Started");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The stop event goes through the same TrackScreenStarted call as onStart, told apart only
        // by its label.
        AnalyticsHelper.getInstance(activity).TrackScreenStarted("About Us Screen Stopped");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reads the boolean "UserRegistration" from default shared preferences, false when absent;
        // the badge is hidden only when it is true and a badge view is set.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isuserregistered = prefs.getBoolean("UserRegistration",false);
        if(isuserregistered && registrationBadge != null)  {
            registrationBadge.setVisibility(View.GONE);
        }
    }
}
