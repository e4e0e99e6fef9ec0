/*
 * Shows one property listing passed in through the launching Intent and offers ways to act on it.
 * onCreate styles the window and toolbar, binds the views, copies each string extra into a field,
 * and fills in the title, description, price and image. It then wires each icon to a helper. The
 * call, email, share and map helpers read those same fields, so they only see what onCreate
 * stored. The toolbar's up arrow closes the screen through onOptionsItemSelected.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

public class PropertyDetailsActivity extends AppCompatActivity
{

	private ActionBar actionBar;
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;
	private ImageView call, email, share, location;
	private LinearLayout buyHome, loanCalculator;
	private TextView txtprice, txttitle, txtdescription;
	private ImageView imgView;
	private static final double DEFAULT_LATITUDE = 0.4;
	private static final double DEFAULT_LONGITUDE = 37.85;
	private LatLng myPosition;
	String imgUrl, price, title, desc, loc, phone, lat, lng, mail, img,cur;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This flag must be set for the status bar colour below to take effect, because the window
		// only paints that colour when it draws the system bar backgrounds itself.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.darker_shade_tint));

		setContentView(R.layout.property_details);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		final Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		final Typeface tfReg = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		
		// Clearing the toolbar background leaves only its title and up arrow visible over whatever
		// the layout places behind it.
		toolbar.setBackgroundResource(android.R.color.transparent);

		TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		txtTitle.setTypeface(tfLight);
		txtTitle.setText("Property Details");
		// The custom title view inside the toolbar is filled before the toolbar becomes the
		// support action bar. setDisplayHomeAsUpEnabled below needs the action bar that this call
		// installs, so the order of these calls matters.
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The preferences are opened in private mode, and the editor is kept in a field so
		// persistAmount can reuse it.
		settings = getSharedPreferences("sampleUserNationalBankMeBankPrefs", MODE_PRIVATE);
		editor = settings.edit();

		imgView = (ImageView) findViewById(R.id.img);
		call = (ImageView) findViewById(R.id.call);
		email = (ImageView) findViewById(R.id.email);
		share = (ImageView) findViewById(R.id.share);
		location = (ImageView) findViewById(R.id.location);

		txtprice = (TextView) findViewById(R.id.price);
		txttitle = (TextView) findViewById(R.id.title);
		txtdescription = (TextView) findViewById(R.id.description);
        loanCalculator = (LinearLayout) findViewById(R.id.loancal);
        buyHome = (LinearLayout)findViewById(R.id.buyhome);

		txttitle.setTypeface(tfReg);
        txtdescription.setTypeface(tfLight);
        txtprice.setTypeface(tfLight);
        txtprice.setTextColor(getResources().getColor(R.color.orange_alt));

		myPosition = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);

		// Every extra is read with getStringExtra, so a field is null when the sender left that
		// key out. The title extra must be present, because toUpperCase is called on it directly
		// below.
		imgUrl = getIntent().getStringExtra("imgUrl");
		img= getIntent().getStringExtra("img");
		title = getIntent().getStringExtra("title");
		desc = getIntent().getStringExtra("desc");
		loc = getIntent().getStringExtra("loc");
		phone = getIntent().getStringExtra("phone");
		price = getIntent().getStringExtra("price");
		cur= getIntent().getStringExtra("cur");
		mail = getIntent().getStringExtra("mail");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");

		txttitle.setText(title.toUpperCase());
		txtdescription.setText(Html.fromHtml(desc));
		// The price goes through Utils.getDecimalFormattedString and is prefixed by the currency
		// and a space. shareProperty and sendEmail build the same pair again.
		txtprice.setText(cur + " " + Utils.getDecimalFormattedString(price));
		txtdescription.setLineSpacing(0, 1.3f);
        
        // fit() resizes the image to the ImageView's measured size and centerCrop() fills the
        // view, cropping the overflow. Because fit() waits until the view has been laid out, the
        // load finishes after measurement.
        Picasso.get().load(imgUrl).fit().centerCrop().into(imgView);
        

		// Each listener reads the activity fields when it is clicked, so it uses the values stored
		// above.
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBank(phone);
			}
		});

		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareProperty();
			}
		});

		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				propertyLoc(lat,lng);
			}
		});

		loanCalculator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		
		// The buy-home row sends the same enquiry email as the email icon.
		buyHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
	}

	/**
	 * android.R.id.home is the id reported by the up arrow enabled in onCreate, and finishing
	 * returns to the previous screen on the back stack. Any other item goes to the superclass,
	 * which reports whether it handled it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		switch(id) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * commit writes synchronously and returns whether it succeeded, but the result is not checked
	 * here.
	 */
	private void persistAmount(String pin) {
		editor.putString("amount", pin);
		editor.commit();
	}

	/**
	 * Builds a geo URI from the raw strings; for example, lat "-1.2" and lng "36.8" give
	 * geo:-1.2,36.8. setPackage limits the Intent to that single app, so startActivity throws
	 * ActivityNotFoundException when the app is not installed.
	 */
	private void propertyLoc(String lat, String lng){
		Uri gmmIntentUri = Uri.parse("geo:"+ lat+","+lng);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		startActivity(mapIntent);
	}

	/**
	 * ACTION_CALL dials at once and needs the CALL_PHONE permission. When the permission is not
	 * granted, the method returns without asking for it, so the tap has no effect.
	 */
	private void callBank(String phone){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phone));
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		startActivity(callIntent);
    }

    private void shareProperty(){
        // Joins the title, image URL, formatted price and location with spaces. Because of string
        // concatenation, a null field appears as the word null.
        String s= "Take a look at this property " + title + " " + imgUrl + " " + cur + " " + Utils.getDecimalFormattedString(price) + " located in " + loc;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);
        sendIntent.setType("text/plain");
        // createChooser shows the app picker on every share rather than using a saved default.
        startActivity(Intent.createChooser(sendIntent, "Share Using"));
    }

    private void sendEmail(){
        String s= "I am interested in this property " + title + " " + cur + " " + Utils.getDecimalFormattedString(price) + " located in " + loc;
        Intent i = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects a String array, so the single listing address is wrapped in one.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        i.putExtra(Intent.EXTRA_SUBJECT,  "Hi National Bank");
        i.putExtra(Intent.EXTRA_TEXT, s);
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, "Choose an Email client :"));
    }
}
