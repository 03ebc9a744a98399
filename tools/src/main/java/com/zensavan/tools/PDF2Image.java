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
	 * 将PDF文件转换为PNG图片
	 * @param inputFile 要转换的PDF文件路径 不为空
	 * @param psw 要操作的PDF文件的密码
	 * @param pageRange 要转换的页面范围（页码从1开始）
	 * @param nMethod 转换的方式 0：合并为单个图片 1：分多次生成多个图片
	 * @param nDpi 图片质量 dpi
	 * @param outputPath 输出路径 当nMethod为0时 则使用全路径来保存文件 当nMethod为1时，则使用文件夹来保存文件 例如c:/outpath 则图片保存为 c:/outpath/filename_page_1.png ......
	 * @return 操作结果 true：成功 false：失败
	 * Returns false without setting a result when inputFile or outputPath is empty. Method 0
	 * stacks the selected pages into one PNG written at outputPath. Method 1 writes one PNG per
	 * page, and that folder must already exist because only ToTiff creates it. Other method values
	 * write nothing. Any throwable becomes false, with the code returned by DumpThrowable.
	 */
	public boolean ToPng(String inputFile, String psw, String pageRange, int nMethod, int nDpi, String outputPath) {
		// isBlank already covers the empty case. Both paths must be non-null, because this check
		// runs before the try block and its exceptions are not caught.
		if (inputFile.isEmpty() || inputFile.isBlank() || outputPath.isEmpty() || outputPath.isBlank())
			return false;
		System.out.println("Start Operate PDF2Png");
		System.out.println("Convert Method: " + nMethod);
		System.out.println("Convert Dpi: " + nDpi);
		boolean bResult = false;

		try {
			String strFileName = getFileNameWithoutExtension(inputFile);
			// The document is opened inside the try, so a wrong password or an unreadable file
			// makes the method return false instead of throwing.
			Document pdfDocument = new Document(inputFile, psw);
			// Pixel size scales with dpi. A page 8.5 inches wide renders about 1700 pixels wide at
			// 200 dpi.
			Resolution resolution = new Resolution(nDpi); // nDpi使用传入的dpi参数
			RenderingOptions renderingOptions = new RenderingOptions();
			renderingOptions.setBarcodeOptimization(true);
			renderingOptions.setConvertFontsToUnicodeTTF(true);
			PngDevice pngDevice = new PngDevice(resolution);
			pngDevice.setRenderingOptions(renderingOptions);

			// 获取总页数
			int totalPages = pdfDocument.getPages().size();
			// These numbers go straight to get_Item, which counts Aspose pages from 1.
			Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
			// 用于存储所有页面图片
			List<BufferedImage> pageImages = new ArrayList<>();
			int totalHeight = 0;
			int maxWidth = 0;

			for (Integer pageNum : pageNumbers) {//从1开始计数
				// An nMethod other than 0 or 1 renders nothing, and the method still returns true.
				if (nMethod == 0) {
					// 将页面渲染到内存中的 ByteArrayOutputStream
					// 生成到内存中
					ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
					// Merge mode renders each page into memory and decodes it back into an image,
					// because the pages must be measured and stacked before anything is written.
					pngDevice.process(pdfDocument.getPages().get_Item(pageNum), imageStream);

					// 转换为 BufferedImage
					// 读取生成的图片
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
					// Split mode treats outputPath as a folder. Each page becomes
					// <outputPath>/<name>_page_<n>.png, e.g. out/report_page_3.png.
					String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, pageNum);
					pngDevice.process(pdfDocument.getPages().get_Item(pageNum), baseName + ".png");
					System.out.println("Convert to PNG page: " + pageNum + " Finished.");
				}

			}
			// Only method 0 fills pageImages, so method 1 never reaches the merge.
			// 当nMethod=0时创建合并图片
			if (totalHeight > 0 && maxWidth > 0) {
				System.out.println("Start merge image. Width: " + maxWidth + ", Height: " + totalHeight);

				// 创建合并后的图片
				BufferedImage longImage = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = longImage.createGraphics();
				// The white fill shows as side margins wherever a page is narrower than the widest
				// one.
				// 设置白色背景
				g2d.setColor(Color.WHITE); // 设置背景色
				g2d.fillRect(0, 0, maxWidth, totalHeight);

				// 逐页绘制
				int currentY = 0;
				for (BufferedImage pageImage : pageImages) {
					// With maxWidth 1700 and a 1240-wide page, x = 230, leaving 230 white pixels
					// on each side. Integer division puts any odd leftover pixel on the right.
					// 居中对齐（如果图片宽度小于最大宽度）
					int x = (maxWidth - pageImage.getWidth()) / 2; // 居中对齐
					g2d.drawImage(pageImage, x, currentY, null);
					// Pages are stacked top to bottom in the order they were rendered, so currentY
					// ends equal to totalHeight.
					currentY += pageImage.getHeight();
				}

				g2d.dispose();

				// 保存合并后的图片
				ImageIO.write(longImage, "png", new File(outputPath));

			}

			pdfDocument.close();
			System.out.println("PDF2Png Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			// 处理异常
			SetResult(DumpThrowable("PDF2Png", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}

	/**
	 * 将PDF文件转换为Jpg图片
	 * @param inputFile 要转换的PDF文件路径 不为空
	 * @param psw 要操作的PDF文件的密码
	 * @param pageRange 要转换的页面范围（页码从1开始）
	 * @param nMethod 转换的方式 0：合并为单个图片 1：分多次生成多个图片
	 * @param nDpi 图片质量 dpi
	 * @param outputPath 输出路径 当nMethod为0时 则使用全路径来保存文件 当nMethod为1时，则使用文件夹来保存文件 例如c:/outpath 则图片保存为 c:/outpath/filename_page_1.jpg ......
	 * @return 操作结果 true：成功 false：失败
	 * Same flow as ToPng but with a JpegDevice. The merged image is written as jpg, and per-page
	 * files end in .jpg.
	 */
	public boolean ToJpg(String inputFile, String psw, String pageRange, int nMethod, int nDpi, String outputPath) {
		if (inputFile.isEmpty() || inputFile.isBlank() || outputPath.isEmpty() || outputPath.isBlank())
			return false;
		System.out.println("Start Operate PDF2Jpg");
		System.out.println("Convert Method: " + nMethod);
		System.out.println("Convert Dpi: " + nDpi);
		boolean bResult = false;

		try {
			String strFileName = getFileNameWithoutExtension(inputFile);
			Document pdfDocument = new Document(inputFile, psw);
			Resolution resolution = new Resolution(nDpi); // nDpi使用传入的dpi参数
			RenderingOptions renderingOptions = new RenderingOptions();
			renderingOptions.setBarcodeOptimization(true);
			renderingOptions.setConvertFontsToUnicodeTTF(true);
			JpegDevice jpgDevice = new JpegDevice(resolution);
			jpgDevice.setRenderingOptions(renderingOptions);

			// 获取总页数
			int totalPages = pdfDocument.getPages().size();
			Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
			// 用于存储所有页面图片
			List<BufferedImage> pageImages = new ArrayList<>();
			int totalHeight = 0;
			int maxWidth = 0;

			for (Integer pageNum : pageNumbers) {//从1开始计数
				if (nMethod == 0) {
					// 将页面渲染到内存中的 ByteArrayOutputStream
					// 生成到内存中
					ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
					jpgDevice.process(pdfDocument.getPages().get_Item(pageNum), imageStream);

					// 转换为 BufferedImage
					// 读取生成的图片
					ByteArrayInputStream bis = new ByteArrayInputStream(imageStream.toByteArray());
					BufferedImage pageImage = ImageIO.read(bis);

					pageImages.add(pageImage);
					totalHeight += pageImage.getHeight();
					maxWidth = Math.max(maxWidth, pageImage.getWidth());

					imageStream.close();
					bis.close();
				} else if (nMethod == 1) {
					// Split mode writes <outputPath>/<name>_page_<n>.jpg for each page.
					String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, pageNum);
					jpgDevice.process(pdfDocument.getPages().get_Item(pageNum), baseName + ".jpg");
					System.out.println("Convert to JPG page: " + pageNum + " Finished.");
				}

			}
			// 当nMethod=0时创建合并图片
			if (totalHeight > 0 && maxWidth > 0) {
				System.out.println("Start merge image. Width: " + maxWidth + ", Height: " + totalHeight);

				// 创建合并后的图片
				BufferedImage longImage = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = longImage.createGraphics();
				// 设置白色背景
				g2d.setColor(Color.WHITE); // 设置背景色
				g2d.fillRect(0, 0, maxWidth, totalHeight);

				// 逐页绘制
				int currentY = 0;
				for (BufferedImage pageImage : pageImages) {
					// 居中对齐（如果图片宽度小于最大宽度）
					int x = (maxWidth - pageImage.getWidth()) / 2; // 居中对齐
					g2d.drawImage(pageImage, x, currentY, null);
					currentY += pageImage.getHeight();
				}

				g2d.dispose();
				// 保存合并后的图片
				ImageIO.write(longImage, "jpg", new File(outputPath));
			}

			pdfDocument.close();
			System.out.println("PDF2Jpg Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			// 处理异常
			SetResult(DumpThrowable("PDF2Jpg", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}

	/**
	 * 将PDF文件转换为Bmp图片
	 * @param inputFile 要转换的PDF文件路径 不为空
	 * @param psw 要操作的PDF文件的密码
	 * @param pageRange 要转换的页面范围（页码从1开始）
	 * @param nMethod 转换的方式 0：合并为单个图片 1：分多次生成多个图片
	 * @param nDpi 图片质量 dpi
	 * @param outputPath 输出路径 当nMethod为0时 则使用全路径来保存文件 当nMethod为1时，则使用文件夹来保存文件 例如c:/outpath 则图片保存为 c:/outpath/filename_page_1.bmp ......
	 * @return 操作结果 true：成功 false：失败
	 * Same flow as ToPng but with a BmpDevice. The merged image is written as bmp, and per-page
	 * files end in .bmp.
	 */
	public boolean ToBmp(String inputFile, String psw, String pageRange, int nMethod, int nDpi, String outputPath) {
		if (inputFile.isEmpty() || inputFile.isBlank() || outputPath.isEmpty() || outputPath.isBlank())
			return false;
		System.out.println("Start Operate PDF2Bmp");
		System.out.println("Convert Method: " + nMethod);
		System.out.println("Convert Dpi: " + nDpi);
		boolean bResult = false;

		try {
			String strFileName = getFileNameWithoutExtension(inputFile);
			Document pdfDocument = new Document(inputFile, psw);
			Resolution resolution = new Resolution(nDpi); // nDpi使用传入的dpi参数
			RenderingOptions renderingOptions = new RenderingOptions();
			renderingOptions.setBarcodeOptimization(true);
			renderingOptions.setConvertFontsToUnicodeTTF(true);
			BmpDevice bmpDevice = new BmpDevice(resolution);
			bmpDevice.setRenderingOptions(renderingOptions);

			// 获取总页数
			int totalPages = pdfDocument.getPages().size();
			Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
			// 用于存储所有页面图片
			List<BufferedImage> pageImages = new ArrayList<>();
			int totalHeight = 0;
			int maxWidth = 0;

			for (Integer pageNum : pageNumbers) {//从1开始计数
				if (nMethod == 0) {
					// 将页面渲染到内存中的 ByteArrayOutputStream
					// 生成到内存中
					ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
					bmpDevice.process(pdfDocument.getPages().get_Item(pageNum), imageStream);

					// 转换为 BufferedImage
					// 读取生成的图片
					ByteArrayInputStream bis = new ByteArrayInputStream(imageStream.toByteArray());
					BufferedImage pageImage = ImageIO.read(bis);

					pageImages.add(pageImage);
					totalHeight += pageImage.getHeight();
					maxWidth = Math.max(maxWidth, pageImage.getWidth());

					imageStream.close();
					bis.close();
				} else if (nMethod == 1) {
					// Split mode writes <outputPath>/<name>_page_<n>.bmp for each page.
					String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, pageNum);
					bmpDevice.process(pdfDocument.getPages().get_Item(pageNum), baseName + ".bmp");
					System.out.println("Convert to BMP page: " + pageNum + " Finished.");
				}

			}
			// 当nMethod=0时创建合并图片
			if (totalHeight > 0 && maxWidth > 0) {
				System.out.println("Start merge image. Width: " + maxWidth + ", Height: " + totalHeight);

				// 创建合并后的图片
				BufferedImage longImage = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = longImage.createGraphics();
				// 设置白色背景
				g2d.setColor(Color.WHITE); // 设置背景色
				g2d.fillRect(0, 0, maxWidth, totalHeight);

				// 逐页绘制
				int currentY = 0;
				for (BufferedImage pageImage : pageImages) {
					// 居中对齐（如果图片宽度小于最大宽度）
					int x = (maxWidth - pageImage.getWidth()) / 2; // 居中对齐
					g2d.drawImage(pageImage, x, currentY, null);
					currentY += pageImage.getHeight();
				}

				g2d.dispose();
				// 保存合并后的图片
				ImageIO.write(longImage, "bmp", new File(outputPath));
			}

			pdfDocument.close();
			System.out.println("PDF2Bmp Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			// 处理异常
			SetResult(DumpThrowable("PDF2Bmp", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}

	/**
	 * 将PDF文件转换为Tiff图片
	 * @param inputFile 要转换的PDF文件路径 不为空
	 * @param psw 要操作的PDF文件的密码
	 * @param pageRange 要转换的页面范围（页码从1开始）
	 * @param nMethod 转换的方式 0：合并为单个图片 1：分多次生成多个图片
	 * @param nDpi 图片质量 dpi
	 * @param outputPath 输出路径 当nMethod为0时 则使用全路径来保存文件 当nMethod为1时，则使用文件夹来保存文件 例如c:/outpath 则图片保存为 c:/outpath/filename_page_1.tiff ......
	 * @return 操作结果 true：成功 false：失败
	 * TIFF output never goes through ImageIO. Method 0 writes one multi-page TIFF at outputPath,
	 * and method 1 writes one .tiff per page into the folder outputPath.
	 */
	public boolean ToTiff(String inputFile, String psw, String pageRange, int nMethod, int nDpi, String outputPath) {
		if (inputFile.isEmpty() || inputFile.isBlank() || outputPath.isEmpty() || outputPath.isBlank())
			return false;
		// outputPath 做为输出文件夹
		if (nMethod == 1) {
			// The folder is created before the document is opened, so it exists even when opening
			// fails.
			// Only ToTiff creates the output folder for split mode. The other formats write into
			// outputPath as given.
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
			Resolution resolution = new Resolution(nDpi); // nDpi使用传入的dpi参数
			RenderingOptions renderingOptions = new RenderingOptions();
			renderingOptions.setBarcodeOptimization(true);
			renderingOptions.setConvertFontsToUnicodeTTF(true);
			TiffDevice tiffDevice = new TiffDevice(resolution);
			tiffDevice.setRenderingOptions(renderingOptions);

			// 获取总页数
			int totalPages = pdfDocument.getPages().size();
			Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
			// A missing or empty selection, or one as large as the document, converts the whole
			// document directly without copying pages. The size check counts entries only, so it
			// relies on the set holding page numbers within 1..totalPages.
			if ((pageNumbers == null || pageNumbers.isEmpty() || pageNumbers.size() == totalPages) && nMethod == 0) {//把所有页转成一个tiff
				System.out.println("Convert all pages as one tiff image.");
				// Passing the whole document writes every page into the single file at outputPath.
				tiffDevice.process(pdfDocument, outputPath);
			} else {
				if (nMethod == 0) {//把指定页转成一个tiff
					System.out.println("Convert selected pages as one tiff image.");
					// The selected pages are copied into a fresh Document so the device can write
					// them all into one file. They follow the set's iteration order.
					Document selectedDocument = new Document();
					for (int pageNum : pageNumbers) {//页码从1开始
						selectedDocument.getPages().add(pdfDocument.getPages().get_Item(pageNum));
					}
					// 输出到单文件
					tiffDevice.process(selectedDocument, outputPath);
					selectedDocument.close();
				} else if (nMethod == 1) {//多次转换为多个tiff图片
					for (Integer pageNum : pageNumbers) {//从1开始计数
						String baseName = String.format("%s/%s_page_%d", outputPath, strFileName, pageNum);
						// Each page gets its own .tiff file, and its stream is closed right after that
						// page is written, or fails.
						try (FileOutputStream imageStream = new FileOutputStream(baseName + ".tiff")) {
							// Passing pageNum as both the first and last page limits each file to that
							// single page.
							tiffDevice.process(pdfDocument, pageNum, pageNum, imageStream);
						}
						System.out.println("Convert to Tiff page: " + pageNum + " Finished.");
					}
				}
			}

			pdfDocument.close();
			System.out.println("PDF2Tiff Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			// 处理异常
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
		String inputFile = inputFileArray[0];//只处理第一个文件
		if (inputFile.isEmpty() || inputFile.isBlank())
			return false;
		//解析选项
		String optionString = optionArray[0];//只处理第一个选项
		if (optionString.isEmpty() || optionString.isBlank())
			return false;

		Map<String, String> mapOption = ParseOptionsToMap(optionString);
		String strFormat = mapOption.get("format");//输出的图片格式 png jpg bmp tiff
		String strPageRange = mapOption.get("pages");//要转换的页面范围
		String strMethod = mapOption.get("method");//转换方式
		int nMethod = Integer.parseInt(strMethod);
		String strDpi = mapOption.get("dpi");//图片质量
		int nDpi = Integer.parseInt(strDpi);
		String strPsw = mapOption.get("psw");//密码
		strPsw = NormalizePsw(strPsw);

		boolean bResult = false;
		// The format option must be present, because a switch on a null string throws. An
		// unrecognised format leaves bResult false.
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
			System.out.println("Unknown options:" + strFormat);//默认不处理
			break;
		}
		return bResult;
	}

	@Override
	public void StopOperate() {
	}

}
