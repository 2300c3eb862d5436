/*
 * About dialog: reads a legal notice and an info page from raw resources and shows the legal text
 * as it is. The info page's APP_VERSION and APP_NAME placeholders are filled in before it is
 * rendered as HTML with clickable links.
 */
package pl.com.evviria.carassistant.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import pl.com.evviria.carassistant.R;
import pl.com.evviria.carassistant.flags.AppFlags;
import pl.com.evviria.carassistant.util.ui.TitleDividerListener;

/**
 * About dialog filled from raw text resources, read through the context it was created with.
 */
public final class AboutDialog extends Dialog {

	private Context context = null;

	public AboutDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setOnShowListener(new TitleDividerListener(getContext()));
		setContentView(R.layout.about);
		setTitle(R.string.action_about);
		TextView textViewLegal = (TextView) findViewById(R.id.legal_text);
		// Shown as plain text, so the line breaks kept by readRawText appear as written.
		textViewLegal.setText(readRawText(R.raw.legal));
		TextView textViewInfo = (TextView) findViewById(R.id.info_text);
		// Every occurrence is replaced: a line "APP_NAME APP_VERSION" becomes the app name, a
		// space and the version value.
		String infoText = readRawText(R.raw.info).replace("APP_VERSION",
				String.valueOf(AppFlags.appVersion));
		infoText = infoText.replace("APP_NAME", context
				.getString(R.string.app_name));
		// HTML rendering folds the newlines added by readRawText into spaces, so the info page's
		// layout comes from its markup.
		textViewInfo.setText(Html.fromHtml(infoText));
		textViewInfo.setLinkTextColor(context.getResources().getColor(
				android.R.color.holo_blue_light));
		// Also turns plain web addresses, email addresses, phone numbers and map addresses into
		// links, coloured with the light blue set above.
		Linkify.addLinks(textViewInfo, Linkify.ALL);
	}

	/**
	 * Reads a raw resource line by line, keeping the line breaks. Returns null if reading fails.
	 */
	private String readRawText(int resId) {
		String result = null;
		InputStream inputStream = context.getResources().openRawResource(resId);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		StringBuilder text = new StringBuilder();
		String line;

		try {
			// Each line gets a trailing newline, including the last one, so lines "a" and "b" give
			// "a\nb\n".
			while (( line = buffreader.readLine()) != null) {
				text.append(line).append('\n');
			}

			result = text.toString();
		} catch (IOException e) {
			// NOP
		} finally {
			try {
				// Closing the outer reader also closes the wrapped resource stream.
				buffreader.close();
			} catch (IOException e) {
				// NOP
			}
		}

		return result;
	}

}
