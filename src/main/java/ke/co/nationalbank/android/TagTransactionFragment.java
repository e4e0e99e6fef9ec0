/*
 * Shows a grid of transaction categories and records the user's pick and narration in public
 * static fields that other code reads after this fragment is gone. The lifecycle order matters:
 * onCreate loads fonts, onCreateView inflates and finds the grid and narration field, and
 * onActivityCreated gets the application, builds the category list, binds the adapter, attaches
 * listeners and hides the keyboard. taggedCategory must already hold a category before
 * onActivityCreated runs, because its ID is read to preselect a grid cell. Taps and narration
 * edits update the statics and set tagChanged to true.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class TagTransactionFragment extends Fragment{

    private GridView gridview;
    private Typeface tf, tf2;

    private EditText txtNarration;

    /**
     * These statics are shared by every instance and keep their values across fragment recreation,
     * so callers read the outcome here instead of from the fragment.
     */
    public static TransactionCategory taggedCategory;
    public static String narration = "";
    public static String serviceCode = "";
    /**
     * Set to true on any grid tap or any non-empty narration edit; nothing in this class sets it
     * back to false.
     */
    public static boolean tagChanged = false;

    private TagTransactionAdapter tagTransactionAdapter;

    protected ArrayList<TransactionCategory> lstTransactionCategories = new ArrayList<>();

    private MyApplication app;

    /**
     * The arguments bundle is empty; all input comes from the static fields.
     */
    public static TagTransactionFragment create() {
        TagTransactionFragment tagTransactionFragment = new TagTransactionFragment();
        Bundle bundle = new Bundle();
        tagTransactionFragment.setArguments(bundle);
        return tagTransactionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tag_transaction_fragment, container, false);//root view

        gridview = (GridView)rootView.findViewById(R.id.gridview);

        txtNarration = (EditText)rootView.findViewById(R.id.narration);

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = ((MyApplication) getActivity().getApplication());

        txtNarration.setTypeface(tf);

        // This must run before the adapter is built, because the adapter is given this same list
        // instance.
        initializeTransactionCategries();

        tagTransactionAdapter = new TagTransactionAdapter(getActivity(), app, lstTransactionCategories);
        tagTransactionAdapter.setSelectedCategoryID(TagTransactionFragment.taggedCategory.getCategoryID());
        tagTransactionAdapter.notifyDataSetChanged();
        gridview.setAdapter(tagTransactionAdapter);
        setListeners();
        // Hides the soft keyboard and drops focus from whichever view currently holds it, so the
        // narration field does not start with the keyboard open.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            getActivity().getCurrentFocus().clearFocus();
        }

    }

    public void setListeners(){
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // The clicked cell's category becomes the tagged one right away, before any
                // confirmation.
                taggedCategory = (TransactionCategory)gridview.getItemAtPosition(position);

                // Narration is overwritten only when the field is non-empty. If the user types
                // "rent" and then clears the field, narration stays "rent".
                if(!txtNarration.getText().toString().equals("")){
                    narration = txtNarration.getText().toString().trim();
                }

                // Moving the highlight and notifying the adapter redraws the grid so that only the
                // tapped cell shows as selected.
                tagTransactionAdapter.setSelectedCategoryID(taggedCategory.getCategoryID());
                tagTransactionAdapter.notifyDataSetChanged();
                tagChanged = true;
                Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>changed tag >>>>>>>>>>>>>>>>>>" + tagChanged);

            }
        });

        txtNarration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The emptiness check runs before trimming, so text of only spaces passes the
                // check and stores an empty narration.
                if(!txtNarration.getText().toString().equals("")){
                    narration = txtNarration.getText().toString().trim();
                    tagChanged = true;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the application reference if it is null when the fragment resumes.
        if(app == null){
            app = ((MyApplication) getActivity().getApplication());
        }
    }

    private void initializeTransactionCategries(){

        // Clearing first keeps repeated calls from adding the categories twice.
        lstTransactionCategories.clear();

        SparseArray<TransactionCategory> transactionCategories = Utils.constructTransactionCategoriesArray(app);

        // valueAt walks the SparseArray in ascending key order, so the grid shows categories
        // sorted by their keys.
        for (int i = 0; i < transactionCategories.size(); i++) {
            lstTransactionCategories.add(transactionCategories.valueAt(i));
        }

    }
}
