/*
 * Loads a set of native fingerprint libraries from a directory named in a properties file, and
 * declares the native calls that drive the sensor: init, connection check, capture, template
 * extraction, comparison, image creation, device and extractor info, a combined capture call and
 * close. The native methods can be used only after a constructor call has loaded the libraries.
 * The integer constants are the status, purpose and format codes those calls take or return. The
 * configuration fields are static, so all instances share them and each constructor call reloads
 * them.
 */
package in.gov.valberio.auth.biometric;

import java.awt.Image;
import java.io.FileInputStream;
import java.util.Properties;

public class AuthPOC2FingerPrintAPI {
    /**
     * Init reports 0 or -1. Most other outcomes come in pairs, with a positive code for success
     * and its negation for failure: 6 and -6 for a template match, 10 and -10 for capture, 22 and
     * -22 for close.
     */
    public static final int FINGERPRINT_API_DEVICE_INIT_SUCCESSFUL = 0;
    public static final int FINGERPRINT_API_DEVICE_INIT_UNSUCCESSFUL = -1;

    public static final int FINGERPRINT_API_DEVICE_ERR_UNABLE_TO_CAPTURE = -2;
    public static final int FINGERPRINT_API_DEVICE_ERR_TOO_MANY_HANDLES = -3;
    public static final int FINGERPRINT_API_DEVICE_ERR_TIMEOUT_EXPIRED = -4;
    public static final int FINGERPRINT_API_DEVICE_ERR_PURPOSE_NOT_SUPPORTED = -5;

    public static final int FINGERPRINT_API_TEMPLATES_MATCH = 6;
    public static final int FINGERPRINT_API_TEMPLATES_NOTMATCH = -6;

    public static final int FINGERPRINT_API_DEVICE_CAPTURE_SUCCESSFUL = 10;
    public static final int FINGERPRINT_API_DEVICE_CAPTURE_UNSUCCESSFUL = -10;

    /**
     * Purpose codes are the first argument of captureSample; the capture applet passes
     * verification, 12.
     */
    public static final int FINGERPRINT_API_DEVICE_PURPOSE_VERIFICATION = 12;
    public static final int FINGERPRINT_API_DEVICE_PURPOSE_ENROLLMENT = 13;

    public static final int FINGERPRINT_API_TEMPLATE_ISO_FORMAT = 16;
    public static final int FINGERPRINT_API_TEMPLATE_ANSI_FORMAT = 17;

    public static final int FINGERPRINT_API_DEVICE_SAMPLE_QUALITY_GOOD = 18;
    public static final int FINGERPRINT_API_DEVICE_SAMPLE_QUALITY_POOR = -18;

    public static final int FINGERPRINT_API_TEMPLATE_EXTRACT_UNSUCCESSFUL = -20;
    public static final int FINGERPRINT_API_TEMPLATE_EXTRACT_SUCCESSFUL = 20;
    public static final int FINGERPRINT_API_DEVICE_INIT_DLL_ALREADY_LOADED = -21;
    public static final boolean FINGERPRINT_API_DEVICE_CONNECTED = true;

    public static final boolean FINGERPRINT_API_DEVICE_DISCONNECTED = false;
    public static final int FINGERPRINT_API_DEVICE_CLOSE_SUCCESSFUL = 22;
    public static final int FINGERPRINT_API_DEVICE_CLOSE_UNSUCCESSFUL = -22;

    public static final String FINGERPRINT_API_DEVICE_IMAGE_BMP_FORMAT = "bmp";

    /**
     * Each constructor call assigns this from the configuration; because it is static, it holds
     * the last value read, for all instances.
     */
    public static String dllDirectory = null;
    public static String dllFile = null;

    private static Properties props = new Properties();
    /**
     * A relative path, so FileInputStream resolves it against the JVM's working directory; a
     * missing file throws before any library is loaded.
     */
    private static final String CONF_FILE = "conf/config.properties";
    private static FileInputStream in = null;


    public AuthPOC2FingerPrintAPI(String dllName) throws Exception
    {
        try
        {
            in = new FileInputStream(CONF_FILE);
            try
            {
                // The finally block closes the stream even when load throws, and the exception
                // then reaches the outer catch.
                props.load(in);
            }
            finally
            {
                in.close();
            }
            // System.load needs an absolute path, so the configured directory must be absolute; a
            // missing key makes getProperty return null and the first load fails on
            // "null/FreeImage.dll". The loads below run in this fixed order and stop at the first
            // failure, leaving the later libraries unloaded.
            dllDirectory = props.getProperty("dllDirectory");
            // loading All .dll for morpho fingerPrint
            System.load(dllDirectory + "/FreeImage.dll");
            System.out.println("Loaded FreeImage");
            System.load(dllDirectory + "/ImageCompress.dll");
            System.out.println("Loaded ImageCompress");
            System.load(dllDirectory + "/MSVCIRTD.dll");
            System.out.println("Loaded MSVCIRTD");
            System.load(dllDirectory + "/msvcirt.dll");
            System.out.println("Loaded msvcirt");
            System.load(dllDirectory + "/MSO100.dll");
            System.out.println("Loaded MSO100");
            System.load(dllDirectory + "/MSO_SpUsb.dll");
            System.out.println("Loaded MSO_SpUsb");
            System.load(dllDirectory + "/MSO_Sprs232.dll");
            System.out.println("Loaded MSO_Sprs232");
            System.load(dllDirectory + "/MSO_Nfiq.dll");
            System.out.println("Loaded MSO_Nfiq");
            System.load(dllDirectory + "/MORPHO_SDK_IMAGE.dll");
            System.out.println("Loaded MORPHO_SDK_IMAGE");
            System.load(dllDirectory + "/MORPHO_SDK.dll");
            System.out.println("Loaded MORPHO_SDK");
            System.load(dllDirectory + "/UIDAIFingerprintSensorAPI.dll");
            System.out.println("Loaded UIDAIFingerprintSensorAPI");
        }
        catch (UnsatisfiedLinkError e)
        {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; both
            // branches rethrow a plain Exception carrying only the message, without the original
            // type or stack trace.
            throw new Exception(e.getMessage());
        } catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }
    }

    public native int init();

    public native boolean isDeviceConnected();

    /**
     * Returns a Sample whose errorCode the caller compares with
     * FINGERPRINT_API_DEVICE_CAPTURE_SUCCESSFUL; timeOutSeconds bounds the wait, 30 in the applet.
     */
    public native Sample captureSample(int purpose,int timeOutSeconds);

    public native Template extractTemplate(Sample sample, int type);

    public native MatchResult compareTemplates(byte[] probeTemplate, byte[] candidateTemplate);

    public native Image createImage(byte[] rawImage, String type);

    public native DeviceInfo getDeviceInfo();

    public native ExtractorInfo getExtractorInfo();

    public native FingerPrintData getAllData(int timeOutSeconds, int imageQuality, int imageDimension, int matchScoreThreshhold, String type);

    public native int close();

    @Override
    public void finalize()
    {
        System.out.println("\nAPI class is garbage collected.");
    }
}
