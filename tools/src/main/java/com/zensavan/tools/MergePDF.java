/*
 * Merges several PDFs into one output file. Each input file is paired by index with an option
 * string whose "psw" key gives that file's password, so the two arrays must have the same length.
 * All sources are opened first, then PdfFileEditor.concatenate appends them to a new empty
 * document. That document is saved only when concatenate reports success. License loading follows
 * the same pattern as the other tools and sets the inherited _License_OK flag.
 */
package com.zensavan.tools;

import com.aspose.pdf.Document;
import com.aspose.pdf.License;
import com.aspose.pdf.facades.PdfFileEditor;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class MergePDF extends PDFBase{
	private License _license = null;

	@Override
	public void InitLicense() {
		try {
			System.out.println("MergePDF init license");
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
			System.err.println("Init License Failed: " + e.getMessage());
			_License_OK = false;
		}
	}
	
	@Override
	public boolean StartOperate(String []inputFileArray, String []optionArray, String outputPath)
	{
		if((inputFileArray.length == 0) || (optionArray.length == 0) )
		{
			return false;
		}
		
		if(outputPath.isEmpty())
		{
			return false;
		}
		// This is checked before any file is opened. Example: three files with two option strings
		// return false at once.
		if(inputFileArray.length != optionArray.length)
		{
			return false;
		}
		
		System.out.println("Start Merge PDF");
		boolean bResult = false;
		
		try
		{
			int nFileCount = inputFileArray.length;
			Document []sourceDocuments = new Document[nFileCount];
			// Every source is opened before concatenation starts, so one bad file or password
			// fails the whole merge.
			for (int i = 0; i < nFileCount; i++) 
			{
				String optionString = optionArray[i];
				// Each option string goes through ParseOptionsToMap separately. A source without a
				// psw key is opened with a null password.
				Map<String, String> mapOption = ParseOptionsToMap(optionString);
				String strPsw = mapOption.get("psw");
				sourceDocuments[i] = new Document(inputFileArray[i], strPsw);
			}

			Document destDocument = new Document();

			PdfFileEditor fileEditor = new PdfFileEditor();
			// Pages follow the order of the input array.
			boolean isSuccess = fileEditor.concatenate(sourceDocuments, destDocument);

			// The output is written only when concatenate reports success, and the return value is
			// that same flag.
			if (isSuccess) {
				destDocument.save(outputPath);
			}
			// The destination and every source are closed on both outcomes of concatenate.
			destDocument.close();
			for (Document sourceDocument : sourceDocuments) {
				sourceDocument.close();
			}
			
		    System.out.println("Merge PDF Finished");
		    bResult = isSuccess;
		}
		catch(Throwable e)
		{
			System.out.println("Merge PDF Error:" + e.getMessage());
			e.printStackTrace();
			// A failure while opening any source, concatenating or saving gives false.
			bResult = false;
		}
		
		return bResult;
	}
	
	@Override
	public void StopOperate() {
		
	}
}
