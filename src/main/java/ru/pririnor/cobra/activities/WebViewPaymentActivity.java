/*
 * Shows a payment page in a WebView and turns the gateway's final redirect into an in-app result.
 * onCreate reads the redirect URL, method and body from the intent. A GET loads the URL directly;
 * any other method fills the payment.htm asset template and loads it. The WebViewClient watches
 * every page start: once the URL matches the gateway result prefix, loading stops and
 * paymentComplete reads the query. Depending on that query, it either reports the outcome at once
 * or starts a status request whose GetPaymentStatus reply is handled by the @Subscribe method
 * statusReceived. While the request runs, the shared dialog field holds a progress dialog that the
 * reply dismisses.
 */
package ru.pririnor.cobra.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.net.URL;
import java.net.URLDecoder;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.models.VehicleService;
import ru.pririnor.cobra.network.GetPaymentStatus;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.IOUtils;
import ru.pririnor.cobra.utils.L;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.UIUtils;

public class WebViewPaymentActivity extends SessionSupportActivity {

    private WebView webView;

    /**
     * Copied from the intent extras in onCreate; redirectMethod must be non-null, because onCreate
     * calls equalsIgnoreCase on it.
     */
    private String redirectUrl, redirectMethod, redirectBody;

    /**
     * Intent extra keys a caller must fill before starting this activity; the method extra chooses
     * between loading a URL and posting a form.
     */
    public static final String PAYMENT_REDIRECT_URL    = "redirect_url";
    public static final String PAYMENT_REDIRECT_METHOD = "redirect_method";
    public static final String PAYMENT_REDIRECT_BODY   = "redirect_body";

    private ProgressBar progress;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is kept on while paying; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_payment_webview);

        // Requires a VehicleSettingsBaseActivity.SERVICE extra holding a VehicleService, whose
        // title becomes the screen title.
        setTitle(((VehicleService) getIntent().getParcelableExtra(VehicleSettingsBaseActivity.SERVICE)).getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        redirectUrl = getIntent().getStringExtra(PAYMENT_REDIRECT_URL);
        redirectMethod = getIntent().getStringExtra(PAYMENT_REDIRECT_METHOD);
        redirectBody = getIntent().getStringExtra(PAYMENT_REDIRECT_BODY);

        progress = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webview);
        initWebView();

        // Only "get" in any letter case loads the URL as a plain page; "POST", or any other value,
        // takes the form path.
        if (redirectMethod.equalsIgnoreCase("get")) {
            webView.loadUrl(redirectUrl);
        } else {
            try {
                // The asset is used as a format string with two arguments, the redirect URL and
                // the URL-decoded body.
                String formHTML = String.format(IOUtils.readAssetsToString("payment.htm"), redirectUrl, URLDecoder.decode(redirectBody));
                final URL url = new URL(redirectUrl);
                String baseUrl = url.getProtocol() + "://" + url.getHost();
                webView.loadDataWithBaseURL(baseUrl, formHTML, "text/html", "utf-8", null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Sets up zoomable wide-viewport rendering and JavaScript, makes the progress bar follow
     * loading, and installs the client that catches the result redirect. onCreate calls this
     * before it loads anything.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Включаем поддержку JavaScript
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setBuiltInZoomControls(true);
        // A scale of 0 leaves the initial zoom to the WebView's default.
        webView.setInitialScale(0);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The WebView reports progress from 0 to 100, which is fed straight into the bar.
                progress.setProgress(newProgress);
            }
        });
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Every request from this WebView sends this exact user-agent string.
        webView.getSettings().setUserAgentString("MobileApplicationAndr oid");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        // Отслеживаем переход на страницу результата оплаты
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar fades out over 150 ms when a page finishes; onPageStarted restores its
                // alpha for the next page.
                progress.animate().alpha(0).setDuration(150).start();

                // After each finished page, these three calls use the page's jQuery inputmask
                // plugin to remove masking from the card number, holder and code fields. This only
                // works if the page defines $ and inputmask.
                view.loadUrl("javascript:$(document).ready(function(){$('#card_number').inputmask('remove');});");
                view.loadUrl("javascript:$(document).ready(function(){$('#card_holder').inputmask('remove');});");
                view.loadUrl("javascript:$(document).ready(function(){$('#card_code').inputmask('remove');});");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                L.d(url);

                // Resets the bar for each new page, since onPageFinished leaves it faded out.
                progress.setAlpha(1);
                progress.setProgress(0);
                // Matched by prefix, so any query string after "result" is allowed. Loading is
                // stopped before paymentComplete, so the result page itself is never shown.
                if (url.startsWith("https://cp.payment-gateway.example/result")) {
                    Uri uri = Uri.parse(url);
                    view.stopLoading();

                    paymentComplete(uri);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView, so the result URL
                // still reaches onPageStarted.
                return false;
            }

        });

    }

    /**
     * Reads orderNum, system and description from the result URL, and stores the order number
     * under "last_payment" even when it is null. When system is exactly "cp", description decides
     * the outcome directly: "?orderNum=42&system=cp&description=true" counts as a finished
     * payment. Any other system value starts a server status check for order 42.
     */
    public void paymentComplete(Uri uri) {
        String id = uri.getQueryParameter("orderNum");
        String success = uri.getQueryParameter("system");
        String card = uri.getQueryParameter("description");
        Settings.instance.set("last_payment", id);
        if (success != null && success.equals("cp")) {
            donePaymentStatus(card);
        } else {
            checkPaymentStatus(id);
        }
    }

    public void checkPaymentStatus(String orderId) {
        // The dialog is kept in a field so that statusReceived can dismiss it when the reply
        // arrives.
        dialog = ProgressDialog.show(this, null, getString(R.string.payment_state_pending));
        VolleyManager.execute(new JSONNetworkCmd[]{new GetPaymentStatus(orderId)});
    }

    public void donePaymentStatus(String paymentMethod) {

        // Only the exact string "true" counts as success; null or any other text is shown as
        // incomplete and closes this screen.
        if ("true".equals(paymentMethod)) {
            Toast.makeText(WebViewPaymentActivity.this, getString(R.string.payment_complete), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with NEW_TASK brings MainActivity forward and removes activities above it;
            // the "from_payment" extra tells it where the user came from.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_payment", true);
            startActivity(intent);
        } else {
            Toast.makeText(WebViewPaymentActivity.this, getString(R.string.payment_incomplete), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Subscribe
    public void statusReceived(GetPaymentStatus event) {
        // The null check covers a reply that arrives when no dialog was shown.
        if (dialog != null) dialog.dismiss();
        int state = event.getPaymentState();
        String message = getString(R.string.payment_response_unknown);
        // Maps payment states. 0 gives the response_0 message; 1, 3, 5 and 6 give the response_3
        // message; both then finish. State 2, and any other value such as 4 or -1, shows
        // response_2 and returns to MainActivity.
        if (state == 0) {
            message = getString(R.string.payment_response_0, event.getOrderNum());
        } else if (state == 2) {
            Toast.makeText(WebViewPaymentActivity.this, getString(R.string.payment_response_2, event.getOrderNum()), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_payment", true);
            startActivity(intent);

            return;
        } else if (state == 1 || state == 3 || state == 5 || state == 6) {
            message = getString(R.string.payment_response_3, event.getOrderNum());
        } else {
            Toast.makeText(WebViewPaymentActivity.this, getString(R.string.payment_response_2, event.getOrderNum()), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_payment", true);
            startActivity(intent);

            return;
        }
        // Reached only for states 0, 1, 3, 5 and 6, which close this screen after the toast.
        Toast.makeText(WebViewPaymentActivity.this, message, Toast.LENGTH_LONG).show();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen with the app's exit animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            UIUtils.activityAnimationStop(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLogoutTimeInterval() {
        // 180000 ms, or 3 minutes, is the logout interval this screen hands to its session base
        // class.
        return 180000;
    }
}
