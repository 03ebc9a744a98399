/*
 * Converts the first input PDF into a word-processing file at outputPath, with the file type
 * chosen by the "format" option. InitLicense loads one classpath license into both the words and
 * PDF libraries, and on failure records result code 15 and clears _License_OK. StartOperate
 * normalizes the password, converts either the selected pages or the whole document to DOCX bytes
 * in memory, and reloads those bytes with the words library. It then saves the result using a code
 * picked from the requested format. Both success and failure are reported through SetResult, with
 * code 0 for success or the code returned by DumpThrowable for a failure.
 */
package com.zensavan.tools;

import com.aspose.pdf.DocSaveOptions;
import com.aspose.pdf.Document;
import com.aspose.pdf.Page;
import com.aspose.words.License;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class PDF2Words extends PDFBase {
    private License       _wordslicense;
    private com.aspose.pdf.License _pdflicense;

    public PDF2Words() {
        super();
    }
    @Override
    public void InitLicense() {
        try {
            System.out.println("PDF2Words init license");
            System.out.println("words input Stream License");
            _wordslicense = new License();
            // Each library gets its own stream, because the first one is closed after the words
            // license has consumed it.
            InputStream inputStreamLicense = getClass().getClassLoader().getResourceAsStream("Aspose.Total.Product.Family.lic");
            if (inputStreamLicense == null) {
                throw new FileNotFoundException("lic not found in classpath");
            }
            _wordslicense.setLicense(inputStreamLicense);
            inputStreamLicense.close();
            System.out.println("words Init License Success");
            System.out.println("pdf input Stream License");
            _pdflicense = new com.aspose.pdf.License();
            InputStream inputStreamLicense1 = getClass().getClassLoader().getResourceAsStream("Aspose.Total.Product.Family.lic");
            if (inputStreamLicense1 == null) {
                throw new FileNotFoundException("lic not found in classpath");
            }
            _pdflicense.setLicense(inputStreamLicense1);
            inputStreamLicense1.close();
            System.out.println("pdf Init License Success");
            _License_OK = true;
        } catch (Throwable e) {
            // DumpThrowable logs the exception, and SetResult stores code 15 with the exception
            // message so callers can see why licensing failed.
            DumpThrowable("InitLicense",e);
            SetResult(15, e.getMessage());
            _License_OK = false;
        }
    } 
    
    @Override
    public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath) {
        // These early false returns happen before any SetResult call, so they leave no result code
        // or message.
        if (inputFileArray.length == 0 || optionArray.length == 0)
            return false;
        if (outputPath.isEmpty())
            return false;
        String inputFile = inputFileArray[0];
        if (inputFile.isEmpty())
            return false;
        String optionString = optionArray[0];        
        if (optionString.isEmpty())
            return false;
        Map<String, String> mapOption = ParseOptionsToMap(optionString);
        String strFormat = mapOption.get("format");
        String strPageRange = mapOption.get("pages");
        // The raw "psw" value is passed through NormalizePsw before the document is opened with
        // it.
        String strPsw = NormalizePsw(mapOption.get("psw"));
        System.out.println("Start Operate PDF2Words");
        boolean bResult = false;        
        try {
            com.aspose.pdf.Document pdfDocument = new com.aspose.pdf.Document(inputFile,strPsw);
            // 设置转换选项
            DocSaveOptions saveOptions = new DocSaveOptions();
            // Flow mode asks the PDF library to rebuild text as flowing, editable paragraphs
            // instead of fixed-position frames.
            saveOptions.setMode(DocSaveOptions.RecognitionMode.Flow);
            // The in-memory intermediate is always DOCX; the format the caller asked for is
            // applied only at the final save.
            saveOptions.setFormat(DocSaveOptions.DocFormat.DocX);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int totalPages = pdfDocument.getPages().size();
            // 获取页面范围
            Set<Integer> pageNumbers = ParsePageRange(strPageRange,totalPages);
            // 如果需要拆分页面，处理每个页面
            if (pageNumbers != null && !pageNumbers.isEmpty() && pageNumbers.size() != totalPages) {
                // The subset rule is the same one the slides converter uses: a non-null, non-empty
                // set smaller than the page count selects pages, and anything else converts the
                // whole document.
                com.aspose.pdf.Document newDoc = new com.aspose.pdf.Document();
                for (Integer pageNum : pageNumbers) {
                    com.aspose.pdf.Page page = pdfDocument.getPages().get_Item(pageNum);
                    newDoc.getPages().add(page);
                }
                // The subset is written with the DOCX options before newDoc is closed.
                newDoc.save(outputStream,saveOptions);
                newDoc.close();
            } else {
                // 如果不需要拆分页面，直接转换整个文档
                pdfDocument.save(outputStream,saveOptions);
                
            }
 
            // 从ByteArrayOutputStream创建ByteArrayInputStream
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            // 加载Word文档
            com.aspose.words.Document wordsDocument = new com.aspose.words.Document(inputStream);
  
            // 保存为不同格式
            switch (strFormat == null ? "" : strFormat) {
                // A null format becomes an empty string and falls to the default branch. For
                // example, no "format" option or "pdf" is saved with the same code as "doc".
                case "doc":
                    wordsDocument.save(outputPath, 10);
                    break;
                case "docx":
                    wordsDocument.save(outputPath, 20);
                    break;
                case "rtf":
                    wordsDocument.save(outputPath, 30);
                    break;
                default:
                    wordsDocument.save(outputPath, 10);
                    break;
            }
            pdfDocument.close();
            System.out.println("PDF2Words Finished");
            // Success is recorded only after the output file has been saved and the source
            // document closed.
            SetResult(0,"success");
            bResult = true;        
        } catch (Throwable e) { 
            // The code returned by DumpThrowable becomes the result code, paired with the
            // exception message.
            SetResult(DumpThrowable("PDF2Words",e), e.getMessage());
            bResult = false;         
        }

        return bResult;
    }
    
    /**
     * Does nothing; the whole conversion runs synchronously inside StartOperate.
     */
    @Override
    public void StopOperate() {
    }
}
