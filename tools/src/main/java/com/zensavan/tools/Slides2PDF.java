/*
 * Converts the first input path to a PDF at outputPath through Presentation, with save format 1 as
 * PDF. InitLicense is separate from StartOperate and only records the outcome in _License_OK, and
 * StartOperate never reads that flag. Any further input files and every option are ignored.
 */
package com.zensavan.tools;

import com.aspose.slides.License;
import com.aspose.slides.Presentation;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Converts a PowerPoint presentation to PDF, loading the license the same way as SplitPDF.
 */
public class Slides2PDF extends PDFBase {
    private License _license;

    @Override
    public void InitLicense() {
        try {
            System.out.println("Slides2PDF init license");
            _license = new License();
            InputStream inputStreamLicense = getClass().getClassLoader()
                    .getResourceAsStream("Aspose.Total.Product.Family.lic");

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

    @Override
    public void StopOperate() {}

    @Override
    public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath)
    {
        // Each guard returns false without calling SetResult, so the caller sees only the boolean.
        if (inputFileArray.length == 0)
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

        System.out.println("Start Operate Ppt2PDF");
        boolean bResult = false;

        // A failure to read or convert lands in the catch below and gives false; nothing is
        // rethrown.
        try {
            Presentation presentation = new Presentation(inputFile);
            // save format 1: PDF
            presentation.save(outputPath, 1);

            System.out.println("Ppt2PDF Finished");
            bResult = true;
        }
        catch (Throwable e) {
            System.out.println("Ppt2PDF Error:" + e.getMessage());
            e.printStackTrace();
            bResult = false;
        }

        return bResult;
    }
}
