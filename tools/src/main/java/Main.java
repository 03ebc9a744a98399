/*
 * Command-line entry point that turns its arguments into one document operation and reports the
 * outcome through PDFBase.PrintResult and the exit status. It parses the options, checks the sign
 * value, initialises fonts and picks one PDFBase subclass from the -convert or -operate value. It
 * then loads that tool's licence, Base64-decodes the file paths and calls StartOperate. Each error
 * path prints a result code and exits with 1, and success prints code 0 and exits with 0.
 */
import com.zensavan.tools.CAD2PDF;
import com.zensavan.tools.Cells2PDF;
import com.zensavan.tools.CompressPDF;
import com.zensavan.tools.Image2PDF;
import com.zensavan.tools.MergePDF;
import com.zensavan.tools.OCRmyPDF;
import com.zensavan.tools.PDF2Image;
import com.zensavan.tools.PDF2Office;
import com.zensavan.tools.PDF2Slides;
import com.zensavan.tools.PDF2Words;
import com.zensavan.tools.PDFBase;
import com.zensavan.tools.Slides2PDF;
import com.zensavan.tools.SplitPDF;
import com.zensavan.tools.Words2PDF;

import java.util.Base64;
import java.util.Locale;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

public class Main {

	public static void main(String[] args) {
		//INFO force use english
		System.setProperty("user.language", "en");//force use english
		// Setting these properties and the default locale before any other work makes later
		// locale-dependent calls in the tools, such as lowercasing, follow US English rules.
		System.setProperty("user.country", "US");
		Locale.setDefault(Locale.US);
		//INFO build date
		System.out.println("jar build date: 2026-08-26 19:15");

		// create the Options
		Options options = new Options();

		// Only -i and -o are required. -convert and -operate select the tool, and -options carries
		// settings that each tool parses itself.
		options.addOption("i", "input", true, "输入文件（必需）");
		options.addOption("o", "output", true, "输出文件");
		options.addOption("sign", "sign", true, "验签");
		options.addOption("convert", "convert", true, "PDF转换");
		options.addOption("operate", "operate", true, "压缩&合并&分割");
		options.addOption("options", "options", true, "操作项");
		// Because both are marked required, parse throws when -i or -o is absent, and the catch
		// block turns that into a result code. The empty checks below then only catch values that
		// are present but empty.
		options.getOption("i").setRequired(true);//INFO input参数为必须项
		options.getOption("o").setRequired(true);//INFO output参数为必须项
				
		CommandLineParser parser = new BasicParser();
		HelpFormatter formatter = new HelpFormatter();
		CommandLine cmd;
		try 
		{
			cmd = parser.parse(options, args);
			String []inputFiles = {};
			if(cmd.hasOption("i")) {
				// getOptionValues returns every value given for -i, so a tool can receive several
				// inputs. The values are still Base64 text at this point.
				inputFiles =  cmd.getOptionValues("i");
			}
			
			String outputPath = "";
			if(cmd.hasOption("o")) {
				outputPath =  cmd.getOptionValue("o");
			}
			
			String signString = "";
			if(cmd.hasOption("sign")) {
				signString =  cmd.getOptionValue("sign");
			}
			
			if((inputFiles.length == 0) || (outputPath.isEmpty()))
			{
				PDFBase.PrintResult(11, "empty input file or output path");
				System.exit(1);
			}
			
			// The sign check receives the output path in its Base64 form, because decoding only
			// happens after the tool is chosen.
			if(!PDFBase.CheckSignString(signString, outputPath))
			{
				PDFBase.PrintResult(11, "check sign string failed");
				System.exit(1);
			}
			
			System.out.println("init font configuration");
			PDFBase.InitFontConfiguration();
			PDFBase pdfTool = null;
			// -convert takes precedence when both options are given. An unknown name in either
			// switch only logs a message and leaves pdfTool null, which the null check below
			// reports as code 11.
			if (cmd.hasOption("convert")) {
				String Operation = cmd.getOptionValue("convert");
				System.out.println("convert: " + Operation);
				switch (Operation) {
					case "pdf2office":
						pdfTool = new PDF2Office();
						break;
					case "pdf2ppt":
						pdfTool = new PDF2Slides();
						break;
					case "pdf2word":
						pdfTool = new PDF2Words();
						break;
					case "pdf2image":
						pdfTool = new PDF2Image();
						break;
					case "word2pdf":
						pdfTool = new Words2PDF();
						break;
					case "excel2pdf":
						pdfTool = new Cells2PDF();
						break;
					case "ppt2pdf":
						pdfTool = new Slides2PDF();
						break;
					case "image2pdf":
						pdfTool = new Image2PDF();
						break;
					case "cad2pdf":
						pdfTool = new CAD2PDF();
						break;
					default:
						System.out.println("Unknown operation");
						break;
				}
			} else if (cmd.hasOption("operate")) {// 压缩&合并&分割 操作
				String Operation = cmd.getOptionValue("operate");
				System.out.println("operation: " + Operation);
				switch (Operation) {
					case "compress":
						pdfTool = new CompressPDF();
						break;
					case "merge":
						pdfTool = new MergePDF();
						break;
					case "split":
						pdfTool = new SplitPDF();
						break;
					case "ocr":
						pdfTool = new OCRmyPDF();
						break;
					default:
						System.out.println("Unknown operation");
						break;
				}
			}
			else
			{
				PDFBase.PrintResult(11, "no operation");
				System.exit(1);
			}
			
			if(pdfTool == null)
			{
				PDFBase.PrintResult(11, "no suitable tool");
				System.exit(1);
			}
			
			System.out.println("start parse options");
			String []optionArray = {};
			if(cmd.hasOption("options")) {
				// Each tool reads only the entries it needs from this array; CAD2PDF and
				// Image2PDF, for example, use only its first entry.
				optionArray =  cmd.getOptionValues("options");
			}
			//INFO 初始化许可证
			System.out.println("start init license");
			boolean isOK = false;
			// A failed licence does not stop the run. Each tool records its own licence state, and
			// that state is checked again when a failure code is chosen.
			pdfTool.InitLicense();
			//INFO 这里目前不判断许可证，运行的时候在判断
			if(pdfTool.IsLicenseOK())
				System.out.println("License is OK");
			else
				System.out.println("License is NOT OK, running in evaluation mode");
			
			//INFO 输入输出路径为 Base64 编码，先解码
			int nCount = inputFiles.length;
			for(int i = 0; i < nCount; i++)
			{
				// Each path is decoded in place using the platform default charset. Malformed
				// Base64 throws IllegalArgumentException, which the outer catch reports.
				byte [] decodedInput = Base64.getDecoder().decode(inputFiles[i]);
				inputFiles[i] = new String(decodedInput);
			}
			byte [] decodedOutput = Base64.getDecoder().decode(outputPath);
			outputPath = new String(decodedOutput);
			isOK = pdfTool.StartOperate(inputFiles, optionArray, outputPath);
			if(isOK)
			{
				System.out.println("isOK: true");
				PDFBase.PrintResult(0, "success");
				System.exit(0);
			}
			else
			{
				System.out.println("isOK: false");
				
				int code = pdfTool.GetResultCode();
				String msg = pdfTool.GetResultMsg();
				
				// Codes 0 and 1 are treated as giving no reason, so the failure is reported as 16
				// with a valid licence or 15 without one. For example, a tool that returns false
				// and left the code at 0 with no message is reported as 16 with the message
				// "convert failed".
				if( (code == 0) || (code == 1))
				{
					code = pdfTool.IsLicenseOK() ? 16 : 15;
				}
				if((msg == null) || (msg.isEmpty()))
				{
					msg = pdfTool.IsLicenseOK() ? "convert failed" : "license invalid";
				}
				
				PDFBase.PrintResult(code, msg);
				System.exit(1);
			}
			
		} catch (Throwable t) {
			// Any throwable, including option parse errors and Base64 failures, is logged and
			// mapped to a code by ClassifyError before the process exits with 1.
			PDFBase.DumpThrowable("main", t);
			PDFBase.PrintResult(PDFBase.ClassifyError(t), t.getMessage());
			System.exit(1);
		}
	}
}
