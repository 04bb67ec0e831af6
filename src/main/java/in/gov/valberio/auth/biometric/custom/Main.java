package in.gov.valberio.auth.biometric.custom;

import in.gov.valberio.auth.biometric.AuthPOC2FingerPrintAPI;
import in.gov.valberio.auth.biometric.MatchResult;
import in.gov.valberio.auth.biometric.Sample;
import in.gov.valberio.auth.biometric.Utils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

/**
 * Main Class including the main method The main method calls methods that test
 * the POC API.
 */
public class Main {
	/**
	 * One reader for every prompt, so that lines it has read ahead stay for the next one.
	 */
	private static final BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Non-numeric input ends the process with status 1. At end of input readLine gives null, which
	 * parseInt also rejects. A read error returns -1.
	 */
	public static int readCommandLineInput() {
		int input = -1;

		try {
			System.out.print("<<");
			String line = br.readLine();
			input = Integer.parseInt(line);
		} catch (NumberFormatException nfe) {
			System.out.println("Number format error");
			System.exit(1);
		}

		catch (IOException e1) {
			e1.printStackTrace();
		}

		return input;
	}

	/**
	 * Level 1 prints the menu and returns the choice read. Level 2 only prints, and any level
	 * other than 1 returns 0.
	 */
	public static int presentMenu(int level) {

		if (level == 1) {
			System.out.println("Enter a choice for the following: ");
			System.out.println("1: For testing the Authentication API");
			System.out.println("0: Exit");
			
			return (readCommandLineInput());
		} else if (level == 2) {
			System.out.println("1: Test Device ");
		}
		return 0;
	}

	public static void main(String args[]) throws Exception {
		int selection;

		while (true) {
			selection = presentMenu(1);
			switch(selection){
			case 1:
				presentMenu(2);
				int testId = readCommandLineInput();
				testAuthPOCApi(testId);
                break;
			// Choice 2 is accepted here even though the level 1 menu does not list it.
			case 2:
				getMatch();
				System.out.println("Invalid choice..Please reexecute");
				break;
			case 0:
				// System.exit does not return, so control never reaches default from here.
				System.exit(0);
            default:
           		System.out.println("Invalid choice..Please reexecute");
			}
			
		}

	}

	private static AuthPOC2FingerPrintAPI app = null;
	/**
	 * Tests the Authentication POC API: captures a sample and saves its
	 * image and ISO template to files.
	 */
	public static void testAuthPOCApi(int testId) throws Exception{
			
		// Each test replaces the shared object that getMatch reuses.
		app = new AuthPOC2FingerPrintAPI("UIDAIFingerprintSensorAPI");

		int returnValue = app.init();

		System.out.println("Init Api Return value: " + returnValue);

		Sample sample = app.captureSample(AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_PURPOSE_VERIFICATION, 30);
		
		// A failed capture leaves the template and the image null: report it and save nothing.
		if (sample.getErrorCode() != AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_CAPTURE_SUCCESSFUL) {
			System.out.println("Capture Return value: " + sample.getErrorCode());
			System.out.println(sample.getErrorString());
			return;
		}

		byte[] isotemplate = sample.getIso_19794_2_Template();
		
		byte[] image = sample.getRawImage();
		
		Image img = app.createImage(image, AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_IMAGE_BMP_FORMAT);
		
		// Saving the image
		
		BufferedImage bi = (BufferedImage)img;
		File f = new File("e:/MorphoFingerSensoroutput.png");
		try {
			// A failed image write is only printed. The template is still saved below.
			ImageIO.write(bi, "png", f);
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		// getMatch reads this file back as the second template.
		Utils.saveToFile("e:/tempalte.iso", isotemplate);

		System.out.println("Capture Return value: " + sample.getErrorCode());
		System.out.println(sample.getErrorString());
		System.out.println("Iso template length: " + sample.getIsoTemplateSize());
	}

	/**
	 * Matches two stored template files against each other and prints the
	 * error string and the match score of the result.
	 * @throws Exception if there are any errors while reading the templates or performing the match
	 */
	private static void getMatch() throws Exception {
		// A test run earlier in the session leaves app set, and then it is reused here.
		if (app == null) {
			app = new AuthPOC2FingerPrintAPI("UIDAIFingerprintSensorAPI");
		}
		File capturedFile = new File("e:/tempalte.iso");
		File referenceFile = new File("C:/temp/123456789.iso");
	
		byte[] referenceTemplate = Utils.populateArray(referenceFile);
		byte[] capturedTemplate = Utils.populateArray(capturedFile);

		MatchResult result = app.compareTemplates(referenceTemplate, capturedTemplate);
		System.out.println(result.getErrorString());
		System.out.println(result.getMatchScore());
	}
}
