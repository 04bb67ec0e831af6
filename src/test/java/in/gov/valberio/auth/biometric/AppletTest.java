/*
 * Drives the capture and verify applets as a host would, feeding the sensor by copying a fixture
 * image to the FINGER_IMAGE path, or by piping it in. Each test prepares that file before it
 * triggers a capture, because the file is read only when a capture runs. startCaptureApplet calls
 * setStub, init and start in that order. Results of a button capture are read only after
 * statusAfterCapture sees the status label filled, since the capture finishes on another thread.
 * VerifyApplet is used with init alone and no stub.
 */
package in.gov.valberio.auth.biometric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.source_code.base64Coder.Base64Coder;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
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
    /**
     * Path.of rejects a null argument, so the class fails to load and no test runs unless
     * FINGER_IMAGE is set.
     */
    private static final Path SENSOR = Path.of(System.getenv("FINGER_IMAGE"));

    private static void putOnSensor(String finger) throws IOException
    {
        // REPLACE_EXISTING lets one test overwrite whatever an earlier test left at the sensor
        // path.
        Files.copy(Path.of("fingers", finger), SENSOR, StandardCopyOption.REPLACE_EXISTING);
    }

    private static byte[] decodedStart(String base64, int length)
    {
        // Decodes the whole string, then truncates or zero-pads it; with length 4, a 305-byte
        // template yields only its first four bytes for comparison with the header.
        return Arrays.copyOf(Base64Coder.decode(base64), length);
    }

    /** Hosts the applet as the page's applet tag did, with the isEkycMode parameter given. */
    private static FingerPrintCaptureApplet startCaptureApplet(String isEkycMode)
    {
        FingerPrintCaptureApplet applet = new FingerPrintCaptureApplet();
        // getParameter returns the same value for every parameter name, and null stands for an
        // absent tag; getAppletContext returns the proxy itself, and every other call returns
        // null.
        applet.setStub((AppletStub) Proxy.newProxyInstance(AppletTest.class.getClassLoader(),
                new Class<?>[] { AppletStub.class, AppletContext.class },
                (host, method, args) -> method.getName().equals("getParameter") ? isEkycMode
                        : method.getName().equals("getAppletContext") ? host : null));
        applet.init();
        applet.start();
        return applet;
    }

    /** A button's capture runs on a thread of its own and ends by setting the status label. */
    private static String statusAfterCapture(FingerPrintCaptureApplet applet) throws InterruptedException
    {
        // Polls at most 100 times at 100 ms, about ten seconds. On timeout it returns the label
        // text as it is, possibly empty, so the assertion fails instead of hanging. It relies on
        // the label being empty before the click.
        for (int i = 0; i < 100 && applet.statusLabel.getText().isEmpty(); i++)
        {
            Thread.sleep(100);
        }
        return applet.statusLabel.getText();
    }

    private static List<Component> visibleButtons(FingerPrintCaptureApplet applet)
    {
        // The status label is always visible, so it is excluded explicitly; hidden finger buttons
        // drop out through isVisible.
        return Arrays.stream(applet.getComponents()).filter(c -> c.isVisible() && c != applet.statusLabel)
                .collect(Collectors.toList());
    }

    @Test
    void captureAppletShowsTenFingerButtonsOrOneInEkycMode()
    {
        // A null parameter leaves the applet in normal mode with every finger button shown.
        assertEquals(10, visibleButtons(startCaptureApplet(null)).size());

        FingerPrintCaptureApplet ekyc = startCaptureApplet("true");
        // In eKYC mode the left thumb's button is the only one left visible, and it is relabelled.
        assertEquals(List.of(ekyc.leftThumbButton), visibleButtons(ekyc));
        assertEquals("Ekyc Finger-Print", ekyc.leftThumbButton.getText());
    }

    @Test
    void captureButtonFillsItsFingersSlot() throws Exception
    {
        putOnSensor("finger1.pgm");
        FingerPrintCaptureApplet applet = startCaptureApplet(null);
        // doClick returns once the listener has started the capture; the result arrives later
        // through the status label.
        applet.rightMiddleButton.doClick();

        // The quality and template length are the values the finger1.pgm fixture produces.
        assertEquals("Result: Capture successful Quality: 18. Iso Template Length: 305", statusAfterCapture(applet));
        String[] slots = applet.getFingerPrints();
        // Slot 7 belongs to the right middle finger, and its decoded template must begin with the
        // "FMR\0" bytes.
        assertArrayEquals("FMR\0".getBytes(), decodedStart(slots[7], 4));
        assertNotNull(applet.rightMiddleButton.getIcon());

        assertEquals(slots[7], applet.getFingerPrint());
        // Once slot 7 is blanked, every slot must equal "", which shows the click filled no other
        // slot.
        slots[7] = "";
        assertEquals(List.of(""), Arrays.stream(slots).distinct().collect(Collectors.toList()));
    }

    @Test
    void captureButtonWaitsForTheFingerWithoutHoldingTheEventThread() throws Exception
    {
        Files.deleteIfExists(SENSOR);
        // A named pipe in place of the image makes any read block until data is written, and
        // mkfifo must exit with 0.
        assertEquals(0, new ProcessBuilder("mkfifo", SENSOR.toString()).start().waitFor());
        FingerPrintCaptureApplet applet = startCaptureApplet(null);
        // The click must return within five seconds while the capture is still blocked on the
        // pipe, which shows the blocking read is not on the clicking thread.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> applet.leftIndexButton.doClick());

        // Writing to the pipe releases the blocked capture with finger2.pgm's bytes.
        Files.write(SENSOR, Files.readAllBytes(Path.of("fingers", "finger2.pgm")));
        assertTrue(statusAfterCapture(applet).startsWith("Result: Capture successful"));
        // Slot 1 is the left index finger's.
        assertFalse(applet.getFingerPrints()[1].isEmpty());
    }

    @Test
    void captureWithoutAFingerShowsTheSensorsErrorInBothApplets() throws Exception
    {
        // With no sensor file, the capture fails and reports the path it could not read.
        Files.deleteIfExists(SENSOR);
        FingerPrintCaptureApplet applet = startCaptureApplet(null);
        applet.leftRingButton.doClick();

        assertEquals("Unable to capture: cannot read " + SENSOR, statusAfterCapture(applet));
        // A failed capture leaves slot 3 empty and the button without an icon, and getFingerPrint
        // returns null when no slot is filled.
        assertEquals("", applet.getFingerPrints()[3]);
        assertNull(applet.leftRingButton.getIcon());
        assertNull(applet.getFingerPrint());

        VerifyApplet verify = new VerifyApplet();
        verify.init();
        // VerifyApplet reports the same failure as two empty strings rather than throwing.
        assertArrayEquals(new String[] { "", "" }, verify.getFingerPrintTemplate(0));
    }

    @Test
    void verifyAppletCapturesATemplateAndMatchesTheFingerOnTheSensor() throws Exception
    {
        putOnSensor("finger1.pgm");
        VerifyApplet applet = new VerifyApplet();
        applet.init();
        assertEquals("Loaded DLL", applet.lbl.getText());

        // The component count is recorded before the capture, which must add exactly three
        // components.
        int labels = applet.getContentPane().getComponentCount();
        String[] output = applet.getFingerPrintTemplate(0);
        assertArrayEquals("FMR\0".getBytes(), decodedStart(output[0], 4));
        // The raw image must decode to exactly 256 * 288 bytes.
        assertEquals(256 * 288, Base64Coder.decode(output[1]).length);
        assertEquals(labels + 3, applet.getContentPane().getComponentCount());

        // Each getMatch takes a new capture, so swapping the sensor file below changes the result
        // against the same stored template.
        assertEquals("Templates match", applet.getMatch(output[0]));
        assertEquals(output[0], applet.getFingerPrint());

        putOnSensor("finger2.pgm");
        assertEquals("Templates do not match", applet.getMatch(output[0]));
    }
}
