/*
 * Shows the bundled license agreement in a WebView with accept and decline buttons. Both buttons
 * close the screen, but only accept stores the accepted flag in Settings first.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.BaseActivity;
import ru.pririnor.cobra.utils.Settings;

public class AgreementActivity
		extends BaseActivity
		implements View.OnClickListener {

	/* ************************************* Fields ************************************* */

	private WebView agreementWebView;
	private Button acceptButton;
	private Button declineButton;

	/* ************************************ Lifecycle *********************************** */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agreement);
		setTitle(R.string.agreement);

		agreementWebView = (WebView) findViewById(R.id.agreement_webview);
		acceptButton = (Button) findViewById(R.id.accept_button);
		declineButton = (Button) findViewById(R.id.decline_button);

		acceptButton.setOnClickListener(this);
		declineButton.setOnClickListener(this);

		// The agreement is read from the app's assets folder, not from the network.
		agreementWebView.loadUrl("file:///android_asset/license_agreement.htm");
	}

	/* ************************************ Listeners *********************************** */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.accept_button:
				// The flag is written before the shared finish() below, so it is already saved
				// when the screen closes.
				Settings.instance.set("is_license_agreement_accepted", true);
				// no break needed here

			case R.id.decline_button:
				finish();
				break;
		}
	}
}
