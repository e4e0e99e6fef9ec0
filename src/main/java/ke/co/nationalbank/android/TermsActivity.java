/*
 * Shows terms of service fetched from the server for the product code in the static `product`
 * field. onCreate colours the status bar, sets up a toolbar with an up arrow and starts
 * FetchTermsTask. The task shows a progress dialog and reads DATA.terms off the UI thread when
 * STATUS is 1. It then renders that text as HTML, or shows an error dialog whose OK button closes
 * the screen. onDestroy cancels a running task and dismisses its dialog. Back and the up arrow
 * both simply finish.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivity extends AppCompatActivity 
{
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	/**
	 * Stays empty until a successful fetch. It is written on the task's worker thread and read in
	 * onPostExecute.
	 */
	private String terms = "";
	private TextView txtTerms;
	private AlertDialog resultDialog;
	private MyApplication app;
	private FetchTermsTask fetchTermsTask;
	private ActionBar actionBar; 
	
	public static boolean openActivationActivityOnExit;
	
	/**
	 * Product codes for the fetch request; `product` is static, so a caller sets it before
	 * starting this activity and it defaults to the first code.
	 */
	public static int PRODUCT_KCB_SUPER_APP = 1;
	public static int PRODUCT_MOBILOAN = 2;
	public static int PRODUCT_KCM_MPESA = 3;
	public static int PRODUCT_WESTERN_UNION = 4;
	public static int product = PRODUCT_KCB_SUPER_APP; //default
			
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
		// this flag is added first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
		
		this.app = (MyApplication) getApplication();
		
        setContentView(R.layout.terms);
        
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setTypeface(tf);
        txtTitle.setText("Terms of Service");
        
        setSupportActionBar(toolbar);
        
        this.actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        
        Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");
        this.tf2 = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        this.tf3 = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        
        this.txtTerms = (TextView) findViewById(R.id.terms);
        // Runs asynchronously; the text arrives later in onPostExecute, so setting the typeface
        // afterwards is in time.
        fetchTerms();
        this.txtTerms.setTypeface(tf1);
        this.txtTerms.setLineSpacing(0,1.2f);
	}//end onCreate()
	
	/**
	 * Resets three static ActivationFragment fields before starting ActivationActivity, which
	 * reads its start-up state from them.
	 */
	private void openActivationActivity()
	{
		ActivationFragment.alreadyUsingApp = true;
    	ActivationFragment.initiateCheckCustomerProduct = false;
    	ActivationFragment.mobileNumberTemp = "";
    	Intent intent = new Intent(this,ActivationActivity.class);
    	// NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
    	// ActivationActivity becomes the only one.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(intent);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId())
	    {
	        // The toolbar's up arrow closes the screen instead of navigating to a parent activity.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }//end switch
	}//end onOptionsItemSelected()
	
	@Override public void onBackPressed()
	{
		// Back only finishes this activity.
		finish();
	}//end onBackPressed()
	
	private class FetchTermsTask extends AsyncTask<String,Void,Boolean>
	{
		private int status;
		/**
		 * Created when the task is constructed, which happens on the UI thread in fetchTerms, with
		 * the activity as its context.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(TermsActivity.this);

		@Override protected void onPreExecute()
		{
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}//end onPreExecute()

		@Override protected Boolean doInBackground(String... arg0) 
		{
			try
			{
				// Reads the static `product` at request time, so the value set before launch
				// decides which terms are fetched.
				JSONObject jobj = ServerCommunication.fetchTerms(TermsActivity.this,app,product);
				this.status = jobj.getInt("STATUS");
				
				// Any status other than 1, including the default 0 left when an exception happens
				// before STATUS is read, leads to the error dialog.
				if(status == 1)
				{
					JSONObject job = jobj.getJSONObject("DATA");
					terms = job.getString("terms");	
				}//end if
			}
			catch(IOException ie)
			{
				Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+ie);
			}
			catch(JSONException je)
			{
				Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>"+je);
			}

			return null;
		}//end doInBackground()

		@Override protected void onPostExecute(Boolean result)
		{
			try
			{
				if(progressDialog.isShowing())progressDialog.dismiss();
				
				// The terms are rendered as HTML, so server markup such as paragraphs and bold
				// text is formatted in the TextView.
				if(this.status == 1)txtTerms.setText(Html.fromHtml(terms));
				else
				{
					// The only way out of this dialog is OK, which closes the dialog and then the
					// activity.
					resultDialog = new AlertDialog.Builder(TermsActivity.this).create();
					resultDialog.setTitle("Sorry");
					resultDialog.setMessage("We experienced a problem while fetching terms of service");	  
					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							resultDialog.dismiss();
							finish();
						}//end method
					});
					resultDialog.show();
				}//end else
			}
			catch(Exception e){}

		}//end onPostExecute
	}//end class FetchTermsTask	
	
	private void fetchTerms()
	{
		//==run the fetch task in the background
		FetchTermsTask ftt = new FetchTermsTask();
		this.fetchTermsTask = ftt;
		// execute() uses AsyncTask's default serial executor.
		ftt.execute();
	}//end fetchTerms()

	@Override
	public void onResume()
	{
		super.onResume();
		// Restores the application reference that the background fetch passes to
		// ServerCommunication.
		if(this.app == null)this.app = (MyApplication) getApplication();
	}//end onResume()

	@Override
	protected void onDestroy()
	{
		if(this.fetchTermsTask != null)
		{
			// Cancelling means onPostExecute will not run. Dismissing the dialog here stops it
			// from outliving the destroyed activity window.
			this.fetchTermsTask.cancel(true);
			if(this.fetchTermsTask.progressDialog.isShowing())this.fetchTermsTask.progressDialog.dismiss();
			this.fetchTermsTask = null;
		}//end if
		super.onDestroy();
	}//end onDestroy()
}
