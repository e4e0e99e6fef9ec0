/*
 * Hosts the M-PESA statement screen. It sets the layout, styles and titles the toolbar, shows the
 * up arrow, and on first creation places a statement fragment in the fragment holder. Pressing up
 * finishes the activity.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MkAccountStatementActivity extends AppCompatActivity {

    public static int SOCIAL_ITEM_CATEGORY_TWITTER = 1;
    public static String PAGE_NAME_TWITTER = "Twitter";
    public static int SOCIAL_ITEM_CATEGORY_FACEBOOK = 2;
    public static String PAGE_NAME_FACEBOOK = "Facebook";
    public static int SOCIAL_ITEM_CATEGORY_GOOGLE_PLUS = 3;
    public static String PAGE_NAME_GOOGLE_PLUS = "Google";

    /**
     * Static, so it is shared by every instance and survives across screens; it stays 0 unless
     * other code changes it, and its value is passed to MkAccountStatementFragment.create.
     */
    public static int socialItemCategory = 0;

    private Toolbar toolbar;
    private MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_activity);

        // The cast needs the application class to be MyApplication, otherwise it throws
        // ClassCastException.
        app = (MyApplication) getApplication();

        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // Create our Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(typefaceLight);
        title.setText("M-PESA Statement");
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, or getSupportActionBar can return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Display the statement fragment
        if (savedInstanceState == null) {
            MkAccountStatementFragment fragment = MkAccountStatementFragment.create(socialItemCategory);
            // replace() keeps a single statement fragment in the holder; a recreated activity keeps
            // the restored one.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder,  fragment).commit();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // android.R.id.home is the up arrow; returning true marks the tap as handled, and
            // other items fall through to the superclass.
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
