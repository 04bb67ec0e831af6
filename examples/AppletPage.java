/*
 * The page that embeds the applets: no served host calls an applet's public methods from a page's
 * script any more, so this example does the host's part (the applet's parameters, its status
 * text, init and start) and makes the calls that the page's script made. Run it from the sensor
 * stand-in's working folder, with an X display:
 *     FINGER_IMAGE=fingers/finger1.pgm java -cp ../biometric-1.0.jar ../../examples/AppletPage.java
 */
import in.gov.valberio.auth.biometric.FingerPrintCaptureApplet;
import in.gov.valberio.auth.biometric.VerifyApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JButton;

@SuppressWarnings("removal")
public class AppletPage
{
    /** The last text that an applet showed in the status bar. */
    static volatile String status;

    /** Hosts the applet with the page's parameters and prints what it shows in the status bar. */
    static void host(Applet applet, Map<String, String> parameters)
    {
        // One proxy implements both AppletStub and AppletContext, so answering getAppletContext
        // with the proxy itself routes the applet's showStatus calls back into this handler; every
        // other method returns null.
        Object host = Proxy.newProxyInstance(AppletPage.class.getClassLoader(),
                new Class<?>[] { AppletStub.class, AppletContext.class }, (proxy, method, args) -> {
                    switch (method.getName())
                    {
                        case "getParameter":
                            // A name missing from the map yields null, as an absent applet
                            // parameter would.
                            return parameters.get(args[0]);
                        case "getAppletContext":
                            return proxy;
                        case "isActive":
                            // This is the only handled method with a primitive result, so it must
                            // not fall through to the null default.
                            return true;
                        case "showStatus":
                            System.out.println("status: " + args[0]);
                            // The value is published through the volatile field so that main's
                            // polling loop, on another thread, sees it.
                            status = (String) args[0];
                            return null;
                        default:
                            return null;
                    }
                });
        // The stub must be set before init, because the applet reads its parameters through it.
        applet.setStub((AppletStub) host);
        applet.init();
        applet.start();
    }

    public static void main(String[] args) throws Exception
    {
        FingerPrintCaptureApplet capture = new FingerPrintCaptureApplet();
        // With isEkycMode "false", init builds the full set of finger buttons.
        host(capture, Map.of("isEkycMode", "false"));
        // The cast assumes the applet's second component is a button; a different component order
        // would fail here.
        JButton leftIndex = (JButton) capture.getComponent(1);
        // Status is cleared only after hosting, so the loop below waits for the click's result and
        // not for a message shown during init or start.
        status = null;
        leftIndex.doClick();
        // The click's capture runs on a thread of its own; it ends by showing its result.
        while (status == null)
        {
            Thread.sleep(100);
        }
        // Only the clicked finger's slot is expected to hold a template, so the printed array
        // shows empty entries for the rest.
        System.out.println("getFingerPrints(): " + Arrays.toString(capture.getFingerPrints()));
        System.out.println("getFingerPrint(): " + capture.getFingerPrint());

        VerifyApplet verify = new VerifyApplet();
        host(verify, Map.of());
        // Element 0 is the template and element 1 the raw image, both as Base64.
        String[] output = verify.getFingerPrintTemplate(0);
        System.out.println("getFingerPrintTemplate(0): template " + output[0] + ", raw image "
                + output[1].length() + " Base64 characters");
        // getMatch takes a new capture from the sensor and compares it with the template passed
        // in.
        System.out.println("getMatch(template): " + verify.getMatch(output[0]));
        System.out.println("getFingerPrint(): " + verify.getFingerPrint());
    }
}
