/*
 * Converts the first input PDF into a slide presentation at outputPath, optionally limited to a
 * subset of its pages. InitLicense loads one classpath license resource into both a slides license
 * and a PDF license, and sets the inherited _License_OK flag to true only when both succeed.
 * StartOperate turns the first option string into a key map and builds an in-memory PDF from
 * either the selected pages or the whole document. It then imports those PDF bytes as slides and
 * saves them. Any failure is caught, printed and returned as false.
 */
package com.zensavan.tools;

import com.aspose.pdf.Document;
import com.aspose.pdf.Page;
import com.aspose.slides.License;
import com.aspose.slides.Presentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class PDF2Slides extends PDFBase {
    /**
     * Both license objects are held in fields for the life of this converter.
     */
    private License       _slideslicense;
    private com.aspose.pdf.License _pdflicense;

    public PDF2Slides() {
        super();
    }
    @Override
    public void InitLicense() {
        try {
            System.out.println("PDF2Slides init license");
            System.out.println("slides input Stream License");
            _slideslicense = new License();
            // Each library's setLicense is given its own freshly opened stream, because the first
            // stream is closed once the slides license has read it.
            InputStream inputStreamLicense = getClass().getClassLoader().getResourceAsStream("Aspose.Total.Product.Family.lic");
            // A missing resource gives null here; throwing sends control to the catch block, so
            // _License_OK ends up false.
            if (inputStreamLicense == null) {
                throw new FileNotFoundException("lic not found in classpath");
            }
            _slideslicense.setLicense(inputStreamLicense);
            inputStreamLicense.close();
            System.out.println("slides Init License Success");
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
            // Throwable is caught so that any failure, including JVM errors, is turned into the
            // false flag instead of propagating.
            System.err.println("Init License Failed: "+e.getMessage());
            _License_OK = false;
        }
    } 
    
    @Override
    public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath) {
        // Only the first element of each array is used; empty inputs return false before any file
        // is opened.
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
        // Keys that are absent from the option string give null, so strPsw may be null when it is
        // passed to the Document constructor.
        String strPageRange = mapOption.get("pages");
        String strPsw = mapOption.get("psw");
        System.out.println("Start Operate PDF2Slides");
        boolean bResult = false;        
        try {
            com.aspose.pdf.Document pdfDocument = new com.aspose.pdf.Document(inputFile,strPsw);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int totalPages = pdfDocument.getPages().size();
            // 获取页面范围
            Set<Integer> pageNumbers = ParsePageRange(strPageRange,totalPages);
            // 如果需要拆分页面，处理每个页面
            if (pageNumbers != null && !pageNumbers.isEmpty() && pageNumbers.size() != totalPages) {
                // A subset document is built only when the parsed set is non-null, non-empty and
                // smaller than the page count. For example, {1,2,3} on a 10-page file copies 3
                // pages, while a set that covers all 10 saves the original unchanged.
                com.aspose.pdf.Document newDoc = new com.aspose.pdf.Document();
                // Pages are appended in the set's iteration order.
                for (Integer pageNum : pageNumbers) {
                    com.aspose.pdf.Page page = pdfDocument.getPages().get_Item(pageNum);
                    newDoc.getPages().add(page);
                }
                // The subset is serialized to memory before newDoc is closed; the slides library
                // reads only these bytes.
                newDoc.save(outputStream);
                newDoc.close();
            } else {
                // 如果不需要拆分页面，直接转换整个文档
                pdfDocument.save(outputStream);
            }
            // 从ByteArrayOutputStream创建ByteArrayInputStream
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            // 创建演示文稿并导入PDF页面
            Presentation presentation = new Presentation();
            // A new Presentation starts with one empty slide, which is removed so that the output
            // holds only the imported PDF pages.
            presentation.getSlides().removeAt(0);
            presentation.getSlides().addFromPdf(inputStream);
            presentation.save(outputPath, 3);
            // The source document is closed only on the success path.
            pdfDocument.close();
            System.out.println("PDF2Slides Finished");
            bResult = true;        
        } catch (Throwable e) { 
            System.out.println("PDF2Slides Error:"+e.getMessage());
            e.printStackTrace();
            bResult = false;        
        }
        return bResult;
    }
    
    /**
     * Does nothing; all conversion work happens synchronously inside StartOperate.
     */
    @Override
    public void StopOperate() {
    }
}
