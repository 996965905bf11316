/*
 * Static PDF helpers. `generatePdfFromHtml` renders an HTML string into PDF bytes with
 * openhtmltopdf. `addFooterWithQr` reopens PDF bytes with PDFBox and stamps every page with a QR
 * code and a two-line reference footer. The second accepts the first's output, so the two chain.
 * Nothing is shared between them except the two layout constants.
 */
package com.symevan.services;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

public class PdfGenericServices {

    /**
     * Drawn size of the QR image in PDF points (1/72 inch), independent of the 256-pixel bitmap it
     * comes from.
     */
    private static final float QR_SIZE = 64;
    /**
     * Gap from the page edge in points; the QR's bottom offset uses half of it.
     */
    private static final float MARGIN = 20;

    public static byte[] generatePdfFromHtml(String html) throws IOException {
        // O HTML traz entidades (&ccedil;, &atilde;...) que um parser XML recusa: o jsoup trata-as
        org.jsoup.nodes.Document document = Jsoup.parse(html);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // Selects openhtmltopdf's faster rendering path.
            builder.useFastMode();
            // The jsoup tree is converted to a W3C DOM, which the renderer consumes; `"/"` is the
            // base URI for resolving relative resource paths.
            builder.withW3cDocument(new W3CDom().fromJsoup(document), "/");
            builder.toStream(out);
            builder.run();
            return out.toByteArray();
        }
    }

    public static byte[] addFooterWithQr(byte[] pdf, String reference, String verifyBaseUrl) throws IOException, WriterException {
        String verifyUrl = verifyBaseUrl + reference;
        // The full verification URL is encoded into a 256x256 bitmap; drawing later scales it down
        // to `QR_SIZE`.
        BitMatrix matrix = new QRCodeWriter().encode(verifyUrl, BarcodeFormat.QR_CODE, 256, 256);
        try (PDDocument document = Loader.loadPDF(pdf); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The image is created once per document and drawn on every page, so one image object
            // serves all pages.
            PDImageXObject qr = LosslessFactory.createFromImage(document, MatrixToImageWriter.toBufferedImage(matrix));
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getMediaBox();
                // APPEND draws over the existing page content, the middle `true` compresses the
                // new stream, and the last `true` resets the graphics state so transforms left by
                // the page content do not shift the footer.
                try (PDPageContentStream stream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    // For an A4 media box of 595 x 842 points, the QR's lower-left corner lands at
                    // x = 595 - 20 - 64 = 511 and y = 0 + 10. It therefore spans x 511..575 and y
                    // 10..74 in the bottom-right corner.
                    stream.drawImage(qr, box.getUpperRightX() - MARGIN - QR_SIZE, box.getLowerLeftY() + MARGIN / 2, QR_SIZE, QR_SIZE);
                    stream.beginText();
                    stream.setFont(font, 9);
                    // Text starts 20 points from the left and 34 above the bottom edge; the next
                    // line, 12 points lower, sits at 22.
                    stream.newLineAtOffset(box.getLowerLeftX() + MARGIN, box.getLowerLeftY() + MARGIN + 14);
                    // Helvetica is a Standard 14 font with WinAnsi encoding, so a character
                    // outside that set in the reference or URL makes `showText` throw.
                    stream.showText("Referência: " + reference);
                    stream.newLineAtOffset(0, -12);
                    stream.showText("Verifique a autenticidade em: " + verifyUrl);
                    stream.endText();
                }
            }
            // Runs after every page is stamped; try-with-resources closes the document and stream
            // afterwards.
            document.save(out);
            return out.toByteArray();
        }
    }
}
