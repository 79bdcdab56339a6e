/*
 * Shows the privacy policy page in a WebView under a custom back button. If the page fails to
 * load, the WebView is hidden and a no-connection label is shown instead. Links followed inside
 * the page open in the same WebView.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

public class PolicyViewActivity extends AppCompatActivity {

    private WebView webView;

    View.OnClickListener clickListener = v -> onBackClick(v);

    /**
     * Only the back button is wired to this listener, and it simply closes the screen.
     */
    private void onBackClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    public void setupTextViews() {
        FontManager applyTextViewStyle = new FontManager(getApplicationContext());
        applyTextViewStyle.applyBold((TextView) findViewById(R.id.title_actionbar));
        applyTextViewStyle.applyRegular((TextView) findViewById(R.id.tv_no_connection));
    }

    public void setupBackButton() {
        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
    }

    public void applyWindowStyle() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(1);
        setContentView(R.layout.activity_privacy_policy);
        setupBackButton();
        setupTextViews();
        applyWindowStyle();
        webView = (WebView) findViewById(R.id.policy_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String str) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swaps the page for the no-connection label, which setupTextViews has already
                // styled.
                PolicyViewActivity.this.webView.setVisibility(View.GONE);
                findViewById(R.id.tv_no_connection).setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // Loads every navigation inside this WebView and returns true, so links do not
                // leave the app.
                webView.loadUrl(str);
                return true;
            }
        });
        // The app background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Local files cannot be loaded into the policy view.
        webView.getSettings().setAllowFileAccess(false);
        webView.loadUrl("https://privacy.example/privacy-policy");
    }

    @Override
    public void onDestroy() {
        // Only a garbage collection request is added after the normal teardown.
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
