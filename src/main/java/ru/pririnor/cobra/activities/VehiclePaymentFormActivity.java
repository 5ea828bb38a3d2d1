/*
 * Collects an account number, full name and sum, sends them as a DoPayment command, and handles
 * the completed commands in the methods marked @Subscribe. When the payment reply carries a
 * redirect URL and method, WebViewPaymentActivity is opened for a result, and RESULT_OK from it
 * closes this screen. A UniversalPaymentRequest reply is instead slid up into the embedded
 * WebView. When that WebView starts loading the provider's result address, loading stops and
 * paymentComplete either shows the outcome from the query string or asks the server through
 * GetPaymentStatus, whose answer reaches statusReceived. The dialog field is shared: onClickPay
 * and checkPaymentStatus set it, and the two subscribers dismiss it.
 */
package ru.pririnor.cobra.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URL;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.models.User;
import ru.pririnor.cobra.network.DoPayment;
import ru.pririnor.cobra.network.GetPaymentStatus;
import ru.pririnor.cobra.network.UniversalPaymentRequest;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.L;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.UIUtils;

public class VehiclePaymentFormActivity extends VehicleSettingsBaseActivity {

    public static final String REGION = "region";

    private ViewGroup webViewLayout;
    private WebView webView;
    private ProgressBar progress;

    private EditText accountNumberEditText;
    private EditText nameEditText;
    private EditText sumEditText;
    private Button nextButton;
    private View content;
    private ProgressDialog dialog;
    private boolean isPaymentCheckStarted = false;


    /**
     * Passed to startActivityForResult in doPaymentComplete and matched in onActivityResult, so
     * only the web form's result can close this screen.
     */
    public static final int REQUEST_WEB_FORM_PAYMENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag stays on while the form is open and is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_payment_form);

        content = findViewById(R.id.main_content);
        webViewLayout = (ViewGroup) findViewById(R.id.payment_webview_layout);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setBuiltInZoomControls(true);
        // A scale of 0 leaves the initial zoom to the WebView, which together with the wide
        // viewport and overview mode fits the page to the screen width.
        webView.setInitialScale(0);

        progress = (ProgressBar) findViewById(R.id.progress);
        // WebChromeClient reports progress as 0 to 100, so the value maps onto the bar directly.
        progress.setMax(100);


        accountNumberEditText = (EditText) findViewById(R.id.account_number_edit_text);
        nameEditText = (EditText) findViewById(R.id.full_name_edit_text);
        sumEditText = (EditText) findViewById(R.id.sum_edit_text);

        // Prefilled from the User singleton, so a logged-in user usually only has to type the sum.
        accountNumberEditText.setText(User.getInstance().getContract());
        nameEditText.setText(User.getInstance().getFullName());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // The outer field has to be qualified because the parameter named progress hides
                // it.
                VehiclePaymentFormActivity.this.progress.setProgress(progress);

            }
        });
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setUserAgentString("MobileApplicationAndroid");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Fades the bar out after each page, and onPageStarted sets the alpha back to 1
                // for the next one.
                progress.animate().alpha(0f).setDuration(150L).start();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                L.d(url);
                progress.setAlpha(1f);
                progress.setProgress(0);
                // the payment provider redirects here once the payment is finished
                if (url.startsWith("https://cp.payments.example/result")) {

                    final Uri uri = Uri.parse(url);
                    view.stopLoading();
                    // Handled at page start, so the provider's result page is never shown; the
                    // outcome comes from its query parameters.
                    paymentComplete(uri);
                }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow every navigation itself, so redirects
                // still pass through onPageStarted and the result address is caught.
                return false;
            }
        });


    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Reads orderNum, system and description from the result address. For example,
     * system=cp&description=true shows the "complete" dialog with no server call, while any other
     * or missing system sends GetPaymentStatus for orderNum.
     */
    public void paymentComplete(Uri uri) {
        final String orderNum = uri.getQueryParameter("orderNum");
        final String system = uri.getQueryParameter("system");
        final String status = uri.getQueryParameter("description");

        // Stored before branching, so the order number is kept on both paths.
        Settings.instance.set("last_payment", orderNum);

        // With the null check first, a missing system parameter falls through to the server status
        // check.
        if (system != null && system.equals("cp")) {
            donePaymentStatus(status);
        } else {
            checkPaymentStatus(orderNum);
        }


    }

    private void hideWebView() {
        // Slides the layout down by its own height, and the WebView is hidden only when the
        // animation ends.
        webViewLayout.animate().y(webViewLayout.getHeight()).setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        webView.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    public void checkPaymentStatus(String orderNum) {
        // Kept in the field so statusReceived can dismiss it when the answer arrives.
        dialog = ProgressDialog.show(this, null, getString(R.string.payment_state_pending));
        VolleyManager.execute(new JSONNetworkCmd[]{new GetPaymentStatus(orderNum)});
    }

    public void donePaymentStatus(String status) {
        // Comparing from the literal side means a missing description (null) gives the
        // "incomplete" message.
        UIUtils.showDialog(this, getString(R.string.demo_service_title_2), "true".equals(status) ?
                getString(R.string.payment_complete) : getString(R.string.payment_incomplete),
                android.R.string.ok, null, 0, null);
        hideWebView();
    }


    @Subscribe
    public void statusReceived(GetPaymentStatus statusCall) {
        if (dialog != null) dialog.dismiss();
        final int state = statusCall.getPaymentState();
        String message = getString(R.string.payment_response_unknown);
        if (state == 2) {
            message = getString(R.string.payment_response_2, statusCall.getOrderNum());
            final String msg = message;
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            // The return skips the dialog below, because the activity is closing.
            finish();
            return;
        } else if (state == 0) {
            message = getString(R.string.payment_response_0, statusCall.getOrderNum());
        } else if (state == 1 ||
                state == 3 ||
                state == 5 ||
                state == 6) {
            message = getString(R.string.payment_response_3, statusCall.getOrderNum());
        }
        final String value = message;
        UIUtils.showDialog(this, getString(R.string.demo_service_title_2), value, android.R.string.ok, null, 0, null);
    }

    /**
     * Checks the fields in order and stops at the first empty one with its own error.
     * TextUtils.isEmpty only checks length, so a field holding just spaces passes.
     */
    public void onClickPay(View view) {

        final String accountNumber = accountNumberEditText.getText().toString();
        final String fio = nameEditText.getText().toString();
        final String sum = sumEditText.getText().toString();

        if (TextUtils.isEmpty(accountNumber)) {
            UIUtils.showErrorDialog(this, getString(R.string.contract_num_required));
            return;
        }

        if (TextUtils.isEmpty(fio)) {
            UIUtils.showErrorDialog(this, getString(R.string.fio_required));
            return;
        }

        if (TextUtils.isEmpty(sum)) {
            UIUtils.showErrorDialog(this, getString(R.string.sum_required));
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(accountNumberEditText.getWindowToken(), 0);

        dialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        // The reply is delivered to doPaymentComplete, which dismisses this dialog.
        VolleyManager.execute(new JSONNetworkCmd[]{new DoPayment(accountNumber, fio, sum)});
    }


    @Subscribe
    public void doPaymentComplete(DoPayment paymentResult) throws UnsupportedEncodingException {
        if (dialog != null) dialog.dismiss();
        if (paymentResult.getError() != null) {
            UIUtils.showErrorDialog(this, paymentResult.getError().getHumanReadableMessage());
        } else {
            if (!TextUtils.isEmpty(paymentResult.getRedirectError())) {
                UIUtils.showErrorDialog(this, paymentResult.getRedirectError());
            } else {
                if (!TextUtils.isEmpty(paymentResult.getRedirectUrl()) &&
                        !TextUtils.isEmpty(paymentResult.getRedirectMethod())) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("redirect_url", paymentResult.getRedirectUrl());
                    bundle.putString("redirect_method", paymentResult.getRedirectMethod());
                    // The body is passed without a check, unlike the URL and method.
                    bundle.putString("redirect_body", paymentResult.getRedirectBody());
                    final Intent intent = new Intent(this, WebViewPaymentActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_WEB_FORM_PAYMENT);
                }
            }

        }
    }


    @Subscribe
    public void paymentRequestCompleted(final UniversalPaymentRequest request) {
        final byte[] result = request.getResponse();
        final String html = new String(result);
        // Placing the layout at the content's height starts it just off the bottom of the content
        // before it animates to 0.
        webViewLayout.setY(content.getHeight());
        webViewLayout.animate().translationY(0).setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Made visible at the start of the animation so the slide itself can be
                        // seen.
                        webViewLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        try {
                            URL url = new URL(request.getUrl());
                            final String base = url.getProtocol() + "://" + url.getHost();
                            super.onAnimationEnd(animation);
                            webView.loadDataWithBaseURL(base, new String(result), "text/html", "UTF-8", null);
                        } catch (Exception e) {

                        }
                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful web form closes this screen. A cancel leaves the filled form in place
        // for another try.
        if (requestCode == REQUEST_WEB_FORM_PAYMENT && resultCode == RESULT_OK) {
            finish();
        }
    }
}
