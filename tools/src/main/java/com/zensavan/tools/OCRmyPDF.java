package com.zensavan.tools;

import com.aspose.ocr.AsposeOCR;
import com.aspose.ocr.DetectAreasMode;
import com.aspose.ocr.Format;
import com.aspose.ocr.Language;
import com.aspose.ocr.License;
import com.aspose.ocr.RecognitionResult;
import com.aspose.ocr.RecognitionSettings;
import com.aspose.pdf.Color;
import com.aspose.pdf.Document;
import com.aspose.pdf.Font;
import com.aspose.pdf.FontRepository;
import com.aspose.pdf.Page;
import com.aspose.pdf.Position;
import com.aspose.pdf.Rectangle;
import com.aspose.pdf.TextBuilder;
import com.aspose.pdf.TextFragment;
import com.aspose.pdf.devices.PngDevice;
import com.aspose.pdf.devices.Resolution;
import com.aspose.words.DocumentBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class OCRmyPDF extends PDFBase {

    // 图片和OCR共用1份BufferedImage，OOM要降低DPI重试

    private static final int OCR_DPI = 300;

    @Override
    public void InitLicense() {
        try {
            System.out.println("OCRmyPDF init license");

            // setLicense consumes the stream, so the PDF license below opens a second stream on
            // the same resource.
            InputStream fstream = this.getClass().getClassLoader()
                    .getResourceAsStream("Aspose.Total.Product.Family.lic");
            if (fstream == null) throw new FileNotFoundException("lic not found in classpath");
            License.setLicense(fstream);
            fstream.close();

            InputStream fstream2 = this.getClass().getClassLoader()
                    .getResourceAsStream("Aspose.Total.Product.Family.lic");
            if (fstream2 == null) throw new FileNotFoundException("lic not found in classpath");
            com.aspose.pdf.License pdfLic = new com.aspose.pdf.License();
            pdfLic.setLicense(fstream2);
            fstream2.close();

            System.out.println("Init License Success");
            // The flag reflects only the OCR license; a failure in either load sets it false.
            _License_OK = License.isValid();//初始化成功
        } catch (Throwable e) {
            System.err.println("Init License Failed: " + e.getMessage());
            _License_OK = false;//初始化失败
        }
    }

    /*
     * inputFileArray: input PDF files, only the first one is used
     * optionArray: OCR options string: "format={txt,pdf,...};lang={Language};psw={password};pages={pageRangeStr};mode={searchable|editable};"
     * outputPath: OCR output file path, the generated file
     */
    @Override
    public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath) {
        if (inputFileArray.length == 0 || outputPath == null || outputPath.isEmpty()) return false;

        String inputFile = inputFileArray[0];
        if (inputFile == null || inputFile.isEmpty()) return false;

        // parse options
        Map<String, String> mapOption = ParseOptionsToMap((optionArray != null && optionArray.length > 0) ? optionArray[0] : "");

        String strFormat = mapOption.get("format");  // eg "pdf", "docx"
        String strLang = mapOption.get("lang");  // default=Eng
        String strPsw = NormalizePsw(mapOption.get("psw"));
        String strPageRange = mapOption.get("pages");  // null = all pages
        // "searchable" (default): the image + an invisible text layer above it, copy/search only
        // "editable": visible text only, placed at the OCR rectangles, no page image

        String strMode = mapOption.get("mode");
        if (strFormat == null || strFormat.isEmpty()) strFormat = "pdf";
        if (strLang == null || strLang.isEmpty()) strLang = "Eng";
        if (strMode == null || strMode.isEmpty()) strMode = "searchable";
        Format saveFormat = ResolveFormat(strFormat);
        if (saveFormat == null) { SetResult(16, "unsupported OCR format: " + strFormat); return false; }

        // Les deux modes ne concernent qu'une sortie pdf.
        final boolean editablePdf = (saveFormat == Format.Pdf) && "editable".equalsIgnoreCase(strMode.trim());
        final boolean searchablePdf = (saveFormat == Format.Pdf) && !editablePdf; // image + texte invisible
        System.out.println("OCR format:" + strFormat + " mode:" + strMode + " lang:" + strLang
                + " dpi:" + OCR_DPI + (strPsw.isEmpty() ? "" : " (psw set)")
                + ((strPageRange != null && !strPageRange.isEmpty()) ? " pages:" + strPageRange : ""));

        try {
            Language language = ResolveLanguage(strLang);

            int startDpi = OCR_DPI;
            while (true) {
                try {
                    // 1) rendu page par page -> OCR ; les images ne sont gardees que pour le searchable,
                    //    les tailles de page pour les deux modes PDF. docx/txt ne font que l'OCR.
                    RenderOcrResult render = RecognizeViaRender(inputFile, strPsw, strPageRange, language,
                            searchablePdf, (searchablePdf || editablePdf), startDpi);
                    // An empty result list fails with code 16 rather than writing an empty file.
                    if (render.results.isEmpty()) {
                        SetResult(16, "OCR returned empty result");
                        return false;
                    }
                    System.out.println("OCR pages recognized: " + render.results.size() + " out=" + outputPath);

                    // 2) save
                    if (editablePdf) {
                        // PDF editable : texte visible seul, sans image de fond
                        SaveLaidOutPdf(outputPath, null, render.pageSizes, render.results, false);
                    } else if (searchablePdf) {
                        // PDF searchable : image rendue + texte invisible a la zone OCR
                        SaveLaidOutPdf(outputPath, render.pagePngs, render.pageSizes, render.results, true);
                    } else if (saveFormat == Format.Docx) {
                        SaveDocx(outputPath, render.results);
                    } else {
                        // txt / xlsx / xml / json : lib OCR
                        AsposeOCR.SaveMultipageDocument(outputPath, saveFormat, render.results);
                    }
                    break;
                } catch (OutOfMemoryError oom) {
                    // This catch also covers OOM thrown while saving, so the retry redoes the
                    // whole render and OCR pass, not only the save.
                    if (startDpi <= 72) throw oom;
                    // Each OOM halves the DPI with a floor of 72 (300, 150, 75, 72), and every
                    // page is rendered again from that DPI. An OOM at 72 is rethrown to the outer
                    // catch.
                    startDpi = Math.max(72, startDpi / 2);
                    System.out.println("OCR OOM, retry from dpi:" + startDpi);
                    System.gc();
                }
            }

            System.out.println("OCR PDF Finished.");
            SetResult(0, "success");
            return true;
        } catch (Throwable e) {
            SetResult(DumpThrowable("OCR PDF", e), e.getMessage());
            return false;
        }
    }

    @Override
    public void StopOperate() {
    }

    // =====================================================================================================================


    // rendu une seule fois par page: alimente l'OCR, et ne garde les PNG (source pour 
    // le PDF image+calque texte) que si demande.
    private static class RenderOcrResult {
        final ArrayList<RecognitionResult> results = new ArrayList<>();
        final ArrayList<byte[]> pagePngs = new ArrayList<>();   // PNG rendu par page
        final ArrayList<int[]> pageSizes = new ArrayList<>();   // {widthPx, heightPx, renderDpi} par page
    }

    private static RenderOcrResult RecognizeViaRender(String inputFile, String strPsw, String strPageRange,
                                                      Language language, boolean keepPageImages, boolean keepPageSizes,
                                                      int startDpi) throws Exception {
        // le MEME DPI sert au rendu ET aux dimensions de page de sortie.
        RecognitionSettings api_setting = new RecognitionSettings();
        api_setting.setLanguage(language);
        api_setting.setAutoSkew(true);  // automatic skew correction
        api_setting.setDetectAreasMode(DetectAreasMode.DOCUMENT); // Config for type of text areas

        Document srcPdf = new Document(inputFile, strPsw);
        int totalPages = srcPdf.getPages().size();
        Set<Integer> pageNumbers = ParsePageRange(strPageRange, totalPages);
        // A missing, empty or unparsable page range selects every page from 1 to totalPages.
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            pageNumbers = new TreeSet<>();
            for (int i = 1; i <= totalPages; i++) pageNumbers.add(i);
        }

        AsposeOCR api = new AsposeOCR();
        RenderOcrResult render = new RenderOcrResult();

        for (Integer pageNum : pageNumbers) {
            Page page = srcPdf.getPages().get_Item(pageNum); // Page richiede un indice 1-based
            int dpi = startDpi;
            byte[] pngBytes = null;
            BufferedImage image = null;

            while (true) {
                PngDevice pngDevice = new PngDevice(new Resolution(dpi)); // Use Resolution class to specify rendered image resolution
                ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                try {
                    pngDevice.process(page, imageStream);
                    pngBytes = imageStream.toByteArray();
                    image = ImageIO.read(new ByteArrayInputStream(pngBytes));
                } catch (OutOfMemoryError oom) {
                    pngBytes = null;
                    image = null;
                    if (dpi <= 72) throw oom;
                    // The per-page fallback follows the same halving down to 72 and affects only
                    // this page. The lower DPI is recorded in pageSizes so the output page keeps
                    // its size.
                    dpi = Math.max(72, dpi / 2);
                    System.out.println("OCR page " + pageNum + " OOM, retry dpi:" + dpi);
                    System.gc();
                    continue;
                }
                // ImageIO.read returns null when no reader decodes the bytes.
                if (image == null) throw new IllegalStateException("failed to render page " + pageNum);

                // RecognizePage peut jeter un IndexOutOfBoundsException : jusqu'a 3 essais sur la meme image.
                RecognitionResult result = null;
                IndexOutOfBoundsException lastCrash = null;
                // Only IndexOutOfBoundsException is retried, at most 3 times on the same image.
                // Any other exception from RecognizePage propagates at once.
                for (int t = 0; t < 3; t++) {
                    try {
                        result = api.RecognizePage(image, api_setting);
                        lastCrash = null;
                        break;
                    } catch (IndexOutOfBoundsException ioob) {
                        lastCrash = ioob;
                        System.out.println("OCR page " + pageNum + " crash retry " + (t + 1) + ": " + ioob.getMessage());
                    }
                }
                // After three crashes the last IndexOutOfBoundsException is rethrown and the whole
                // operation fails. No partial result is kept.
                if (result == null) throw (lastCrash != null) ? lastCrash : new IllegalStateException("OCR returned empty result");
                render.results.add(result);
                if (keepPageImages) render.pagePngs.add(pngBytes);
                // DPI REEL de cette page (peut etre reduit par le fallback OOM).
                if (keepPageSizes) render.pageSizes.add(new int[]{image.getWidth(), image.getHeight(), dpi});
                System.out.println("OCR page " + pageNum + "/" + totalPages + " size=" + image.getWidth() + "x" + image.getHeight()
                        + " textLen=" + (result.recognitionText == null ? 0 : result.recognitionText.length()));

                // libere image/pngBytes a chaque iteration (evite l'OOM sur gros PDF)
                image.flush();
                image = null;
                pngBytes = null;
                break;
            }
        }
        srcPdf.close();
        return render;
    }

    // "invisible=true" -> texte INVISIBLE (searchable, par-dessus l'image) / "invisible=false" -> texte
    // VISIBLE : chaque ligne au rect OCR.
    private static void SaveLaidOutPdf(String outputPath, ArrayList<byte[]> pagePngs,
                                       ArrayList<int[]> pageSizes, ArrayList<RecognitionResult> results,
                                       boolean invisible) throws Exception {
        System.out.println("OCR layout pdf: invisible=" + invisible + " withBg=" + (pagePngs != null));
        Document outPdf = new Document();
        for (int i = 0; i < results.size(); i++) {
            // Entry i of pageSizes, and of pagePngs when an image is drawn, must belong to results
            // entry i. RecognizeViaRender appends all three in the same loop, so both PDF modes
            // need keepPageSizes set.
            int[] wh = pageSizes.get(i);
            // If an entry has no positive DPI, OCR_DPI is used, which matches the pixel sizes only
            // when that page was not reduced.
            int rdpi = (wh.length > 2 && wh[2] > 0) ? wh[2] : OCR_DPI;  // DPI effectif de cette page (fallback OOM)
            // Page size in points comes from the rendered pixels and the DPI actually used, so a
            // 2480 px wide render at 300 dpi gives 2480*72/300 = 595.2 pt, and the same page
            // rendered at 150 dpi (1240 px) gets the same width.
            double pageW = wh[0] * 72.0 / rdpi;
            double pageH = wh[1] * 72.0 / rdpi;
            // Reutilise la premiere page si le document en contient deja une.
            Page page = (i == 0 && outPdf.getPages().size() > 0)
                    ? outPdf.getPages().get_Item(1) : outPdf.getPages().add();
            page.setPageSize(pageW, pageH);

            // Image en fond a pleine taille de page -> alignee avec les rect OCR.
            if (pagePngs != null) {
                // The image fills the whole page, so a pixel at (px, py) lands at px*72/rdpi
                // points. That is the same conversion appendLaidOutText uses, which keeps the text
                // over its image.
                page.addImage(new ByteArrayInputStream(pagePngs.get(i)), new Rectangle(0, 0, pageW, pageH));
            }

            // Un TextFragment par ligne OCR, au rect de la ligne ; a defaut, un par zone.
            RecognitionResult result = results.get(i);
            TextBuilder builder = new TextBuilder(page);
            // Line results are preferred. Area results are used only when no line list is present,
            // never both.
            if (result.recognitionLinesResult != null && !result.recognitionLinesResult.isEmpty()) {
                for (RecognitionResult.LinesResult lr : result.recognitionLinesResult) {
                    if (lr == null || lr.line == null) continue;
                    String lineText = lr.textInLine;
                    if (lineText == null || lineText.trim().isEmpty()) continue;
                    appendLaidOutText(builder, lineText, lr.line, pageH, rdpi, invisible);
                }
            } else if (result.recognitionAreasRectangles != null && result.recognitionAreasText != null) {
                // Repli : 1 fragment par zone OCR.
                int n = Math.min(result.recognitionAreasRectangles.size(), result.recognitionAreasText.size());
                for (int k = 0; k < n; k++) {
                    String text = result.recognitionAreasText.get(k);
                    java.awt.Rectangle box = result.recognitionAreasRectangles.get(k);
                    if (text == null || text.trim().isEmpty() || box == null) continue;
                    appendLaidOutText(builder, text, box, pageH, rdpi, invisible);
                }
            }
        }
        outPdf.save(outputPath);
        outPdf.close();
    }

    // Place un texte OCR au rect donne : taille = hauteur du rect, etirement horizontal vers la largeur OCR.
    private static void appendLaidOutText(TextBuilder builder, String msg, java.awt.Rectangle line,
                                          double pageH, int rdpi, boolean invisible) {
        // Repere OCR -> points PDF : le rect vit dans les pixels du rendu (rdpi). Y flippe (origine
        // bas-gauche).
        double x = line.x * 72.0 / rdpi;
        // Font size and target width are kept at least 1 pt, so zero-height or zero-width rects
        // still produce a fragment.
        double capH = Math.max(1, line.height * 72.0 / rdpi);
        // PDF y grows upward, so the baseline sits at the bottom of the OCR rect: y=100, height=50
        // px at 300 dpi on an 842 pt page gives 842 - 150*72/300 = 806 pt.
        double y = pageH - (line.y + line.height) * 72.0 / rdpi;
        // Largeur CIBLE en points : celle que doit occuper le texte placé.
        double targetW = Math.max(1, line.width * 72.0 / rdpi);

        TextFragment textFragment = new TextFragment(msg);
        textFragment.setPosition(new Position(x, y));
        // Invisible text stays selectable and searchable over the image but is not drawn.
        textFragment.getTextState().setInvisible(invisible);
        // Taille de police = hauteur du rect
        textFragment.getTextState().setFontSize((float) capH);

        applyOcrFont(textFragment, msg);
        if (!invisible) {
            // Texte VISIBLE : noir
            textFragment.getTextState().setForegroundColor(Color.getBlack());
        }
        // Etirement horizontal vers la largeur OCR, seulement si le ratio reste dans 70..130 %.
        try {
            float measured = (float) textFragment.getTextState().measureString(msg);
            // Very small or zero measurements are skipped to avoid huge ratios.
            if (measured > 1) {
                // The scaling is a percentage of the measured width, e.g. target 120 pt over
                // measured 100 pt gives 120; a ratio of 150 is outside 70..130, so that fragment
                // keeps its natural width.
                float ratio = (float) (100.0 * targetW / measured);
                if (ratio >= 70 && ratio <= 130) {
                    textFragment.getTextState().setHorizontalScaling(ratio);
                }
            }
        } catch (Throwable ignore) { /* mesure impossible : fragment sans etirement */ }
        builder.appendText(textFragment);
    }

    // Police : d'abord la police embarquee de repli si elle couvre tout le texte, sinon une police
    // de la machine hote ; a defaut on garde le defaut de TextState.
    private static void applyOcrFont(TextFragment textFragment, String msg) {
        try {
            com.aspose.pdf.Font embeddedFallbackFont = GetEmbeddedFallbackFont();
            // The embedded font is used only if it covers every character of the fragment;
            // otherwise the host fonts are tried in order.
            if (embeddedFallbackFont != null && embeddedFallbackFont.doesFontContainAllCharacters(msg)) {
                textFragment.getTextState().setFont(embeddedFallbackFont);
                return;
            }
        } catch (Throwable ignore) {
        }

        final String[] cjkHostFontNames = {
                "Arial Unicode MS",
                "Microsoft YaHei",
                "微软雅黑",
                "PingFang SC"
        };
        // The first host font covering the whole string wins, so the list order decides the font.
        for (String fontName : cjkHostFontNames) {
            try {
                com.aspose.pdf.Font hostFont = FontRepository.findFont(fontName);
                if (hostFont != null && hostFont.doesFontContainAllCharacters(msg)) {
                    // The host font is embedded so the output shows the same glyphs where that
                    // font is not installed.
                    hostFont.setEmbedded(true);
                    textFragment.getTextState().setFont(hostFont);
                    return;
                }
            } catch (Throwable ignore) {
            }
        }
        // Ni l'embarquée ni une police hôte ne couvre ce texte -> défaut lib.
    }

    // Sortie docx via Aspose.Words, dont la license est chargée à part ; un saut de page entre les pages.
    private static void SaveDocx(String path, ArrayList<RecognitionResult> results) throws Exception {
        try {
            // InitLicense loads only the OCR and PDF licenses, so Words gets its own here.
            // Failures are ignored and the document is still saved.
            InputStream wfs = OCRmyPDF.class.getClassLoader().getResourceAsStream("Aspose.Total.Product.Family.lic");
            if (wfs != null) {
                new com.aspose.words.License().setLicense(wfs);
                wfs.close();
            }
        } catch (Throwable ignore) {
        }
        com.aspose.words.Document doc = new com.aspose.words.Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        for (int i = 0; i < results.size(); i++) {
            // A break goes before every page after the first, even when the previous page had no
            // text, so blank pages still take a page in the docx.
            if (i > 0) builder.insertBreak(com.aspose.words.BreakType.PAGE_BREAK);
            String text = results.get(i).recognitionText;
            if (text == null || text.isEmpty()) continue;
            builder.write(text);
        }
        doc.save(path);
    }

    private static Format ResolveFormat(String strFormat) {
        if (strFormat == null || strFormat.isEmpty()) return null;
        // The format is matched after trimming and lowercasing; "text" is an alias for txt.
        switch (strFormat.trim().toLowerCase()) {
            case "txt":
            case "text":
                return Format.Text;
            case "pdf":
                return Format.Pdf;
            case "docx":
                return Format.Docx;
            case "xlsx":
                return Format.Xlsx;
            case "xml":
                return Format.Xml;
            case "json":
                return Format.Json;
            default:
                return null;
        }
    }

    private static Language ResolveLanguage(String strLang) {
        if (strLang == null || strLang.isEmpty()) return Language.Eng;
        try {
            // valueOf needs the exact constant name after trimming. Any other string falls back to
            // Eng.
            return Language.valueOf(strLang.trim());
        } catch (IllegalArgumentException ignore) {
            // unknown language name falls back to Eng
            return Language.Eng;
        }
    }

}
