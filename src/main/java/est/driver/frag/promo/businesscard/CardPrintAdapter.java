/*
 * Follows the print framework's two-step flow. onLayout opens a fresh PrintedPdfDocument for the
 * chosen attributes and reports a single page. onWrite then draws into that document, writes it
 * out and closes it. The page is a 3×4 grid of inflated card layouts built in code, measured at a
 * fixed 1000×1335 dp and scaled to fit the PDF page. The document field is the only state the two
 * callbacks share, so onWrite needs an onLayout before it.
 */
package est.driver.frag.promo.businesscard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import est.driver.R;

/**
 * Prints one page of business cards: three rows of four copies of the chosen card design, each
 * with the promo code letters and the QR code, as BusinessCardSliderFragment draws the page it
 * shares as PDF.
 */
public class CardPrintAdapter extends PrintDocumentAdapter {
    /**
     * There are six letter views, and createCardsPage reads code.charAt(0) to charAt(5), so the
     * code must have at least six characters.
     */
    private static final int[] LETTER_IDS = {R.id.txvPromoCodeLetterOne, R.id.txvPromoCodeLetterTwo,
            R.id.txvPromoCodeLetterThree, R.id.txvPromoCodeLetterFour, R.id.txvPromoCodeLetterFive,
            R.id.txvPromoCodeLetterSix};

    private final Context context;
    private final String code;
    private final BusinessCardType type;
    private final int page;
    private final Bitmap qr;
    private PrintedPdfDocument document;

    public CardPrintAdapter(Context context, String code, BusinessCardType type, int page, Bitmap qr) {
        this.context = context;
        this.code = code;
        this.type = type;
        this.page = page;
        this.qr = qr;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout is reported as cancelled and leaves any earlier document as it was.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // A new layout replaces the previous document, and the old one is closed first.
        if (document != null) {
            document.close();
        }
        document = new PrintedPdfDocument(context, newAttributes);
        // The name joins the type label and page: DRIVER on page 2 gives "Business card
        // #driver_2.pdf".
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("Business card #" + type.getLabel() + "_" + page + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1)
                .build();
        // The flag tells the framework whether the content changed. Only a change of attributes
        // counts, so a repeated layout with the same attributes can reuse the output already
        // written.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // Page 0 is always drawn, whatever ranges were asked for, and ALL_PAGES is reported below.
        PdfDocument.Page pdfPage = document.startPage(0);
        Canvas canvas = pdfPage.getCanvas();
        View cards = createCardsPage();
        // 1000x1335 dp in pixels, as the shared page
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1000, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1335, context.getResources().getDisplayMetrics());
        cards.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, width, height);
        // Uses one uniform scale so the whole layout fits and the other side keeps a margin. For
        // example, a 595×842 canvas and a 2000×2670 px layout give min(0.2975, 0.3154) = 0.2975.
        float scale = Math.min(canvas.getWidth() / (float) width, canvas.getHeight() / (float) height);
        canvas.scale(scale, scale);
        cards.draw(canvas);
        document.finishPage(pdfPage);
        // The document is closed and dropped whether the write succeeds or fails, so each write
        // needs a fresh onLayout before it.
        try {
            document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
        } finally {
            document.close();
            document = null;
        }
    }

    private View createCardsPage() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // LayoutTable picks the card design from the type and page, and all twelve cells inflate
        // that same layout.
        int layoutId = LayoutTable.getLayoutId(type, page);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // Sets a white background so the page is not drawn transparent.
        view.setBackgroundColor(0xFFFFFFFF);
        for (int row = 0; row < 3; row++) {
            LinearLayout cells = new LinearLayout(context);
            cells.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < 4; column++) {
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                inflater.inflate(layoutId, cell);
                // Every cell has a dashed cutting line on its left, and the fourth column also
                // gets one on its right, which closes the grid on both sides.
                cell.setBackgroundResource(column == 3 ? R.drawable.frame_dashed_left_right : R.drawable.frame_dashed_left);
                for (int i = 0; i < LETTER_IDS.length; i++) {
                    ((TextView) cell.findViewById(LETTER_IDS[i])).setText(String.valueOf(code.charAt(i)));
                }
                ImageView qrCode = cell.findViewById(R.id.imvQrCode);
                // The QR view is optional, so designs without imvQrCode simply skip it.
                if (qrCode != null) {
                    qrCode.setImageBitmap(qr);
                }
                // A width of 0 with weight 1 splits each row into four equal columns.
                cells.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            view.addView(cells);
        }
        return view;
    }
}
