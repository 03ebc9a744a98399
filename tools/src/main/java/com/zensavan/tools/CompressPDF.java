/*
 * Compresses one PDF: it opens the file (with an optional password), applies an optimization
 * preset picked by the "level" option, and saves the result to the output path. It returns true
 * only when opening, optimizing and saving all finish without throwing. InitLicense loads a
 * license resource from the classpath and records the outcome in the inherited _License_OK flag,
 * which StartOperate does not check itself. Options arrive as one string that the inherited
 * ParseOptionsToMap turns into key/value pairs.
 */
package com.zensavan.tools;

import com.aspose.pdf.Document;
import com.aspose.pdf.License;
import com.aspose.pdf.optimization.OptimizationOptions;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class CompressPDF extends PDFBase{
	private License _license = null;

	@Override
	public void InitLicense() {
		try {
			System.out.println("CompressPDF init license");
			_license = new License();
			// The class loader looks up the license by name at the classpath root. A null stream
			// means it is absent, and the exception below sends that case to the same catch as
			// every other failure.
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
			// Failures are logged and not rethrown, so callers learn of them only through
			// _License_OK.
			System.err.println("Init License Failed: " + e.getMessage());
			_License_OK = false;
		}
	}
	
	@Override
	public boolean StartOperate(String []inputFileArray, String []optionArray, String outputPath)
	{
		// The array references themselves must be non-null; a null array throws a
		// NullPointerException here instead of returning false.
		if((inputFileArray.length == 0) || (optionArray.length == 0) )
		{
			return false;
		}
		
		if(outputPath.isEmpty())
		{
			return false;
		}
		
		// Only the first file and the first option string are used; any further entries are
		// ignored.
		String inputFile = inputFileArray[0];
		if(inputFile.isEmpty())
		{
			return false;
		}
		
		String optionString = optionArray[0];
		if(optionString.isEmpty())
		{
			return false;
		}
		
		Map<String, String> mapOption = ParseOptionsToMap(optionString);
		// The level may be null when the key is absent; the switch maps null to the default
		// branch.
		String strLevel = mapOption.get("level");
		// psw is null when the key is absent and is passed as-is to open the document.
		String strPsw = mapOption.get("psw");
		String strImageQuality = mapOption.get("image_quality");
		String strImageResolution = mapOption.get("image_resolution");
		
		System.out.println("Compress Level:" + strLevel);
		System.out.println("Start Compress PDF");
		boolean bResult = false;
		
		try
		{
		    Document pdfDocument = new Document(inputFile, strPsw);
		    
		    OptimizationOptions opts = new OptimizationOptions();
		    
		    // The named levels ignore image_quality and image_resolution. Only an unrecognised or
		    // missing level reads them.
		    switch(strLevel == null ? "" : strLevel)
		    {
		    	// The strongest preset and the only one that unembeds fonts and resizes images.
		    	case "high":
			        opts.getImageCompressionOptions().setCompressImages(true);
			        opts.getImageCompressionOptions().setImageQuality(50); // 更低的图像质量
			        opts.getImageCompressionOptions().setMaxResolution(150); // 更低的分辨率
			        opts.setRemoveUnusedObjects(true);
			        opts.setRemoveUnusedStreams(true);
			        opts.setLinkDuplcateStreams(true);
			        opts.setUnembedFonts(true);
			        opts.setCompressImages(true);
			        opts.setResizeImages(true);
		            break;
		    	// It matches high except that fonts stay embedded and images are not resized.
		    	case "medium":
			        opts.getImageCompressionOptions().setCompressImages(true);
			        opts.getImageCompressionOptions().setImageQuality(75); // 中等图像质量
			        opts.getImageCompressionOptions().setMaxResolution(200); // 中等分辨率
			        opts.setRemoveUnusedObjects(true);
			        opts.setRemoveUnusedStreams(true);
			        opts.setLinkDuplcateStreams(true);
			        opts.setCompressImages(true);
		            break;
		    	// Lightest preset: it neither links duplicate streams nor sets the document-level
		    	// image compression flag.
		    	case "low":
			        opts.getImageCompressionOptions().setCompressImages(true);
			        opts.getImageCompressionOptions().setImageQuality(90); // 较高的图像质量
			        opts.getImageCompressionOptions().setMaxResolution(300); // 较高的分辨率
			        opts.setRemoveUnusedObjects(true);
			        opts.setRemoveUnusedStreams(true);
		            break;
		    	// A missing level, an empty level and any unrecognised value all land here.
		    	// Without image_quality or image_resolution, the library's own values for those
		    	// settings stay in place.
		    	default:
			        opts.getImageCompressionOptions().setCompressImages(true);
			        if(strImageQuality != null && !strImageQuality.isEmpty())
			        {
			        	// A non-numeric value throws here; the catch below turns that into a false
			        	// return.
			        	opts.getImageCompressionOptions().setImageQuality(Integer.parseInt(strImageQuality)); 
			        }
			        if(strImageResolution != null && !strImageResolution.isEmpty())
			        {
			        	// A non-numeric resolution throws here, just as the quality parse does.
			        	opts.getImageCompressionOptions().setMaxResolution(Integer.parseInt(strImageResolution));
			        }
			        opts.setRemoveUnusedObjects(true);
			        opts.setRemoveUnusedStreams(true);
			        opts.setLinkDuplcateStreams(true);
			        opts.setCompressImages(true);
		            break;
		    	
		    }
		    
		    // Optimization changes the in-memory document, so it must come before save.
		    pdfDocument.optimizeResources(opts);
		    
		    pdfDocument.save(outputPath);
		    pdfDocument.close();
		    
		    System.out.println("Compress PDF Finished.");
		    // This is reached only after save returned normally.
		    bResult = true;
		}
		catch(Throwable e)
		{
			// Any Throwable is caught here, including parse errors, a missing file or a wrong
			// password.
			System.out.println("Compress PDF Error:" + e.getMessage());
			e.printStackTrace();
			bResult = false;
		}
		
		return bResult;
	}

	/**
	 * Nothing is held between calls, so there is nothing to stop.
	 */
	@Override
	public void StopOperate() {
		
	}
}
