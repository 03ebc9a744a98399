/*
 * Splits one PDF into several PDFs with Aspose.PDF, either into fixed-size chunks, into a set
 * number of output files, or into custom page groups. StartOperate reads the first input path and
 * the first option string, parses the options into a map and dispatches on its "method" value,
 * passing "pages" and "psw" through. Each split method opens the source with the password and
 * copies pages by 1-based index into fresh documents. It saves each one as
 * outputPath/<name>_page_<first>[-<last>].pdf, closes it, and finally closes the source.
 * InitLicense records its outcome in the inherited _License_OK flag.
 */
package com.zensavan.tools;

import com.aspose.pdf.Document;
import com.aspose.pdf.License;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SplitPDF extends PDFBase {
    /**
     * Aspose.PDF license object created by InitLicense; it stays null until that method runs.
     */
    private License _license;

    @Override
    public void InitLicense() {
        // Any Throwable, including a missing resource or a rejected license, is caught and ends as
        // _License_OK = false instead of propagating.
        try {
            System.out.println("SplitPDF init license");
            _license = new License();
            InputStream inputStreamLicense = getClass().getClassLoader()
                    .getResourceAsStream("Aspose.Total.Product.Family.lic");

            // getResourceAsStream returns null rather than throwing when the resource is absent,
            // so the null is turned into an exception to reach the failure path.
            if (inputStreamLicense == null) {
                throw new FileNotFoundException("lic not found in classpath");
            }

            _license.setLicense(inputStreamLicense);

            inputStreamLicense.close();
            System.out.println("Init License Success");
            _License_OK = true;
        }
        catch (Throwable e) {
            System.err.println("Init License Failed: " + e.getMessage());
            _License_OK = false;
        }
    }

    /**
     * Writes consecutive chunks of pageRange pages each, and the last chunk holds whatever is
     * left. With 7 pages and pageRange "3", chunks start at 1, 4 and 7 and produce _page_1-3,
     * _page_4-6 and _page_7. Returns false on empty paths, on a non-positive count, and on any
     * failure while processing.
     */
    public boolean SplitByNumberOfPages(String inputFile, String psw, String pageRange, String outputPath)
    {
        if (inputFile.isEmpty() || outputPath.isEmpty())
        {
            return false;
        }

        // Parsed before the try block, so a non-numeric pageRange throws NumberFormatException to
        // the caller instead of returning false.
        int nPagesPerFile = Integer.parseInt(pageRange);
        if (nPagesPerFile <= 0)
        {
            return false;
        }

        System.out.println("Split By Number Of Pages");
        boolean bResult = false;

        try {
            String strFileName = getFileNameWithoutExtension(inputFile);
            Document pdfDocument = new Document(inputFile, psw);
            int totalPages = pdfDocument.getPages().size();
            for (int i = 1; i <= totalPages; i += nPagesPerFile)
            {
                Document newDoc = new Document();
                int nPageCount = 0;
                // The j <= totalPages bound trims the final chunk when the page count is not a
                // multiple of nPagesPerFile.
                for (int j = i; j < nPagesPerFile + i && j <= totalPages; j++)
                {
                    nPageCount++;
                    newDoc.getPages().add(pdfDocument.getPages().get_Item(j));
                }

                String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, i);
                // A one-page chunk keeps the plain _page_N name; otherwise the end page i +
                // nPageCount - 1 is appended.
                if (nPageCount > 1)
                {
                    baseName = String.format("%s/%s_page_%d-%d", outputPath, strFileName, i, i + nPageCount - 1);
                }

                newDoc.save(baseName + ".pdf");
                newDoc.close();
                System.out.println("Split to pdf page: " + i + " Finished.");
            }

            pdfDocument.close();
            System.out.println("Split Finished");
            bResult = true;
        }
        catch (Throwable e) {
            System.out.println("Split PDF Error:" + e.getMessage());
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    /**
     * Divides the pages into nFiles files of totalPages / nFiles pages each, and the last file
     * also absorbs the remainder. Like the page-count split, a non-numeric pageRange throws before
     * the try.
     */
    public boolean SplitByNumberOfFiles(String inputFile, String psw, String pageRange, String outputPath)
    {
        if (inputFile.isEmpty() || outputPath.isEmpty())
        {
            return false;
        }

        int nFiles = Integer.parseInt(pageRange);
        if (nFiles <= 0)
        {
            return false;
        }

        System.out.println("Split By Number Of Files: " + nFiles);
        boolean bResult = false;

        try {
            String strFileName = getFileNameWithoutExtension(inputFile);
            Document pdfDocument = new Document(inputFile, psw);
            int totalPages = pdfDocument.getPages().size();
            int nPagesPerFile = totalPages / nFiles;
            int nRemainder = totalPages % nFiles;
            int nPageCount = nPagesPerFile;

            // With 10 pages and 4 files, nPagesPerFile is 2 and nRemainder is 2, so chunks start
            // at 1, 3, 5 and 7. At i = 7, 7+2+2-1 == 10 holds and the last file gets pages 7-10.
            // If nFiles exceeds totalPages, nPagesPerFile is 0 and nRemainder equals totalPages,
            // so the first pass widens nPageCount to every page and writes one file.
            for (int i = 1; i <= totalPages; i += nPageCount)
            {
                Document newDoc = new Document();
                // The last file also takes the remaining pages
                if (i + nPageCount + nRemainder - 1 == totalPages)
                {
                    nPageCount = nPagesPerFile + nRemainder;
                }

                for (int j = 0; j < nPageCount; j++)
                {
                    // Keeps the index within the source document's pages.
                    if (j + i <= totalPages)
                    {
                        newDoc.getPages().add(pdfDocument.getPages().get_Item(j + i));
                    }
                }

                String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, i);
                if (nPageCount > 1)
                {
                    baseName = String.format("%s/%s_page_%d-%d", outputPath, strFileName, i, i + nPageCount - 1);
                }

                newDoc.save(baseName + ".pdf");
                newDoc.close();
                System.out.println("Split to pdf page: " + i + " Finished.");
            }

            pdfDocument.close();
            System.out.println("Split Finished");
            bResult = true;
        }
        catch (Throwable e) {
            System.out.println("Split PDF Error:" + e.getMessage());
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    /**
     * Writes one file per page group returned by ParsePageRangeToList, which is given totalPages.
     * Numbers above totalPages are left out of the output document.
     */
    public boolean SplitByCustomRange(String inputFile, String psw, String pageRange, String outputPath)
    {
        if (inputFile.isEmpty() || outputPath.isEmpty())
        {
            return false;
        }

        System.out.println("Split By Custom Range");
        boolean bResult = false;

        try {
            String strFileName = getFileNameWithoutExtension(inputFile);
            Document pdfDocument = new Document(inputFile, psw);
            int totalPages = pdfDocument.getPages().size();
            List<Set<Integer>> pageRanges = ParsePageRangeToList(pageRange, totalPages);
            for (Set<Integer> pageNumbers : pageRanges)
            {
                Document newDoc = new Document();

                for (Integer num : pageNumbers)
                {
                    if (num <= totalPages)
                    {
                        newDoc.getPages().add(pdfDocument.getPages().get_Item(num));
                    }
                }

                // The casts require each group to be a TreeSet; first() and last() then give its
                // lowest and highest page number for the file name.
                Integer firstNum = ((TreeSet<Integer>) pageNumbers).first();
                Integer lastNum = ((TreeSet<Integer>) pageNumbers).last();
                String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, firstNum);
                if (lastNum > firstNum)
                {
                    baseName = String.format("%s/%s_page_%d-%d", outputPath, strFileName, firstNum, lastNum);
                }

                newDoc.save(baseName + ".pdf");
                newDoc.close();
                System.out.println("Split to pdf page: " + firstNum + " Finished.");
            }

            pdfDocument.close();
            System.out.println("Split Finished");
            bResult = true;
        }
        catch (Throwable e) {
            System.out.println("Split Error:" + e.getMessage());
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }

    @Override
    public void StopOperate() {
    }

    /**
     * Only the first input file and the first option string are used. A missing or non-numeric
     * "method" makes Integer.parseInt throw before dispatch. A value of 0 selects the page-count
     * split, 1 the file-count split, and every other number the custom range.
     */
    @Override
    public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath)
    {
        if (inputFileArray.length == 0 || optionArray.length == 0)
        {
            return false;
        }

        if (outputPath.isEmpty())
        {
            return false;
        }

        String inputFile = inputFileArray[0];
        if (inputFile.isEmpty())
        {
            return false;
        }

        String optionString = optionArray[0];
        if (optionString.isEmpty())
        {
            return false;
        }

        Map<String, String> mapOption = ParseOptionsToMap(optionString);
        String strPageRange = mapOption.get("pages");
        String strMethod = mapOption.get("method");
        int nMethod = Integer.parseInt(strMethod);

        String strPsw = mapOption.get("psw");

        boolean bResult = false;
        switch (nMethod)
        {
            case 0:
                bResult = SplitByNumberOfPages(inputFile, strPsw, strPageRange, outputPath);
                break;
            case 1:
                bResult = SplitByNumberOfFiles(inputFile, strPsw, strPageRange, outputPath);
                break;
            default:
                bResult = SplitByCustomRange(inputFile, strPsw, strPageRange, outputPath);
                break;
        }

        return bResult;
    }
}
