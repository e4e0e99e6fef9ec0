package com.renlelix.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import ke.co.nationalbank.android.R;

/**
 * Picks a phone contact for the screen that opened it. Callers set invokingActivity (which
 * screens receive the pick), OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK and EXIT_ON_RESUME before
 * starting it. Hosts ContactsListFragment and filters it from the action bar SearchView.
 */
public class ContactsListActivity extends AppCompatActivity {

    public static final int INVOKING_ACTIVITY_DEFAULT = 0;
    public static final int INVOKING_ACTIVITY_AIRTIME = 1;
    public static final int INVOKING_ACTIVITY_FUNDS_TRANSFER = 2;

    /** Which screens the picked contact is written to; see ContactsListFragment. */
    public static int invokingActivity = INVOKING_ACTIVITY_DEFAULT;

    /** When set, a pick opens the funds transfer screen for the picked number. */
    public static boolean OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = false;

    /** Set once this screen has opened another one; it then closes when it is shown again. */
    public static boolean EXIT_ON_RESUME = false;

    private String mSearchTerm;
    private ContactsListFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (invokingActivity) {
            case INVOKING_ACTIVITY_AIRTIME:
                setContentView(R.layout.activity_contacts_invoked_by_airtime);
                break;
            case INVOKING_ACTIVITY_FUNDS_TRANSFER:
                setContentView(R.layout.activity_contacts_invoked_by_ft);
                break;
            default:
                setContentView(R.layout.activity_contacts);
                break;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("Choose Contact");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            fragment = new ContactsListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, fragment).commit();
        } else {
            fragment = (ContactsListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_holder);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the screen this one opened: the pick is done
        if (EXIT_ON_RESUME) {
            EXIT_ON_RESUME = false;
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_list_menu, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list already follows every change of the text
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
                if (mSearchTerm == null && newFilter == null) {
                    return true;
                }
                if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
                    return true;
                }
                mSearchTerm = newFilter;
                fragment.performSearch(mSearchTerm);
                return true;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search shows every contact again
                mSearchTerm = null;
                fragment.performSearch(null);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the picker without a pick
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
