package in.gov.valberio.auth.biometric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import biz.source_code.base64Coder.Base64Coder;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Both applets as their host and the page's script use them, with the stand-in's fingers put on
 * the sensor (the file FINGER_IMAGE names). They need an X display.
 */
@SuppressWarnings("removal")
class AppletTest
{
    private static final Path SENSOR = Path.of(System.getenv("FINGER_IMAGE"));

    private static void putOnSensor(String finger) throws IOException
    {
        Files.copy(Path.of("fingers", finger), SENSOR, StandardCopyOption.REPLACE_EXISTING);
    }

    private static byte[] decodedStart(String base64, int length)
    {
        return Arrays.copyOf(Base64Coder.decode(base64), length);
    }

    /** Hosts the applet as the page's applet tag did, with the isEkycMode parameter given. */
    private static FingerPrintCaptureApplet startCaptureApplet(String isEkycMode)
    {
        FingerPrintCaptureApplet applet = new FingerPrintCaptureApplet();
        applet.setStub((AppletStub) Proxy.newProxyInstance(AppletTest.class.getClassLoader(),
                new Class<?>[] { AppletStub.class, AppletContext.class },
                (host, method, args) -> method.getName().equals("getParameter") ? isEkycMode
                        : method.getName().equals("getAppletContext") ? host : null));
        applet.init();
        applet.start();
        return applet;
    }

    private static List<Component> visibleButtons(FingerPrintCaptureApplet applet)
    {
        return Arrays.stream(applet.getComponents()).filter(c -> c.isVisible() && c != applet.statusLabel)
                .collect(Collectors.toList());
    }

    @Test
    void captureAppletShowsTenFingerButtonsOrOneInEkycMode()
    {
        assertEquals(10, visibleButtons(startCaptureApplet(null)).size());

        FingerPrintCaptureApplet ekyc = startCaptureApplet("true");
        assertEquals(List.of(ekyc.leftThumbButton), visibleButtons(ekyc));
        assertEquals("Ekyc Finger-Print", ekyc.leftThumbButton.getText());
    }

    @Test
    void captureButtonFillsItsFingersSlot() throws IOException
    {
        putOnSensor("finger1.pgm");
        FingerPrintCaptureApplet applet = startCaptureApplet(null);
        applet.rightMiddleButton.doClick();

        String[] slots = applet.getFingerPrints();
        assertArrayEquals("FMR\0".getBytes(), decodedStart(slots[7], 4));
        assertNotNull(applet.rightMiddleButton.getIcon());
        assertEquals("Result: Capture successful Quality: 18. Iso Template Length: 305", applet.statusLabel.getText());

        assertEquals(slots[7], applet.getFingerPrint());
        slots[7] = "";
        assertEquals(List.of(""), Arrays.stream(slots).distinct().collect(Collectors.toList()));
    }

    @Test
    void captureWithoutAFingerLeavesTheSlotEmptyAndShowsTheError() throws IOException
    {
        Files.deleteIfExists(SENSOR);
        FingerPrintCaptureApplet applet = startCaptureApplet(null);
        applet.leftRingButton.doClick();

        assertEquals("", applet.getFingerPrints()[3]);
        assertNull(applet.leftRingButton.getIcon());
        assertFalse(applet.statusLabel.getText().isEmpty() || applet.statusLabel.getText().startsWith("Result"));
        assertNull(applet.getFingerPrint());
    }

    @Test
    void verifyAppletCapturesATemplateAndMatchesTheFingerOnTheSensor() throws Exception
    {
        putOnSensor("finger1.pgm");
        VerifyApplet applet = new VerifyApplet();
        applet.init();
        assertEquals("Loaded DLL", applet.lbl.getText());

        int labels = applet.getContentPane().getComponentCount();
        String[] output = applet.getFingerPrintTemplate(0);
        assertArrayEquals("FMR\0".getBytes(), decodedStart(output[0], 4));
        assertEquals(256 * 288, Base64Coder.decode(output[1]).length);
        assertEquals(labels + 3, applet.getContentPane().getComponentCount());

        assertEquals("Templates match", applet.getMatch(output[0]));
        assertEquals(output[0], applet.getFingerPrint());

        putOnSensor("finger2.pgm");
        assertEquals("Templates do not match", applet.getMatch(output[0]));
    }
}
