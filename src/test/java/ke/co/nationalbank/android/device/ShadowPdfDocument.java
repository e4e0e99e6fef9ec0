/*
 * Stands in for the native side of PdfDocument under Robolectric. startPage runs the real class's
 * state checks, gives the page a canvas over a bitmap of the page's size and stores it as the
 * current page through the reflector. The native finish and close calls do nothing. nativeWriteTo
 * builds a minimal PDF holding one empty page object per PageInfo that the real object's getPages
 * returns.
 */
package ke.co.nationalbank.android.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's part: its PDF renderer stand-in (the native side of android.graphics.pdf.PdfDocument,
 * which the test runtime lacks). Each page is drawn on a canvas over a bitmap of the page's size;
 * writeTo writes a small valid PDF with one page object of each finished page's size.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument real;

    @Implementation
    protected long nativeCreateDocument() {
        // Any nonzero handle serves here; none of the shadowed native methods read it.
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        DocumentReflector document = reflector(DocumentReflector.class, real);
        // The real class's own checks run before the null check, so a closed document or an
        // unfinished page fails the same way it does on a device.
        document.throwIfClosed();
        document.throwIfCurrentPageNotFinished();
        if (info == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        // The bitmap is sized in pixels from the page info; createBitmap rejects a width or height
        // of zero or less.
        Canvas canvas = new Canvas(
                Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
        // Page has no public constructor, so it is built by reflection.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        // Setting mCurrentPage lets the real finishPage and the unfinished-page check see this
        // page.
        document.setCurrentPage(page);
        return page;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        List<PdfDocument.PageInfo> pages = real.getPages();
        write(pdf, "%PDF-1.4\n");
        // Each offset is the byte position where an object starts; the header is 9 bytes, so
        // object 1 starts at 9.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Page objects are numbered from 3 up, so two pages give "3 0 R 4 0 R".
            kids.append(i == 0 ? "" : " ").append(3 + i).append(" 0 R");
        }
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (3 + i) + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 "
                    + pages.get(i).getPageWidth() + " " + pages.get(i).getPageHeight() + "] >>\nendobj\n");
        }
        int xref = pdf.size();
        // The count includes free entry 0, so two pages give 4 offsets and a count of 5.
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        out.write(pdf.toByteArray());
    }

    private static void write(ByteArrayOutputStream pdf, String text) {
        // Writing US-ASCII keeps one byte per character, so pdf.size() stays a correct offset.
        pdf.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    @ForType(PdfDocument.class)
    interface DocumentReflector {
        void throwIfClosed();

        void throwIfCurrentPageNotFinished();

        @Accessor("mCurrentPage")
        void setCurrentPage(PdfDocument.Page page);
    }
}
