package in.gov.valberio.auth.biometric;

import biz.source_code.base64Coder.Base64Coder;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;
import javax.swing.JLabel;

/**
 * A simple applet that shows the verification step. Please note that this
 * applet just tests the application. Some of the applet limitations are
 * 1) Needs to be code signed with a signing certificate (code signing certificate from a known certificating authority
 *  e.g Verisign, Thawte etc.)
 * 2) Loading of dll may not be successful in some parts of the applet life cycle if the aplet is not signed with known 
 * 	  certificating authority.
 */

public class VerifyApplet extends JApplet {

	private String status;
	
	private static AuthPOC2FingerPrintAPI app = null;
	JLabel lbl;

	/**
	 * Runs once when the applet loads. The label added afterwards shows whichever text ended up in
	 * status.
	 */
	public void init() {
    	
    	super.init();
    	
        try {
                   // doPrivileged makes the permission check for loading the native library rest
                   // on this applet's own grants rather than on every caller on the stack.
                   status = AccessController.doPrivileged(new PrivilegedAction<String>() {
                       public String run() {
                           try {
                                   app = new AuthPOC2FingerPrintAPI("UIDAIFingerprintSensorAPI");
                                   return "Loaded DLL";
                           } catch (Exception e) {
                                   // Whatever run returns is assigned to status at the outer call,
                                   // so this text ends up in status either way.
                                   status = "createGUI didn't complete successfully:" + e.getMessage();
                                   showStatus(status);
                                   return status;
                           }
     
                       } });
            } catch (Exception e) {
            	// Reached only if doPrivileged itself throws an Exception. The label below then
            	// shows this text.
            	status = "Unable to load dll:" + e.getMessage();
            }
            
             try {
                // invokeAndWait creates and adds the label on the event dispatch thread, and init
                // does not return until that is done.
                Utils.invokeAndWait(new Runnable() {
                    public void run() {
                    	lbl = new JLabel(status);
                    	add(lbl);
                    }
                });
             } catch (Exception e) {
            	 status ="createGUI didn't complete successfully:" + e.getMessage();
            	add(new JLabel(status));
             }	
    	
    }
    
    /**
     * Each call adds another label. Earlier labels are never removed.
     */
    public void destroy(){
    	super.destroy();
    	add(new JLabel("Destroy"));
    }
    
    public void stop(){
    	super.stop();
    	add(new JLabel("Stop"));
    }   
    
    /**
	 * Captures the Finger Print and returns the BASE64 encoded ISO 19794-2 Fingerprint template
	 * and the BASE64 encoded raw image, locally.
	 * @param fingerIndex the finger to capture; currently not used
	 * @return an array holding the BASE64 encoded ISO 19794-2 fingerprint template at index 0
	 * and the BASE64 encoded raw image at index 1; both are empty if capturing fails
	 */
	 public String[] getFingerPrintTemplate(int fingerIndex){
		    String[] output = {"", ""};

		    // Requires init to have set the static app. If the library failed to load, app is null
		    // and this call throws.
		    int returnValue = app.init();
		    System.out.println("Init Api Return value: " + returnValue);

		    Sample sample = app.captureSample(AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_PURPOSE_VERIFICATION, 30);

		    byte[] isotemplate = sample.getIso_19794_2_Template();

		    byte[] image = sample.getRawImage();

		    app.createImage(image, AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_IMAGE_BMP_FORMAT);

		    // The actual sample is not sent over the network.

		    // A failed capture leaves both arrays null: the output stays empty and the labels below
		    // show the capture's error.
		    if (sample.getErrorCode() == AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_CAPTURE_SUCCESSFUL) {
			    output[0] = new String(Base64Coder.encode(isotemplate));
			    output[1] = new String(Base64Coder.encode(image));
		    }

		    // Every capture appends three more labels to the applet.
		    add(new JLabel("Capture Return value: " + sample.getErrorCode()));
		    add(new JLabel(sample.getErrorString()));
		    add(new JLabel("Iso template length: " + sample.getIsoTemplateSize()));

		    System.out.println("Capture Return value: " + sample.getErrorCode());
		    System.out.println(sample.getErrorString());
		    System.out.println("Iso template length: " + sample.getIsoTemplateSize());

		    return output;
	}
    
    /**
	 * Captures the Finger Print and matches it to the BASE64 encoded fingerPrint template string passed.
	 * The Finger Print template is not sent over network. The match is performed locally.
	 * @param fingerPrintBase64String the BASE64 encoded ISO 19794-2 template
	 * @return the error string of the match result
	 * @throws Exception if there are any errors while capturing the Finger Print or performing the match
	 */
	 public String getMatch(String fingerPrintBase64String)
		    throws Exception
		  {
		    // The object is created here only if nothing has set it yet. This path does not call
		    // app.init() before capturing.
		    if (app == null) {
		      app = new AuthPOC2FingerPrintAPI("UIDAIFingerprintSensorAPI");
		    }
		    
		    Sample sample = app.captureSample(AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_PURPOSE_VERIFICATION, 30);
		    
		    byte[] passedTemplate = Base64Coder.decode(fingerPrintBase64String);
		    
		    byte[] capturedTemplate = sample.getIso_19794_2_Template();
		    
		    // The passed-in template goes first and the fresh capture second.
		    MatchResult result = app.compareTemplates(passedTemplate, capturedTemplate);
		    

		    System.out.println(result.getErrorString());
		    System.out.println(result.getMatchScore());

		    // Only the error string reaches the caller. The match score is only printed.
		    return result.getErrorString();
	}
    
    /**
	 * Captures the Finger Print and returns the BASE64 encoded ISO 19794-2 Fingerprint template.
	 * @return the BASE64 encoded template, or null if capturing fails
	 */
	  public String getFingerPrint(){
		    try {
		      int returnValue = app.init();
		      System.out.println("Init Api Return value: " + returnValue);

		      Sample sample = app.captureSample(AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_PURPOSE_VERIFICATION, 30);
		      if (sample.getErrorCode() != AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_CAPTURE_SUCCESSFUL) {
		        throw new Exception(sample.getErrorString());
		      }

		      byte[] isotemplate = sample.getIso_19794_2_Template();

		      // The actual sample is not sent over the network.

		      return new String(Base64Coder.encode(isotemplate));
		    }
		    catch (Exception e)
		    {
		      // Any Exception, including a null app or a failed capture, ends up in the status bar,
		      // and the caller gets null.
		      showStatus(e.getMessage());
		    }
		    return null;
		  }
}
