/*
 * Hosts the MasterPass screen. It styles the status bar, installs the toolbar with an up arrow,
 * picks a "Send ..." title from the user's dialing code and MPESAFragment.mnoCode, and adds a
 * MasterPassFragment on first creation. The up arrow finishes the activity. openMasterPassModule
 * does nothing, and onActivityResult only logs the codes it receives.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class MasterPassActivity extends AppCompatActivity {

    /**
     * onActivityResult logs whatever request code comes back without comparing it to this value.
     */
    public static final int REQUEST_CODE_MASTERPASS = 10;

    private ActionBar actionBar;
    private MyApplication app;
    private ArrayList<String> spinnerOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.transactions_activity);


        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        app = (MyApplication)getApplication();



        // Dialing codes "250", "256" and "255" each pick a title from mnoCode; for example, "255"
        // with "vmcashin" gives "Send to MPESA", and a code with no match falls back to "Send
        // Money". Any other dialing code gets "Send To MPESA" regardless of mnoCode.
        if(app.getUser_2().getDialingCode().equals("250")){
            if(MPESAFragment.mnoCode == "TGO"){
                actionBar.setTitle("Send to Tigo");
            }else if(MPESAFragment.mnoCode == "MTN"){
                actionBar.setTitle("Send to MTN");
            }else{
                actionBar.setTitle("Send Money");
            }
        }else if(app.getUser_2().getDialingCode().equals("256")){
            if(MPESAFragment.mnoCode == "28"){
                actionBar.setTitle("Send to Airtel");
            }else if(MPESAFragment.mnoCode == "MTN"){
                actionBar.setTitle("Send to MTN");
            }else{
                actionBar.setTitle("Send Money");
            }
        }else if(app.getUser_2().getDialingCode().equals("255")){
            if(MPESAFragment.mnoCode == "amcashin"){
                actionBar.setTitle("Send to Airtel");
            }else if(MPESAFragment.mnoCode == "vmcashin"){
                actionBar.setTitle("Send to MPESA");
            }else if(MPESAFragment.mnoCode == "tpcashin"){
                actionBar.setTitle("Send to Tigo");
            }else{
                actionBar.setTitle("Send Money");
            }
        }else{
            actionBar.setTitle("Send To MPESA");
        }

        // No reference to the fragment is kept here; after recreation the fragment manager
        // restores it into the holder by itself.
        if (savedInstanceState == null) {
            MasterPassFragment fragment = MasterPassFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void openMasterPassModule(String masterPassTransactionType){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request and result codes only; the returned Intent is not read.
        Log.i(">>>>", "------Req code: "+ requestCode + "; Res code: "+ resultCode);
    }

}
