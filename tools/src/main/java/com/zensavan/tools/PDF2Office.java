package com.zensavan.tools;

import com.aspose.pdf.DocSaveOptions;
import com.aspose.pdf.Document;
import com.aspose.pdf.ExcelSaveOptions;
import com.aspose.pdf.License;
import com.aspose.pdf.Page;
import com.aspose.pdf.PptxSaveOptions;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class PDF2Office extends PDFBase {
	/**
	 * Only InitLicense assigns this license object.
	 */
	private License _license;
	
	/**
	 * Any throwable, including the FileNotFoundException raised when the resource is absent from
	 * the classpath, is caught, recorded with code 15, and leaves _License_OK false.
	 */
	@Override
	public void InitLicense() {
		try {
			System.out.println("PDF2Office init license");

			_license = new License();
			System.out.println("new license");
			InputStream inputStreamLicense = getClass().getClassLoader()
					.getResourceAsStream("Aspose.Total.Product.Family.lic");
			if (inputStreamLicense == null) {
				throw new FileNotFoundException("lic not found in classpath");
			}
			System.out.println("new input Stream License");
			_license.setLicense(inputStreamLicense);
			System.out.println("set License");
			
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
	 * Returns false without setting a result when inputFile or outputPath is empty. Only isEmpty
	 * is tested, so a path made of spaces passes and fails later inside the try, where the result
	 * code comes from DumpThrowable.
	 */
	public boolean ToDoc(String inputFile,String psw, String pageRange, String outputPath) {
		if (inputFile.isEmpty() || outputPath.isEmpty())
			return false;
		System.out.println("Start Operate PDF2Doc");
		boolean bResult = false;
		
		try {
			Document pdfDocument = new Document(inputFile,psw);
			DocSaveOptions saveOptions = new DocSaveOptions();
            // Flow mode asks the library for editable flowing text rather than a fixed positioned
            // layout.
            saveOptions.setMode(DocSaveOptions.RecognitionMode.Flow);
            saveOptions.setFormat(DocSaveOptions.DocFormat.Doc);
            // 添加页面范围设置
            int totalPages = pdfDocument.getPages().size();
            Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
            // The whole document is saved when the selection is missing, empty, or has as many
            // entries as the document has pages. The size test counts entries only, so it relies
            // on ParsePageRange returning numbers within 1..totalPages. For a 10-page file, a
            // range selecting pages 2, 3 and 5 gives three entries and takes the copy branch.
            if (pageNumbers == null || pageNumbers.isEmpty() || pageNumbers.size() == totalPages) {
                // 转换所有页面
                pdfDocument.save(outputPath, saveOptions);
            } else {
                // 创建新的PDF文档，只包含指定页面
                Document newDoc = new Document();
                
                // Pages are appended in the set's iteration order, so the page order in the output
                // follows whatever order ParsePageRange's set yields.
                for (Integer pageNum : pageNumbers) {
                    Page page = pdfDocument.getPages().get_Item(pageNum);
                    newDoc.getPages().add(page);
                }
				newDoc.save(outputPath, saveOptions);
				newDoc.close();
            }
			pdfDocument.close();
			System.out.println("PDF2Doc Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			SetResult(DumpThrowable("PDF2Doc", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}
	
	public boolean ToDocX(String inputFile, String psw, String pageRange, String outputPath) {
		if (inputFile.isEmpty() || outputPath.isEmpty())
			return false;
		System.out.println("Start Operate PDF2DocX");
		boolean bResult = false;

		try {
			Document pdfDocument = new Document(inputFile,psw);
			DocSaveOptions saveOptions = new DocSaveOptions();
            saveOptions.setMode(DocSaveOptions.RecognitionMode.Flow);
            saveOptions.setFormat(DocSaveOptions.DocFormat.DocX);
            // 添加页面范围设置
            int totalPages = pdfDocument.getPages().size();
            Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
            if (pageNumbers == null || pageNumbers.isEmpty() || pageNumbers.size() == totalPages) {
                // 转换所有页面
                pdfDocument.save(outputPath, saveOptions);
            } else {
                // 创建新的PDF文档，只包含指定页面
                Document newDoc = new Document();
                
                for (Integer pageNum : pageNumbers) {
                    Page page = pdfDocument.getPages().get_Item(pageNum);
                    newDoc.getPages().add(page);
                }
				newDoc.save(outputPath, saveOptions);
				newDoc.close();
            }
			pdfDocument.close();
			System.out.println("PDF2DocX Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			SetResult(DumpThrowable("PDF2DocX", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}
	
	public boolean ToExcel(String inputFile, String psw, String pageRange, String outputPath, String strExcelFormat) {
		if (inputFile.isEmpty() || outputPath.isEmpty())
			return false;
		System.out.println("Start Operate PDF2Excel");
		boolean bResult = false;
		
		try {
			Document pdfDocument = new Document(inputFile,psw);
			ExcelSaveOptions excelOptions = new ExcelSaveOptions();
			// The format name maps to a numeric code: "xml" and "xlm" give 0, csv 2, xlsm 3 and
			// ods 4. Any other value, including the "xlsx" that StartOperate passes through, falls
			// to the default of 1.
			switch (strExcelFormat) {
			case "xlm":
			case "xml":
				excelOptions.setFormat(0);
				break;
			case "csv":
				excelOptions.setFormat(2);
				break;
			case "xlsm":
				excelOptions.setFormat(3);
				break;
			case "ods":
				excelOptions.setFormat(4);
				break;
			default:
				excelOptions.setFormat(1);
				break;
			}
            excelOptions.setMinimizeTheNumberOfWorksheets(false);
            excelOptions.setUniformWorksheets(true);
            // 添加页面范围设置
            int totalPages = pdfDocument.getPages().size();
            Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
            if (pageNumbers == null || pageNumbers.isEmpty() || pageNumbers.size() == totalPages) {
                // 转换所有页面
                pdfDocument.save(outputPath, excelOptions);
            } else {
                // 创建新的PDF文档，只包含指定页面
                Document newDoc = new Document();
                
                for (Integer pageNum : pageNumbers) {
                    Page page = pdfDocument.getPages().get_Item(pageNum);
                    newDoc.getPages().add(page);
                }
				newDoc.save(outputPath, excelOptions);
				newDoc.close();
            }
			pdfDocument.close();
			System.out.println("PDF2Excel Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			SetResult(DumpThrowable("PDF2Excel", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}
	
	public boolean ToPptx(String inputFile, String psw, String pageRange, String outputPath) {
		if (inputFile.isEmpty() || outputPath.isEmpty())
			return false;
		System.out.println("Start Operate PDF2PPT");
		boolean bResult = false;
		
		try {
			Document pdfDocument = new Document(inputFile,psw);
			PptxSaveOptions pptOptions = new PptxSaveOptions();
            // Slides keep editable content instead of being rendered as pictures.
            pptOptions.setSlidesAsImages(false);
            // 添加页面范围设置
            int totalPages = pdfDocument.getPages().size();
            Set<Integer> pageNumbers = ParsePageRange(pageRange, totalPages);
            if (pageNumbers == null || pageNumbers.isEmpty() || pageNumbers.size() == totalPages) {
                // 转换所有页面
                pdfDocument.save(outputPath, pptOptions);
            } else {
                // 创建新的PDF文档，只包含指定页面
                Document newDoc = new Document();

                for (Integer pageNum : pageNumbers) {
                    Page page = pdfDocument.getPages().get_Item(pageNum);
                    newDoc.getPages().add(page);
                }
				newDoc.save(outputPath, pptOptions);
				newDoc.close();
            }
			pdfDocument.close();
			System.out.println("PDF2PPT Finished");

			SetResult(0, "success");
			bResult = true;
		} catch (Throwable e) {
			SetResult(DumpThrowable("PDF2PPT", e), e.getMessage());
			bResult = false;
		}
		return bResult;
	}


	@Override
	public boolean StartOperate(String[] inputFileArray, String[] optionArray, String outputPath) {
		// Empty arrays or an empty option string fail with code 11 before any file is opened. A
		// blank option string of spaces still goes on to parsing, because only isEmpty is checked.
		if (inputFileArray.length == 0 || optionArray.length == 0)
        {
            SetResult(11, "empty input file or options");
            return false;
        }
		String optionString = optionArray[0];
		if (optionString.isEmpty())
        {
            SetResult(11, "empty options");
            return false;
        }

		// The input path is not checked here. An empty path makes the chosen converter return
		// false without setting a result.
		String inputFile = inputFileArray[0];
		
		Map<String, String> mapOption = ParseOptionsToMap(optionString);
		String strFormat = mapOption.get("format");
		String strPageRange = mapOption.get("pages");
		String strPsw = mapOption.get("psw");
		strPsw = NormalizePsw(strPsw);

        // This check comes before the switch, so a missing format gets code 11 instead of the
        // NullPointerException a switch on a null string would throw.
        if (strFormat == null || strFormat.isEmpty())
        {
            SetResult(11, "missing format option");
            return false;
        }

		boolean bResult = false;
		switch (strFormat) {
		case "doc":
			bResult = ToDoc(inputFile,strPsw,strPageRange,outputPath);
			break;
		case "rtf":
			// Real RTF comes from the Word path, which takes the same format, pages and psw options.
			PDF2Words words = new PDF2Words();
			bResult = words.StartOperate(inputFileArray, optionArray, outputPath);
			// The result is copied from the delegate, so callers that read this object's result
			// code and message see the Word converter's outcome.
			SetResult(words.GetResultCode(), words.GetResultMsg());
			break;
		case "docx":
			bResult = ToDocX(inputFile,strPsw,strPageRange,outputPath);
			break;
		case "xlsx":
		case "csv":
		case "xml":
		case "xlsm":
		case "ods":
			bResult = ToExcel(inputFile,strPsw,strPageRange,outputPath, strFormat);
			break;
		case "pptx":
			bResult = ToPptx(inputFile,strPsw,strPageRange,outputPath);
			break;
		// An unrecognised format records code 11 and leaves bResult false.
		default:
            SetResult(11, "unknown format: " + strFormat);
			break;
		}
		return bResult;
	}
	
	/**
	 * Nothing to stop, because every conversion runs to completion inside StartOperate.
	 */
	@Override
	public void StopOperate() {
		
	}

}
