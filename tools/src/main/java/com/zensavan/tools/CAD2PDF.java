/*
 * Converts one CAD drawing with Aspose.CAD into the format named in the options, rendering vector
 * content at a requested dpi. StartOperate validates the first input path, the output path and the
 * first option string, then reads the format and dpi keys. DXF output goes to DxfCleanWriter; any
 * other format gets a save-options object from CreateSaveOptions plus rasterization settings.
 * Results are recorded with SetResult: 11 for bad options, 15 for a licence failure, 0 on success,
 * and the code returned by DumpThrowable for exceptions.
 */
package com.zensavan.tools;

import com.aspose.cad.Image;
import com.aspose.cad.ImageOptionsBase;
import com.aspose.cad.License;
import com.aspose.cad.ResolutionSetting;
import com.aspose.cad.fileformats.cad.CadImage;
import com.aspose.cad.imageoptions.BmpOptions;
import com.aspose.cad.imageoptions.CadRasterizationOptions;
import com.aspose.cad.imageoptions.DxfOptions;
import com.aspose.cad.imageoptions.EmfOptions;
import com.aspose.cad.imageoptions.GifOptions;
import com.aspose.cad.imageoptions.Jpeg2000Options;
import com.aspose.cad.imageoptions.JpegOptions;
import com.aspose.cad.imageoptions.PdfOptions;
import com.aspose.cad.imageoptions.PngOptions;
import com.aspose.cad.imageoptions.PsdOptions;
import com.aspose.cad.imageoptions.SvgOptions;
import com.aspose.cad.imageoptions.TiffOptions;
import com.aspose.cad.imageoptions.WebPOptions;
import com.aspose.cad.imageoptions.WmfOptions;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class CAD2PDF extends PDFBase {
	private License _license = null;

	@Override
	public void InitLicense() {
		try {
			System.out.println("CAD2PDF init license");
			// A missing licence resource is turned into an exception so that the catch records
			// code 15, the same code Main uses for an invalid licence.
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
			DumpThrowable("InitLicense", e);
			SetResult(15, e.getMessage());
			_License_OK = false;
		}
	}

	@Override
	public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath) {
		// These early returns set no result, so Main falls back to its own code and message for
		// them.
		if(inputFileArray.length == 0) {
			return false;
		}
		if(optionArray.length == 0) {
			return false;
		}
		String inputFile = inputFileArray[0];
		if(inputFile.isEmpty()) {
			return false;
		}
		if(outputPath.isEmpty()) {
			return false;
		}
		String optionString = optionArray[0];
		if(optionString.isEmpty()) {
			return false;
		}

		// Only the first option string is used, and it must yield both a format key and a dpi key.
		Map<String, String> mapOption = ParseOptionsToMap(optionString);
		String strFormat = mapOption.get("format");
		String strDpi = mapOption.get("dpi");
		if ((strFormat == null) || strFormat.isEmpty() || (strDpi == null) || strDpi.isEmpty()) {
			SetResult(11, "format or dpi missing");
			return false;
		}
		int nDpi;
		try {
			nDpi = Integer.parseInt(strDpi);
		} catch (NumberFormatException e) {
			SetResult(11, "invalid dpi: " + strDpi);
			return false;
		}
		// Zero and negative values are rejected because dpi sets both the page scale and the
		// output resolution.
		if (nDpi <= 0) {
			SetResult(11, "dpi must be > 0");
			return false;
		}

		System.out.println("Start Operate CAD2PDF format=" + strFormat + " dpi=" + nDpi);

		Image cadImage = null;
		try {
			// The file is opened before the format is checked, so an unreadable file fails in the
			// catch even when the format name is unknown.
			cadImage = Image.load(inputFile);

			// Lowercasing makes format names case-insensitive. When the code runs from Main, the
			// default locale is US.
			String format = strFormat.toLowerCase();

			//INFO DXF 单独处理，由 DxfCleanWriter 写出
			if ("dxf".equals(format)) {
				// DXF writing needs the CAD drawing model, so any other image type returned by
				// Image.load is refused with code 11.
				if (!(cadImage instanceof CadImage)) {
					SetResult(11, "not a CAD drawing");
					return false;
				}
				DxfCleanWriter.write((CadImage) cadImage, outputPath);
				System.out.println("CAD2PDF Finished");
				SetResult(0, "success");
				return true;
			}

			ImageOptionsBase saveOptions = CreateSaveOptions(format);
			if (saveOptions == null) {
				SetResult(11, "unknown format: " + strFormat);
				return false;
			}

			// 配置矢量图放大渲染，页面尺寸按 dpi/96 缩放
			float scale = nDpi / 96.0f;
			// Page size grows with dpi against a 96 dpi baseline. For example, dpi 300 gives scale
			// 3.125 and a 5000 by 5000 page, while dpi 96 keeps the page at 1600 by 1600.
			float pageWidth = 1600 * scale;
			float pageHeight = 1600 * scale;

			CadRasterizationOptions rasterizationOptions = new CadRasterizationOptions();
			rasterizationOptions.setPageWidth(pageWidth);
			rasterizationOptions.setPageHeight(pageHeight);
			rasterizationOptions.setAutomaticLayoutsScaling(true);

			saveOptions.setVectorRasterizationOptions(rasterizationOptions);
			// The same dpi value is used for both the horizontal and the vertical resolution.
			saveOptions.setResolutionSettings(new ResolutionSetting(nDpi, nDpi));

			cadImage.save(outputPath, saveOptions);

			System.out.println("CAD2PDF Finished");
			SetResult(0, "success");
			return true;
		} catch (Throwable e) {
			// DumpThrowable logs the error, and its return value becomes the result code that Main
			// later reports.
			SetResult(DumpThrowable("CAD2PDF", e), e.getMessage());
			return false;
		} finally {
			// The image is closed on every path, including the DXF return and the refusal of
			// non-CAD input. A failure during close is swallowed so it cannot replace the recorded
			// result.
			if (cadImage != null) {
				try {
					cadImage.close();
				} catch (Throwable ignored) {
				}
			}
		}
	}

	/**
	 * Maps a lowercased format name to a new Aspose.CAD save-options object; the aliases jpg/jpeg,
	 * tiff/tif and jpeg2000/jp2 share one type. An unknown name logs a message and returns null,
	 * which StartOperate reports as code 11.
	 */
	private ImageOptionsBase CreateSaveOptions(String format) {
		switch (format) {
		case "pdf":
			return new PdfOptions();
		case "png":
			return new PngOptions();
		case "jpg":
		case "jpeg":
			return new JpegOptions();
		case "bmp":
			return new BmpOptions();
		case "tiff":
		case "tif":
			return new TiffOptions(0);
		case "gif":
			return new GifOptions();
		case "svg":
			return new SvgOptions();
		case "webp":
			return new WebPOptions();
		case "emf":
			return new EmfOptions();
		case "wmf":
			return new WmfOptions();
		case "jpeg2000":
		case "jp2":
			return new Jpeg2000Options();
		case "psd":
			return new PsdOptions();
		case "dxf":
			return new DxfOptions();
		default:
			System.out.println("Unknown format: " + format);
			return null;
		}
	}

	@Override
	public void StopOperate() {
		
	}

}
