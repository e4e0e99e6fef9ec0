package ke.co.nationalbank.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.ListFragment;

/**
 * The "Business" tab of ProductDetails, the counterpart of PersonalFragment: a list shown once
 * its progress bar is hidden.
 */
public class BusinessFragment extends ListFragment {

    public BusinessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment needs a ListView with id android.R.id.list in this layout.
        return inflater.inflate(R.layout.tab_business, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setScrollingCacheEnabled(false);
        getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
        getListView().setDividerHeight(getResources().getInteger(R.integer.events_list_view_divider));
        getListView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.top_margin_smaller), 0, 0);

        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        getListView().setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
