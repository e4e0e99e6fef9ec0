package ke.co.nationalbank.android;

import android.provider.ContactsContract;

/**
 * The columns read from the data rows of the device owner's profile contact. Readers use the
 * column indexes, so the order here is fixed: 0 email address, 1 email type, 2 family name,
 * 3 given name, 4 phone number, 5 phone type, 6 photo uri, 7 mime type of the row.
 */
public interface ProfileQuery {

    String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.TYPE,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Photo.PHOTO_URI,
            ContactsContract.Contacts.Data.MIMETYPE,
    };
}
