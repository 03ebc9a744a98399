/*
 * Converts the first input spreadsheet to the output path by saving it through an Aspose.Cells
 * Workbook, without reading the option strings. Unlike CAD2PDF, it never calls SetResult: licence
 * and conversion failures are only logged. A false return therefore leaves Main to choose the code
 * and message through its fallbacks.
 */
package com.zensavan.tools;

import com.aspose.cells.License;
import com.aspose.cells.Workbook;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class Cells2PDF extends PDFBase{
	private License _license = null;

	@Override
	public void InitLicense() {
		try {
			System.out.println("Cells2PDF init license");
			_license = new License();
			InputStream inputStreamLicense = this.getClass().getClassLoader().getResourceAsStream("Aspose.Total.Product.Family.lic");
			if( inputStreamLicense == null)
			{
				throw new FileNotFoundException("lic not found in classpath"); 
			}
			_license.setLicense(inputStreamLicense);
			inputStreamLicense.close();
			System.out.println("Init License Success");
			_License_OK = true;
		}catch (Throwable e) 
		{
			// A licence failure leaves _License_OK false, so Main reports evaluation mode and, if
			// the conversion then fails, code 15.
			System.err.println("Init License Failed: " + e.getMessage());
			_License_OK = false;
		}
	}

	@Override
	public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath) {
		if(inputFileArray.length == 0) {
			return false;
		}
		
		if(outputPath.isEmpty()) {
			return false;
		}
		// Only the first input file is converted, and any further paths are ignored.
		String inputFile = inputFileArray[0];
		if(inputFile.isEmpty()) {
			return false;
		}
		
		System.out.println("Start Operate Excel2PDF");
		boolean bResult = false;
		
		try
		{
		    Workbook workbook = new Workbook(inputFile);
		    // The second argument is an Aspose.Cells save-format constant given as a raw number.
		    workbook.save(outputPath, 13);
		    System.out.println("Excel2PDF Finished");
		    bResult = true;
		}
		catch(Throwable e)
		{
			System.out.println("Excel2PDF Error:" + e.getMessage());
			e.printStackTrace();
			bResult = false;
		}
		
		return bResult;
	}

	@Override
	public void StopOperate() {
		
	}

}
