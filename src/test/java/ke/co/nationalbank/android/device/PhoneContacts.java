package ke.co.nationalbank.android.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's part: the phone's contacts, as the Contacts Provider serves them to the pickers
 * (the phone numbers table with name, number and photo thumbnail URI; a photo URI opens as a
 * small PNG photo). A few rows by default;
 * tests may replace them. Register with install() before the picker queries.
 */
public class PhoneContacts extends ContentProvider {

    /** Rows: display name, number, photo thumbnail URI (null = no photo). */
    public static final List<String[]> ROWS = new ArrayList<>();

    static {
        reset();
    }

    public static void reset() {
        ROWS.clear();
        ROWS.add(new String[] {"Alice Njeri", "0722 111 222", null});
        ROWS.add(new String[] {"Brian Otieno", "+254 733 444 555", null});
        ROWS.add(new String[] {"Peter Otieno", "0722000111", null});
    }

    /** Registers the provider for the contacts authority. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Phone rows sorted by name; the picker's "name LIKE ? OR number LIKE ?" filter applied. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            return null;
        }
        List<String> columns = Arrays.asList(projection);
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String[]> rows = new ArrayList<>(ROWS);
        rows.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
        long id = 1;
        for (String[] row : rows) {
            String term = args == null || args.length == 0 ? null : args[0].replace("%", "").toLowerCase();
            if (term != null && !row[0].toLowerCase().contains(term) && !row[1].toLowerCase().contains(term)) {
                id++;
                continue;
            }
            Object[] values = new Object[projection.length];
            values[columns.indexOf(Phone._ID)] = id++;
            values[columns.indexOf(Phone.DISPLAY_NAME)] = row[0];
            values[columns.indexOf(Phone.NUMBER)] = row[1];
            values[columns.indexOf(Phone.PHOTO_THUMBNAIL_URI)] = row[2];
            cursor.addRow(values);
        }
        return cursor;
    }

    /** A contact's photo: a 3 x 2 PNG, as the provider hands out a photo file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            File photo = File.createTempFile("contact-photo", ".png");
            photo.deleteOnExit();
            ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", photo);
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("read only");
    }
}
