package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Exports screens as a PDF: each view becomes one page of its own size, drawn as it is laid out.
 * Files go to the app's external Documents folder and are handed to other apps through the
 * FileProvider with authority "<package>.fileprovider".
 */
public class PDFUtils {

    private static final String PDF_MIME_TYPE = "application/pdf";

    /**
     * Writes the views to a new PDF file and returns it, or null when it could not be written.
     */
    public static File createPDF(Context context, ArrayList<View> views) {
        PdfDocument document = new PdfDocument();
        File file = null;

        try {
            int pageNumber = 1;
            for (View view : views) {
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                        view.getWidth(), view.getHeight(), pageNumber++).create();
                PdfDocument.Page page = document.startPage(pageInfo);
                view.draw(page.getCanvas());
                document.finishPage(page);
            }

            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            dir.mkdirs();
            String name = "AccountSummary_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".pdf";
            file = new File(dir, name);

            FileOutputStream out = new FileOutputStream(file);
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(">>>>PDF", ">>>>>>failed to create pdf: " + e);
            file = null;
        } finally {
            document.close();
        }

        return file;
    }

    public static void openPdfFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), PDF_MIME_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Open with"));
    }

    public static void sendPdfFileToEmail(Context context, File file, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(PDF_MIME_TYPE);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Send via"));
    }

    private static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
