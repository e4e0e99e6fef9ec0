package com.renlelix.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.renlelix.contacts.utilities.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

import ke.co.nationalbank.android.AirtimeFragment;
import ke.co.nationalbank.android.AirtimeFragmentbkp;
import ke.co.nationalbank.android.CashTransfersFragment;
import ke.co.nationalbank.android.Configs;
import ke.co.nationalbank.android.DepositFragment;
import ke.co.nationalbank.android.FundsTransferActivity;
import ke.co.nationalbank.android.FundsTransferFragment;
import ke.co.nationalbank.android.MPESAFragment;
import ke.co.nationalbank.android.MasterPassFragment;
import ke.co.nationalbank.android.MvisaFundsTransferFragment;
import ke.co.nationalbank.android.R;

/**
 * Lists the device's phone numbers (contact name, number and photo thumbnail) from the Contacts
 * Provider, filtered by the search term from performSearch. Tapping a row hands the number, name
 * and photo URI to the screens of ContactsListActivity.invokingActivity through their static
 * fields, then tells a host that implements OnContactsInteractionListener, or else opens the
 * transfer screen (OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK) or closes the picker.
 */
public class ContactsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ContactsAdapter mAdapter;
    private ImageLoader mImageLoader;
    private ListView listView;
    private String mSearchTerm;
    private OnContactsInteractionListener mOnContactSelectedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnContactsInteractionListener) {
            mOnContactSelectedListener = (OnContactsInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnContactSelectedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new ContactsAdapter(getActivity());

        // Photos are decoded in the background at list item size
        mImageLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadContactPhotoThumbnail((String) data, getImageSize());
            }
        };
        mImageLoader.setLoadingImage(R.drawable.avatar);
        mImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_list_fragment, parent, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
                Cursor cursor = mAdapter.getCursor();
                if (cursor != null && cursor.moveToPosition(pos)) {
                    onContactPicked(cursor.getString(ContactsQuery.NAME),
                            cursor.getString(ContactsQuery.NUMBER),
                            cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA));
                }
            }
        });
        LoaderManager.getInstance(this).initLoader(ContactsQuery.QUERY_ID, null, this);
    }

    /**
     * Shows only the contacts whose name or number contains searchTerm; null or empty shows all.
     */
    public void performSearch(String searchTerm) {
        mSearchTerm = (searchTerm == null || searchTerm.equals("")) ? null : searchTerm;
        if (listView == null) {
            // The loader starts with this term once the list exists
            return;
        }
        listView.clearChoices();
        if (mOnContactSelectedListener != null) {
            mOnContactSelectedListener.onSelectionCleared();
        }
        LoaderManager.getInstance(this).restartLoader(ContactsQuery.QUERY_ID, null, this);
    }

    private void onContactPicked(String name, String number, String photoUri) {
        if (name == null) {
            name = "";
        }
        if (number == null) {
            number = "";
        }
        // A contact without a photo gives "null", which the callers treat as no photo
        String photo = String.valueOf(photoUri);

        switch (ContactsListActivity.invokingActivity) {
            case ContactsListActivity.INVOKING_ACTIVITY_AIRTIME:
                // Airtime, deposit and mVisa transfer screens open the picker with this value
                AirtimeFragment.selectedRecipientAcc = number;
                AirtimeFragment.selectedRecipientName = name;
                AirtimeFragment.selectedRecipientPhotoUri = photo;
                AirtimeFragment.recipientSelected = true;

                AirtimeFragmentbkp.selectedRecipientAcc = number;
                AirtimeFragmentbkp.selectedRecipientName = name;
                AirtimeFragmentbkp.selectedRecipientPhotoUri = photo;
                AirtimeFragmentbkp.recipientSelected = true;

                DepositFragment.selectedRecipientAcc = number;
                DepositFragment.selectedRecipientName = name;
                DepositFragment.selectedRecipientPhotoUri = photo;
                DepositFragment.recipientSelected = true;

                MvisaFundsTransferFragment.recipientAcc = number;
                MvisaFundsTransferFragment.recipientName = name;
                MvisaFundsTransferFragment.selectedRecipientPhotoUri = photo;
                MvisaFundsTransferFragment.recipientSelected = true;
                break;

            case ContactsListActivity.INVOKING_ACTIVITY_FUNDS_TRANSFER:
                FundsTransferFragment.recipientAcc = number;
                FundsTransferFragment.recipientName = name;
                FundsTransferFragment.updateViews = true;

                CashTransfersFragment.recipientAcc = number;
                CashTransfersFragment.recipientName = name;
                break;

            default:
                // M-PESA and MasterPass screens open the picker with the default value
                MPESAFragment.selectedRecipientAcc = number;
                MPESAFragment.selectedRecipientName = name;
                MPESAFragment.selectedRecipientPhotoUri = photo;
                MPESAFragment.recipientSelected = true;

                MasterPassFragment.selectedRecipientAcc = number;
                MasterPassFragment.selectedRecipientName = name;
                MasterPassFragment.selectedRecipientPhotoUri = photo;
                MasterPassFragment.recipientSelected = true;
                break;
        }

        if (mOnContactSelectedListener != null) {
            mOnContactSelectedListener.onContactSelected();
        } else if (ContactsListActivity.OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK) {
            // A transfer to the picked number, not to a saved recipient; the picker closes when
            // it comes back into view
            FundsTransferActivity.saveAcc = Configs.NO_FLAG;
            FundsTransferActivity.userRecipientID = 0L;
            FundsTransferActivity.cashTransferType = FundsTransferFragment.CASH_TRANSFER_TYPE_MOBILE;
            ContactsListActivity.EXIT_ON_RESUME = true;
            startActivity(new Intent(getActivity(), FundsTransferActivity.class));
        } else {
            // The calling screen reads the pick in its onResume
            getActivity().finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (mSearchTerm == null) {
            return new CursorLoader(getActivity(), ContactsQuery.PHONES_URI, ContactsQuery.PROJECTION,
                    null, null, ContactsQuery.SORT_ORDER);
        }
        String like = "%" + mSearchTerm + "%";
        return new CursorLoader(getActivity(), ContactsQuery.PHONES_URI, ContactsQuery.PROJECTION,
                ContactsQuery.FILTER_SELECTION, new String[]{like, like}, ContactsQuery.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    /**
     * The theme's list item height in pixels, the size the photos are decoded for.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        return (int) typedValue.getDimension(getResources().getDisplayMetrics());
    }

    /**
     * Decodes the photo thumbnail at photoData (a content URI) to imageSize; null when the
     * fragment is gone or the photo cannot be read. Runs on the image loader's thread.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        if (!isAdded() || getActivity() == null) {
            return null;
        }
        AssetFileDescriptor afd = null;
        try {
            afd = getActivity().getContentResolver().openAssetFileDescriptor(Uri.parse(photoData), "r");
            if (afd == null) {
                return null;
            }
            return ImageLoader.decodeSampledBitmapFromDescriptor(afd.getFileDescriptor(), imageSize, imageSize);
        } catch (FileNotFoundException e) {
            // No photo file behind the URI
            return null;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Nothing more to release
                }
            }
        }
    }

    /**
     * Binds a row of contact_list_item: name, number and photo.
     */
    private class ContactsAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        ContactsAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return mInflater.inflate(R.layout.contact_list_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView txtName = (TextView) view.findViewById(android.R.id.text1);
            TextView txtNumber = (TextView) view.findViewById(android.R.id.text2);
            ImageView imgPhoto = (ImageView) view.findViewById(android.R.id.icon);

            txtName.setText(cursor.getString(ContactsQuery.NAME));
            txtNumber.setText(cursor.getString(ContactsQuery.NUMBER));
            // Rows without a photo keep the avatar
            mImageLoader.loadImage(cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA), imgPhoto);
        }
    }

    /**
     * What the list reads from the Contacts Provider: one row per phone number.
     */
    public interface ContactsQuery {
        int QUERY_ID = 1;

        /** The contacts table; a contact's photo is under its id and Contacts.Photo.CONTENT_DIRECTORY. */
        Uri CONTENT_URI = Contacts.CONTENT_URI;

        Uri PHONES_URI = Phone.CONTENT_URI;

        String[] PROJECTION = {
                Phone._ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.PHOTO_THUMBNAIL_URI
        };

        String FILTER_SELECTION = Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";

        String SORT_ORDER = Phone.DISPLAY_NAME + " ASC";

        // Column indexes in PROJECTION
        int NAME = 1;
        int NUMBER = 2;
        int PHOTO_THUMBNAIL_DATA = 3;
    }

    /**
     * Implemented by a host that wants to hear about picks in the list.
     */
    public interface OnContactsInteractionListener {
        /** A contact was picked; its details are in the calling screens' static fields. */
        void onContactSelected();

        /** The list was refiltered, so no row is chosen any more. */
        void onSelectionCleared();
    }
}
