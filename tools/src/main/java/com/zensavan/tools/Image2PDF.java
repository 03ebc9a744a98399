/*
 * Builds a PDF with Aspose.Pdf that gives each input image its own page. The page size comes from
 * width and height options in millimetres, and each image is scaled down to fit and centred.
 * Aspose.Imaging reads each image's pixel size and, in TiffToPDF, converts a single image straight
 * to PDF. Images that fail to load or report zero size are skipped, and the document is still
 * saved and reported as a success.
 */
package com.zensavan.tools;

import com.aspose.imaging.Image;
import com.aspose.imaging.imageoptions.PdfOptions;
import com.aspose.pdf.Document;
import com.aspose.pdf.License;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Page;
import com.aspose.pdf.PageInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class Image2PDF extends PDFBase{
	private License _license = null;

	@Override
	public void InitLicense() {
		try {
			System.out.println("Image2PDF init license");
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

	/**
	 * Converts one image file to PDF through Aspose.Imaging. It returns false on an empty path or
	 * on any exception, without setting a result code.
	 */
	public boolean TiffToPDF(String inputFile, String pageRange, String outputPath) {
		if(inputFile.isEmpty()) {
			return false;
		}
		if(outputPath.isEmpty()) {
			return false;
		}
		
		System.out.println("Start Operate Tiff2PDF");
		boolean bResult = false;
		
		try
		{
		    // 加载TIFF图像
		    Image tiffImage = Image.load(inputFile);	    
		    
		    PdfOptions pdfOptions = new PdfOptions();

		    try {
		    	tiffImage.save(outputPath, pdfOptions);
		    } finally {
		    	// close runs even when save throws, so the image is released before the outer
		    	// catch logs the error.
		    	tiffImage.close();
		    }
		    System.out.println("Tiff2PDF Finished");
		    bResult = true;
		}
		catch(Throwable e)
		{
			System.out.println("Tiff2PDF Error:" + e.getMessage());
			e.printStackTrace();
			bResult = false;
		}
		
		return bResult;
	}
	
	@Override
	public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath) {
		if((inputFileArray.length == 0) ||  (optionArray.length == 0)) {
			return false;
		}
		
		String optionString = optionArray[0];
		if(optionString.isEmpty())
		{
			return false;
		}
		
		// A missing width or height key gives null, and parseInt then throws outside any catch in
		// this method, so the error reaches Main's handler.
		Map<String, String> mapOption = ParseOptionsToMap(optionString);
		String strWidth = mapOption.get("width");
		int nWidth = Integer.parseInt(strWidth);
		String strHeight = mapOption.get("height");
		int nHeight = Integer.parseInt(strHeight);
		
		System.out.println("Start image2pdf");
		
		// One document collects all the pages. A failure on one image is caught inside the loop,
		// so the remaining images are still added.
		Document pdfDocument = new Document();
		for (String inputFile: inputFileArray)
		{
			try
			{
			    //INFO 毫米转换为磅
			    double dPageWidth = nWidth * 2.83465f;
			    double dPageHeight = nHeight * 2.83465f;
			    Image srcImg = Image.load(inputFile);
			    double dImageWidth = srcImg.getWidth();
			    double dImageHeight = srcImg.getHeight();
			    // Only the size is read here; the page draws the image from its file.
			    srcImg.close();
			    
			    // Zero-size images are skipped before a page is created, so they leave no blank
			    // page behind.
			    if( (dImageWidth == 0) ||  (dImageHeight == 0))
			    {
			    	//INFO 异常图片文件
			    	continue;
			    }
			    
			    // A width or height of 0 makes the page match the image's pixel size, with pixels
			    // used directly as points and no scaling.
			    if( (dPageWidth == 0) ||  (dPageHeight == 0))
			    {
			        dPageWidth = dImageWidth;
			        dPageHeight = dImageHeight;
			    }
			    else
			    {
					    // The smaller ratio is used so the whole image fits. For example, 210 by
					    // 297 mm becomes 595.28 by 841.89 pt, and a 1000 by 2000 pixel image gets
					    // min(0.595, 0.421) = 0.421, which makes it about 421 by 842 pt.
					    double scaleX = dPageWidth / dImageWidth;
					    double scaleY = dPageHeight / dImageHeight;
					    double scale = Math.min(scaleX, scaleY);
					    if(scale > 1.0)
					    {
					    	scale = 1.0;//INFO 小图片不需要拉伸
					    }
					    
					    dImageWidth *= scale;
					    dImageHeight *= scale;
			    }
			    
			    // Half the leftover space on each axis centres the image; in the example above, x
			    // is about 87.2 and y is 0.
			    double x = (dPageWidth - dImageWidth) / 2;
			    double y = (dPageHeight - dImageHeight) / 2;

			    // 添加一个新的页面
			    Page page = pdfDocument.getPages().add();
			    
			    // 设置页面大小和边距，使图片居中
			    PageInfo pageInfo = new PageInfo();
			    // x and y are applied as page margins so that the fixed-size image starts at the
			    // centred offset.
			    pageInfo.setMargin(new MarginInfo(x,0,0,y));
			    pageInfo.setWidth(dPageWidth);       // 页面宽度（磅）
			    pageInfo.setHeight(dPageHeight);     // 页面高度（磅）
			    page.setPageInfo(pageInfo);
			
				com.aspose.pdf.Image pdfImage = new com.aspose.pdf.Image();
				// The page draws the image from its file path, at the scaled size fixed on the
				// next lines.
				pdfImage.setFile(inputFile);
				pdfImage.setFixWidth(dImageWidth);
				pdfImage.setFixHeight(dImageHeight);
				
				page.getParagraphs().add(pdfImage);
			    System.out.println("one image add to PDF Finished.");
			}
			catch(Throwable e)
			{
				System.out.println("one image add to PDF Error:" + e.getMessage());
				e.printStackTrace();
			}
		}

		// The save runs even if every image was skipped, and the method returns true without
		// counting the pages that were added.
		pdfDocument.save(outputPath);
	    System.out.println("image2pdf Finished");
	    return true;
	}
	
	@Override
	public void StopOperate() {
		
	}

}
