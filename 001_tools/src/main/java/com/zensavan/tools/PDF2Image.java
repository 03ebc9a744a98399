package com.zensavan.tools;

import com.aspose.pdf.Document;
import com.aspose.pdf.License;
import com.aspose.pdf.RenderingOptions;
import com.aspose.pdf.devices.BmpDevice;
import com.aspose.pdf.devices.JpegDevice;
import com.aspose.pdf.devices.PngDevice;
import com.aspose.pdf.devices.Resolution;
import com.aspose.pdf.devices.TiffDevice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Renders PDF pages to PNG, JPEG, BMP or TIFF. PDFBase parses the option string into format,
 * pages, method, dpi and psw. Method 0 produces one image file at outputPath. Method 1 writes one
 * file per page into the folder outputPath.
 */
public class PDF2Image extends PDFBase {
	private License _license;

	/**
	 * Loads the license from a classpath resource. Any failure, including a missing resource, is
	 * caught rather than propagated, and is recorded as result 15 with _License_OK false.
	 */
	@Override
	public void InitLicense() {
		try {
			System.out.println("PDF2Image init license");

			_license = new License();
			InputStream inputStreamLicense = getClass().getClassLoader()
					.getResourceAsStream("Aspose.Total.Product.Family.lic");
			// getResourceAsStream returns null instead of throwing when the resource is absent, so
			// the null is turned into an exception here to reach the same failure path.
			if (inputStreamLicense == null) {
				throw new FileNotFoundException("lic not found in classpath");
			}

			_license.setLicense(inputStreamLicense);
			inputStreamLicense.close();

			System.out.println("Init License Success");
			_License_OK = true;
		} catch (Throwable t) {
			DumpThrowable("InitLicense", t);
			SetResult(15, t.getMessage());
			_License_OK = false;
		}
	}

	/**
	 * Returns false without setting a result when inputFile or outputPath is empty. Method 0
	 * stacks the selected pages into one PNG written at outputPath. Method 1 writes one PNG per
	 * page, and that folder must already exist because only ToTiff creates it. Other method values
	 * write nothing. Any throwable becomes false, with the code returned by DumpThrowable.
	 */
	public boolean ToPng(String inputFile, String psw, String pageRange, int nMethod, int nDpi, String outputPath) {
		if (inputFile.isEmpty() || outputPath.isEmpty())
			return false;
		System.out.println("Start Operate PDF2Png");
		System.out.println("Convert Method: " + nMethod);
		System.out.println("Convert Dpi: " + nDpi);
		boolean bResult = false;

		try {
			String strFileName = getFileNameWithoutExtension(inputFile);
			Document pdfDocument = new Document(inputFile, psw);
			Resolution resolution = new Resolution(nDpi);
			RenderingOptions renderingOptions = new RenderingOptions();
			renderingOptions.setBarcodeOptimization(true);
			renderingOptions.setConvertFontsToUnicodeTTF(true);
			PngDevice pngDevice = new PngDevice(resolution);
			pngDevice.setRenderingOptions(renderingOptions);

			int totalPages = pdfDocument.getPages().size();
			// These numbers go straight to get_Item, which counts Aspose pages from 1.
			Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
			List<BufferedImage> pageImages = new ArrayList<>();
			int totalHeight = 0;
			int maxWidth = 0;

			for (Integer pageNum : pageNumbers) {
				if (nMethod == 0) {
					// 方案1：合成一长图
					// 将页面渲染到内存中的 ByteArrayOutputStream
					ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
					// The page is rendered to memory rather than to disk so ImageIO can read the
					// pixels back for stitching.
					pngDevice.process(pdfDocument.getPages().get_Item(pageNum), imageStream);

					// 转换为 BufferedImage
					ByteArrayInputStream bis = new ByteArrayInputStream(imageStream.toByteArray());
					BufferedImage pageImage = ImageIO.read(bis);

					pageImages.add(pageImage);
					// Pages are stacked vertically, so the height is the sum and the width is the
					// widest page. Pages of 1240x1754 and 1700x1200 give a 1700x2954 canvas.
					totalHeight += pageImage.getHeight();
					maxWidth = Math.max(maxWidth, pageImage.getWidth());

					imageStream.close();
					bis.close();
				} else if (nMethod == 1) {
					// With outputPath "out" and input "report.pdf", page 3 becomes
					// "out/report_page_3".
					String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, pageNum);
					pngDevice.process(pdfDocument.getPages().get_Item(pageNum), baseName + ".png");
					System.out.println("Convert to PNG page: " + pageNum + " Finished.");
				}

			}
			// Only method 0 fills pageImages, so method 1 never reaches the merge.
			if (totalHeight > 0 && maxWidth > 0) {
				System.out.println("Start merge image. Width: " + maxWidth + ", Height: " + totalHeight);

				BufferedImage longImage = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = longImage.createGraphics();
				// The white fill shows as side margins wherever a page is narrower than the widest
				// one.
				g2d.setColor(Color.WHITE); // 设置背景色
				g2d.fillRect(0, 0, maxWidth, totalHeight);

				int currentY = 0;
				for (BufferedImage pageImage : pageImages) {
					// With maxWidth 1700 and a 1240-wide page, x = 230, leaving 230 white pixels
					// on each side. Integer division puts any odd leftover pixel on the right.
					int x = (maxWidth - pageImage.getWidth()) / 2; // 居中对齐
					g2d.drawImage(pageImage, x, currentY, null);
					currentY += pageImage.getHeight();
				}

				g2d.dispose();

				// 保存合并后的图片
				ImageIO.write(longImage, "png", new File(outputPath));

			}

			System.out.println("PDF2Png Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			SetResult(DumpThrowable("PDF2Png", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Same flow as ToPng but with a JpegDevice. The merged image is written as jpg, and per-page
	 * files end in .jpg.
	 */
	public boolean ToJpg(String inputFile, String psw, String pageRange, int nMethod, int nDpi, String outputPath) {
		if (inputFile.isEmpty() || outputPath.isEmpty())
			return false;
		System.out.println("Start Operate PDF2Jpg");
		System.out.println("Convert Method: " + nMethod);
		System.out.println("Convert Dpi: " + nDpi);
		boolean bResult = false;

		try {
			String strFileName = getFileNameWithoutExtension(inputFile);
			Document pdfDocument = new Document(inputFile, psw);
			Resolution resolution = new Resolution(nDpi);
			RenderingOptions renderingOptions = new RenderingOptions();
			renderingOptions.setBarcodeOptimization(true);
			renderingOptions.setConvertFontsToUnicodeTTF(true);
			JpegDevice jpgDevice = new JpegDevice(resolution);
			jpgDevice.setRenderingOptions(renderingOptions);

			int totalPages = pdfDocument.getPages().size();
			Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
			List<BufferedImage> pageImages = new ArrayList<>();
			int totalHeight = 0;
			int maxWidth = 0;

			for (Integer pageNum : pageNumbers) {
				if (nMethod == 0) {
					// 将页面渲染到内存中的 ByteArrayOutputStream
					ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
					jpgDevice.process(pdfDocument.getPages().get_Item(pageNum), imageStream);

					// 转换为 BufferedImage
					ByteArrayInputStream bis = new ByteArrayInputStream(imageStream.toByteArray());
					BufferedImage pageImage = ImageIO.read(bis);

					pageImages.add(pageImage);
					totalHeight += pageImage.getHeight();
					maxWidth = Math.max(maxWidth, pageImage.getWidth());

					imageStream.close();
					bis.close();
				} else if (nMethod == 1) {
					String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, pageNum);
					jpgDevice.process(pdfDocument.getPages().get_Item(pageNum), baseName + ".jpg");
					System.out.println("Convert to JPG page: " + pageNum + " Finished.");
				}

			}
			if (totalHeight > 0 && maxWidth > 0) {
				System.out.println("Start merge image. Width: " + maxWidth + ", Height: " + totalHeight);

				BufferedImage longImage = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = longImage.createGraphics();
				g2d.setColor(Color.WHITE); // 设置背景色
				g2d.fillRect(0, 0, maxWidth, totalHeight);

				int currentY = 0;
				for (BufferedImage pageImage : pageImages) {
					int x = (maxWidth - pageImage.getWidth()) / 2; // 居中对齐
					g2d.drawImage(pageImage, x, currentY, null);
					currentY += pageImage.getHeight();
				}

				g2d.dispose();
				ImageIO.write(longImage, "jpg", new File(outputPath));
			}

			System.out.println("PDF2Jpg Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			SetResult(DumpThrowable("PDF2Jpg", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Same flow as ToPng but with a BmpDevice. The merged image is written as bmp, and per-page
	 * files end in .bmp.
	 */
	public boolean ToBmp(String inputFile, String psw, String pageRange, int nMethod, int nDpi, String outputPath) {
		if (inputFile.isEmpty() || outputPath.isEmpty())
			return false;
		System.out.println("Start Operate PDF2Bmp");
		System.out.println("Convert Method: " + nMethod);
		System.out.println("Convert Dpi: " + nDpi);
		boolean bResult = false;

		try {
			String strFileName = getFileNameWithoutExtension(inputFile);
			Document pdfDocument = new Document(inputFile, psw);
			Resolution resolution = new Resolution(nDpi);
			RenderingOptions renderingOptions = new RenderingOptions();
			renderingOptions.setBarcodeOptimization(true);
			renderingOptions.setConvertFontsToUnicodeTTF(true);
			BmpDevice bmpDevice = new BmpDevice(resolution);
			bmpDevice.setRenderingOptions(renderingOptions);

			int totalPages = pdfDocument.getPages().size();
			Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
			List<BufferedImage> pageImages = new ArrayList<>();
			int totalHeight = 0;
			int maxWidth = 0;

			for (Integer pageNum : pageNumbers) {
				if (nMethod == 0) {
					// 方案1：合成一长图
					// 将页面渲染到内存中的 ByteArrayOutputStream
					ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
					bmpDevice.process(pdfDocument.getPages().get_Item(pageNum), imageStream);

					// 转换为 BufferedImage
					ByteArrayInputStream bis = new ByteArrayInputStream(imageStream.toByteArray());
					BufferedImage pageImage = ImageIO.read(bis);

					pageImages.add(pageImage);
					totalHeight += pageImage.getHeight();
					maxWidth = Math.max(maxWidth, pageImage.getWidth());

					imageStream.close();
					bis.close();
				} else if (nMethod == 1) {
					String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, pageNum);
					bmpDevice.process(pdfDocument.getPages().get_Item(pageNum), baseName + ".bmp");
					System.out.println("Convert to BMP page: " + pageNum + " Finished.");
				}

			}
			if (totalHeight > 0 && maxWidth > 0) {
				System.out.println("Start merge image. Width: " + maxWidth + ", Height: " + totalHeight);

				BufferedImage longImage = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = longImage.createGraphics();
				g2d.setColor(Color.WHITE); // 设置背景色
				g2d.fillRect(0, 0, maxWidth, totalHeight);

				int currentY = 0;
				for (BufferedImage pageImage : pageImages) {
					int x = (maxWidth - pageImage.getWidth()) / 2; // 居中对齐
					g2d.drawImage(pageImage, x, currentY, null);
					currentY += pageImage.getHeight();
				}

				g2d.dispose();
				ImageIO.write(longImage, "bmp", new File(outputPath));
			}

			System.out.println("PDF2Bmp Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			SetResult(DumpThrowable("PDF2Bmp", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}

	/**
	 * TIFF output never goes through ImageIO. Method 0 writes one multi-page TIFF at outputPath,
	 * and method 1 writes one .tiff per page into the folder outputPath.
	 */
	public boolean ToTiff(String inputFile, String psw, String pageRange, int nMethod, int nDpi, String outputPath) {
		if (inputFile.isEmpty() || outputPath.isEmpty())
			return false;
		// outputPath 做为输出文件夹
		if (nMethod == 1) {
			// The folder is created before the document is opened, so it exists even when opening
			// fails.
			File folder = new File(outputPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}

		System.out.println("Start Operate PDF2Tiff");
		System.out.println("Convert Method: " + nMethod);
		System.out.println("Convert Dpi: " + nDpi);
		boolean bResult = false;

		try {
			String strFileName = getFileNameWithoutExtension(inputFile);
			Document pdfDocument = new Document(inputFile, psw);
			Resolution resolution = new Resolution(nDpi);
			RenderingOptions renderingOptions = new RenderingOptions();
			renderingOptions.setBarcodeOptimization(true);
			renderingOptions.setConvertFontsToUnicodeTTF(true);
			TiffDevice tiffDevice = new TiffDevice(resolution);
			tiffDevice.setRenderingOptions(renderingOptions);

			int totalPages = pdfDocument.getPages().size();
			Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
			// A missing or empty selection, or one as large as the document, converts the whole
			// document directly without copying pages.
			if ((pageNumbers == null || pageNumbers.isEmpty() || pageNumbers.size() == totalPages) && nMethod == 0) {
				System.out.println("Convert all pages as one tiff image.");
				tiffDevice.process(pdfDocument, outputPath);
			} else {
				if (nMethod == 0) {
					System.out.println("Convert selected pages as one tiff image.");
					// The selected pages are copied into a fresh Document so the device can write
					// them all into one file. They follow the set's iteration order.
					Document selectedDocument = new Document();
					for (int pageNum : pageNumbers) {
						selectedDocument.getPages().add(pdfDocument.getPages().get_Item(pageNum));
					}
					// 输出到单文件
					tiffDevice.process(selectedDocument, outputPath);
				} else if (nMethod == 1) {
					for (Integer pageNum : pageNumbers) {
						String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, pageNum);
						FileOutputStream imageStream = new FileOutputStream(baseName + ".tiff");
						// Passing pageNum as both the first and last page limits each file to that
						// single page.
						tiffDevice.process(pdfDocument, pageNum, pageNum, imageStream);
						imageStream.close();
						System.out.println("Convert to Tiff page: " + pageNum + " Finished.");
					}
				}
			}

			System.out.println("PDF2Tiff Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			SetResult(DumpThrowable("PDF2Tiff", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Only the first input file and the first option string are used. The method and dpi options
	 * must be present and numeric, because Integer.parseInt throws and nothing here catches it. An
	 * unknown format returns false without setting a result.
	 */
	@Override
	public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath) {
		if (inputFileArray.length == 0 || optionArray.length == 0)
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
		String strMethod = mapOption.get("method");
		int nMethod = Integer.parseInt(strMethod);
		String strDpi = mapOption.get("dpi");
		int nDpi = Integer.parseInt(strDpi);
		String strPsw = mapOption.get("psw");
		strPsw = NormalizePsw(strPsw);

		boolean bResult = false;
		switch (strFormat) {
		case "png":
			bResult = ToPng(inputFile, strPsw, strPageRange, nMethod, nDpi, outputPath);
			break;
		case "jpg":
			bResult = ToJpg(inputFile, strPsw, strPageRange, nMethod, nDpi, outputPath);
			break;
		case "bmp":
			bResult = ToBmp(inputFile, strPsw, strPageRange, nMethod, nDpi, outputPath);
			break;
		case "tiff":
			bResult = ToTiff(inputFile, strPsw, strPageRange, nMethod, nDpi, outputPath);
			break;
		default:
			System.out.println("Unknown options:" + strFormat);
			break;
		}
		return bResult;
	}

	@Override
	public void StopOperate() {
	}

}
