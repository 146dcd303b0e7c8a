/*
 * Starts the About screen, checks its name and link texts, clicks each button and link and checks
 * the view intent that each one starts, then checks the send-log chooser. Each click starts
 * exactly one activity, and assertOpens takes the next started intent from the shadow, so every
 * click needs its own check in the same order.
 */
package com.valletor.dict.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AboutTest extends AppTestBase {

	/** Links (URLSpan) view the url; the buttons also ask for a browsable handler. */
	private static void assertOpens(ShadowActivity shadow, String url, boolean button) {
		Intent i = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
		// The browsable category is checked only for buttons, because a URLSpan click starts a
		// plain view intent.
		if (button)
			assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	/**
	 * Clicks the first URLSpan in the view's text, which starts a view intent for its url. The
	 * index [0] fails if the text has no span.
	 */
	private static void clickLink(TextView tv) {
		((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class)[0].onClick(tv);
	}

	@Test
	public void showsNameAndVersionOpensLinksAndSendsLog() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		ShadowActivity shadow = shadowOf(about);
		// The name view joins the app name and the version name, giving "UDM 1.0" here.
		assertEquals("UDM 1.0", ((TextView) about.findViewById(R.id.tvName)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.tvOfficialLinkText)).getText().toString()
				.endsWith(about.getString(R.string.url_official)));

		about.findViewById(R.id.btnVote).performClick();
		assertOpens(shadow, about.getString(R.string.url_market_udm_only), true);
		about.findViewById(R.id.btnOtherApps).performClick();
		assertOpens(shadow, "market://search?q=pub:%22Sample%20Developer%22", true);
		about.findViewById(R.id.ivFacebook).performClick();
		assertOpens(shadow, about.getString(R.string.url_facebook), true);
		clickLink(about.findViewById(R.id.tvFacebook));
		assertOpens(shadow, about.getString(R.string.url_facebook), false);
		clickLink(about.findViewById(R.id.tvDexOnline));
		assertOpens(shadow, "http://www.contributor.example", false);
		// The official link row is hidden, even though the text view above still ends with the
		// url.
		assertEquals(View.GONE, about.findViewById(R.id.tvOfficialLink).getVisibility());

		about.findViewById(R.id.btnSendLog).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with name, versionName and versionCode joined by " - ", then a
		// blank line, then the logcat preface string.
		assertTrue(text, text.startsWith("UDM - 1.0 - 1\n\n" + about.getString(R.string.logcat_preface)));
		assertTrue(text, text.contains("Model: " + Build.MODEL + "\n"));
		assertTrue(text, text.contains("App Version: 1.0\n"));
	}
}
