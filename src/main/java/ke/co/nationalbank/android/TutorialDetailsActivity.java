/*
 * Shows a tutorial page for the tutorial type held in the static fields tutorialTypeID and
 * tutorialTypeLabel. The label is shown in a custom action bar title. onCreate starts
 * FetchTutorialTask, which sends the user's phone number, dialing code and the type id to the
 * server. On STATUS 1 the DATA string is loaded as a URL into the WebView. Any other result shows
 * the status message and closes the screen. The back key steps through web history before leaving.
 */
package ke.co.nationalbank.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialDetailsActivity extends AppCompatActivity {
		
	private ActionBar actionBar;
	private MyApplication app;
	
	/**
	 * Static inputs that must be set before the activity is created. The id selects the tutorial
	 * and the label becomes the action bar title.
	 */
	public static int tutorialTypeID;
	public static String tutorialTypeLabel = "";
	
	private WebView webView;
	private ProgressBar progressBar;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
		// the flag is added first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
		
		setContentView(R.layout.view_web_link);
		
        app = (MyApplication) getApplication();
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // The progress bar lives in this custom title view. It is handed to the WebViewClient
        // later to show loading.
        View actionBarTitleView = getLayoutInflater().inflate(R.layout.custom_view_action_bar_web_link, null);
        progressBar = actionBarTitleView.findViewById(R.id.progress_bar);
        actionBar.setCustomView(actionBarTitleView, layoutParams);
        
        TextView titleTextView = actionBarTitleView.findViewById(R.id.action_bar_title);
        titleTextView.setText(tutorialTypeLabel);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		titleTextView.setTypeface(tf);
		
		fetchTutorials();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // webView stays null until a successful fetch, so the null check lets back close the
	    // screen while loading or after a failure.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()){
	    	webView.goBack();
	        return true;
	    }
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    	finish();
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
		}

        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		if (app == null)
			app = (MyApplication) getApplication();
	}
	
	private void fetchTutorials(){
		//start processing
		new FetchTutorialTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class FetchTutorialTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * The dialog is bound to the activity context when the task object is constructed, before
		 * onPreExecute shows it.
		 */
		private ProgressDialog pd = new ProgressDialog(TutorialDetailsActivity.this);
		private String content = "";
		private String statusMessage;
		/**
		 * Defaults to 0, so any exception thrown before STATUS is read leaves the task on the
		 * failure path.
		 */
		private int status;
		
		@Override
		protected void onPreExecute() {
			content = "";
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... parameters) {
			try {
				JSONObject jsonResponse = ServerCommunication.fetchTutorials(TutorialDetailsActivity.this, app, app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode(), tutorialTypeID);
				
				status = jsonResponse.getInt("STATUS");
				statusMessage = jsonResponse.getString("STATUS_MESSAGE");
				if (status == 1){
					// DATA is read only on success. It is used as the URL to load.
					content = jsonResponse.getString("DATA");
				}
			} catch (JSONException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				statusMessage = "An error occurred while fetching tutorial";
			} catch (IOException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				statusMessage = "An error occurred while fetching tutorial";
			} catch (Exception e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				statusMessage = "An error occurred while fetching tutorial";
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				
				// Runs on the UI thread, so the dialog is dismissed and the view is touched here,
				// not in doInBackground.
				pd.dismiss();
				
				if (status == 1){
					
					// The WebView is looked up only on success. Until then, onKeyDown sees webView
					// as null.
					webView = (WebView) findViewById(R.id.webview);
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(false);
					webView.setWebViewClient(new AppWebViewClients(progressBar));
					webView.loadUrl(content);
				
				}else{
					// On failure the server message, or the local error text, is shown before the
					// screen closes.
					Toast.makeText(TutorialDetailsActivity.this, statusMessage, Toast.LENGTH_LONG).show();
					finish();
				}
					
			} catch (Exception e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}
		}
	}
	
	/**
	 * Keeps followed links inside the same WebView. Making the bar visible happens only in the
	 * constructor, so only the first load shows progress; each finished page hides the bar.
	 */
	public class AppWebViewClients extends WebViewClient {
		
		private ProgressBar progressBar;

		public AppWebViewClients(ProgressBar progressBar) {
		 this.progressBar=progressBar;
		 progressBar.setVisibility(View.VISIBLE);
		 }
		 
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 view.loadUrl(url);
			 // Returning true after loading the URL here means the link never leaves the app's
			 // WebView.
			 return true;
		 }
		 
		 @Override
		 public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view,url);
			 progressBar.setVisibility(View.GONE);
		 }
	}
}
