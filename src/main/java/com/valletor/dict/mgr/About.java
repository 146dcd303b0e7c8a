/*
 * Builds the about screen: the app name with its version, an info line, and two texts carrying
 * URLSpans that open in a browser through LinkMovementMethod. onCreate makes this activity the
 * click listener of every button, so onClick finds the action by comparing the clicked view with
 * the stored fields. Each link button starts a browsable intent from Intents.getBrowsable, and the
 * send-log button passes control to UEB.sendLogToDeveloper.
 */
package com.valletor.dict.mgr;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnerix.ApplicationVersion;
import com.selnerix.Intents;

public final class About extends ActivityBaseUDM implements View.OnClickListener {
	
	private TextView btnFacebook;
    private Button btnVote, btnSendLog, btnOtherApps;
    private Context context;

    @Override
    public void onClick(View v) {
        if (v.equals(btnFacebook)) {
            startActivity(Intents.getBrowsable(context.getResources().getString(R.string.url_facebook)));

        } else if (v.equals(btnVote)) {
            startActivity(Intents.getBrowsable("market://details?id=com.valletor.dict.mgr"));
        }
        else if (v.equals(btnOtherApps)) {
            startActivity(Intents.getBrowsable("market://search?q=pub:%22Sample%20Developer%22"));
        }

        // This check is a separate if rather than part of the chain above, but the fields hold
        // different views, so at most one action runs per click.
        if (v.equals(btnSendLog)) {
            UEB.sendLogToDeveloper(context, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added; once setContentView has run,
        // this call would throw an AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.about);
        setTitle(getResources().getString(R.string.menu_item_about));

        btnVote = (Button) findViewById(R.id.btnVote);
        btnVote.setOnClickListener(this);

        btnOtherApps = (Button) findViewById(R.id.btnOtherApps);
        btnOtherApps.setOnClickListener(this);

        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(getResources().getString(R.string.app_name) + " " + ApplicationVersion.getVersionName(this));

        TextView tvOfficialLink = (TextView) findViewById(R.id.tvOfficialLink);
        // The separate link view is hidden; the official URL appears instead as plain text
        // appended to the about_3 string below.
        tvOfficialLink.setVisibility(View.GONE);      

        TextView tvOfficialLinkText = ((TextView) findViewById(R.id.tvOfficialLinkText));
        tvOfficialLinkText.setText(getResources().getString(R.string.about_3) + " " + getResources().getString(R.string.url_official));

        btnSendLog = (Button) findViewById(R.id.btnSendLog);
        btnSendLog.setOnClickListener(this);
 
        btnFacebook = (TextView) findViewById(R.id.ivFacebook);
        btnFacebook.setOnClickListener(this);

        SpannableString ss2 = new SpannableString(getResources().getString(R.string.about_2));
        String name = "Ioan Exemplaru";
        // indexOf returns -1 when the localized about_2 text does not contain the name, so the
        // span is added only on a match and the text otherwise stays unlinked.
        int startIndexOfLink = ss2.toString().indexOf(name);
        if (startIndexOfLink >= 0) {
            ss2.setSpan(new URLSpan("http://www.contributor.example"),
                    startIndexOfLink, startIndexOfLink + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

		TextView text_dex = (TextView) findViewById(R.id.tvDexOnline);
        text_dex.setText(ss2);
        // Without LinkMovementMethod the TextView would draw the URLSpan but ignore taps on it.
        text_dex.setMovementMethod(LinkMovementMethod.getInstance());



        SpannableString ssFacebook = new SpannableString(getResources().getString(R.string.about_facebook_text));
        String link = getResources().getString(R.string.url_facebook);
        // The span covers the whole string, so a tap anywhere in the text opens the link.
        ssFacebook.setSpan(new URLSpan(link),
                0, ssFacebook.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView text_fb = (TextView) findViewById(R.id.tvFacebook);
        text_fb.setText(ssFacebook);
        text_fb.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
