/*
 * Shows a web link inside the app, with the link text and a progress spinner in the action bar.
 * The static url field hands the address over from the caller, and onCreate reads it once, so
 * later changes don't affect a screen that is already open. onCreate builds the custom action bar,
 * then loads the trimmed link. A WebViewClient keeps navigation in the view and hides the spinner
 * when a page finishes. The key and menu handlers decide when Back and Up close the screen.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the page at url in a WebView. Callers set url before starting this screen. Links inside
 * the page open in the same WebView, and Back steps through its history before closing.
 */
public class ViewWebLinkActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares it; a null here would make the trim in onCreate throw.
     */
    public static String url = "";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour set next only takes effect while the window draws system bar
        // backgrounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.view_web_link);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Inflated with no parent, so the layout params passed to setCustomView below decide its
        // size and gravity.
        View actionBarTitleView = getLayoutInflater().inflate(R.layout.custom_view_action_bar_web_link, null);
        // Kept in a field because the WebViewClient callbacks refer to it after onCreate returns.
        progressBar = (ProgressBar) actionBarTitleView.findViewById(R.id.progress_bar);
        actionBar.setCustomView(actionBarTitleView, layoutParams);

        // Callers may hand over the link with surrounding spaces (WUReceiveFragment does).
        String link = url.trim();

        TextView titleTextView = (TextView) actionBarTitleView.findViewById(R.id.action_bar_title);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        titleTextView.setText(link);

        webView = (WebView) findViewById(R.id.webview);
        // Pages load with JavaScript turned off.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // Loading the new address into this same view adds it to the history that
                // canGoBack and goBack use.
                view.loadUrl(newUrl);
                // Returning true tells the WebView the load was already handled, so it starts no
                // second load.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                super.onPageFinished(view, loadedUrl);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Shown just before the first load so the spinner covers the wait for the initial page.
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(link);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history to step back through; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow simply finishes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
