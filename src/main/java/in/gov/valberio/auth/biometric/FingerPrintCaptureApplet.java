/*
 * Shows ten finger buttons. Clicking one captures a fingerprint through the native API on a new
 * thread, puts a 60 by 70 thumbnail on the button and stores the Base64 ISO template in the
 * matching slot, which getFingerPrints hands back. init reads the isEkycMode parameter and shows a
 * status line. start lays out the buttons, keeps only the first visible in eKYC mode, attaches the
 * listener once and builds the API object, which loads the native libraries. Captures need that
 * object, so they fail until start has built it. getFingerPrint runs one capture with no button or
 * slot and returns the template or null.
 */
package in.gov.valberio.auth.biometric;

import biz.source_code.base64Coder.Base64Coder;

import java.applet.Applet;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class FingerPrintCaptureApplet extends Applet implements ActionListener
{
    /**
     * The button order matches the slot numbers in actionPerformed: left thumb to left little are
     * 0 to 4, right thumb to right little are 5 to 9.
     */
    JButton leftThumbButton = new JButton(" Left Thumb ");
    JButton leftIndexButton = new JButton(" Left  Index ");
    JButton leftMiddleButton = new JButton(" Left Middle ");
    JButton leftRingButton = new JButton(" Left Ring ");
    JButton leftLittleButton = new JButton(" Left Little ");

    JButton rightThumbButton = new JButton("Right Thumb");
    JButton rightIndexButton = new JButton("Right Index");
    JButton rightMiddleButton = new JButton("Right Middle");
    JButton rightRingButton = new JButton("Right Ring");
    JButton rightLittleButton = new JButton("Right Little");

    JLabel statusLabel = new JLabel();

    /**
     * One Base64 ISO template per button slot, written by capture threads and returned as is by
     * getFingerPrints; an empty string means that finger has not been captured since the applet
     * was created.
     */
    String[] fingerPrintInfo = { "", "", "", "", "", "", "", "", "", "" };

    private String status;
    /**
     * Created in start; if the constructor throws, this stays null and each capture fails inside
     * its own try block, which shows the exception message.
     */
    private AuthPOC2FingerPrintAPI app;
    /**
     * Null when the isEkycMode parameter is absent; Boolean.valueOf gives true only for "true" in
     * any letter case, so "yes" or "1" leave eKYC mode off.
     */
    private Boolean isEkycModeEnable;

    @Override
    public void init()
    {
        super.init();
        try
        {
            String isEkyc = getParameter("isEkycMode");
            checkForEkyc(isEkyc);
            // The privileged action only returns the status text; nothing is loaded here, because
            // the API object and its libraries come from start.
            status = AccessController
                    .doPrivileged(new PrivilegedAction<String>()
                    {
                        @Override
                        public String run()
                        {
                            return "Loaded Sagem DLL";
                        }
                    });

            setLayout(new FlowLayout(FlowLayout.LEFT));
        }
        catch (Exception e)
        {
            showStatus("Unable to load dll:" + e.getMessage());
        }
        try
        {
            // Runs showStatus on the event dispatch thread and waits for it to finish.
            Utils.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    showStatus(status);
                }
            });
        }
        catch (Exception e)
        {
            showStatus("createGUI didn't complete successfully:" + e.getMessage());
        }
    }

    private void checkForEkyc(final String isEkyc)
    {
        // A missing parameter leaves the flag null, which start treats as off.
        if (isEkyc == null)
        {
            return;
        }
        try
        {
            isEkycModeEnable = Boolean.valueOf(isEkyc);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void start()
    {
        super.start();

        // start can run more than once, so these calls repeat; adding a component that is already
        // in this container moves it instead of adding a second copy, so the layout keeps ten
        // buttons and one label.
        leftThumbButton.setIconTextGap(5);
        // FlowLayout sets each button to its preferred size when it lays out, which replaces this
        // size.
        leftThumbButton.setSize(500, 50);
        leftThumbButton.setHorizontalTextPosition(SwingConstants.CENTER);
        // The text sits below the icon and is centred, so the captured thumbnail shows above the
        // finger name.
        leftThumbButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(leftThumbButton);

        leftIndexButton.setIconTextGap(5);

        leftIndexButton.setHorizontalTextPosition(SwingConstants.CENTER);
        leftIndexButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(leftIndexButton);

        leftMiddleButton.setIconTextGap(5);

        leftMiddleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        leftMiddleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(leftMiddleButton);

        leftRingButton.setIconTextGap(5);
        leftRingButton.setHorizontalTextPosition(SwingConstants.CENTER);
        leftRingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(leftRingButton);

        leftLittleButton.setIconTextGap(5);
        leftLittleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        leftLittleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(leftLittleButton);

        rightThumbButton.setIconTextGap(5);
        rightThumbButton.setHorizontalTextPosition(SwingConstants.CENTER);
        rightThumbButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(rightThumbButton);

        rightIndexButton.setIconTextGap(5);
        rightIndexButton.setHorizontalTextPosition(SwingConstants.CENTER);
        rightIndexButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(rightIndexButton);

        rightMiddleButton.setIconTextGap(5);
        rightMiddleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        rightMiddleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(rightMiddleButton);

        rightRingButton.setIconTextGap(5);
        rightRingButton.setHorizontalTextPosition(SwingConstants.CENTER);
        rightRingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(rightRingButton);

        rightLittleButton.setIconTextGap(5);
        rightLittleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        rightLittleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(rightLittleButton);
        add(statusLabel);

        // the parameter may be absent, in which case eKYC mode stays off
        if (Boolean.TRUE.equals(isEkycModeEnable))
        {
            // In eKYC mode only the first button stays visible, under a new label; its captures
            // still go to slot 0, which getFingerPrints then reads.
            leftThumbButton.setText("Ekyc Finger-Print");
            leftIndexButton.setVisible(false);
            leftMiddleButton.setVisible(false);
            leftRingButton.setVisible(false);
            leftLittleButton.setVisible(false);
            rightThumbButton.setVisible(false);
            rightIndexButton.setVisible(false);
            rightMiddleButton.setVisible(false);
            rightRingButton.setVisible(false);
            rightLittleButton.setVisible(false);
        }

        // start runs again each time the page is revisited; the buttons get their listener once.
        if (leftThumbButton.getActionListeners().length == 0)
        {
            leftThumbButton.addActionListener(this);
            leftIndexButton.addActionListener(this);
            leftMiddleButton.addActionListener(this);
            leftRingButton.addActionListener(this);
            leftLittleButton.addActionListener(this);
            rightThumbButton.addActionListener(this);
            rightIndexButton.addActionListener(this);
            rightMiddleButton.addActionListener(this);
            rightRingButton.addActionListener(this);
            rightLittleButton.addActionListener(this);
        }
        try
        {
            // Built after the buttons are in place, so a load failure leaves them visible and
            // shows the message in the status label.
            app = new AuthPOC2FingerPrintAPI("UIDAIFingerprintSensorAPI");
        }
        catch (Exception e)
        {
            showStatus("createGUI didn't complete successfully:" + e.getMessage());
            statusLabel.setText(e.getMessage());
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        try
        {
            if (e.getSource() instanceof JButton)
            {
                int fingerIndex = 0;
                if (e.getSource() == leftThumbButton)
                {
                    fingerIndex = 0;
                }
                else if (e.getSource() == leftIndexButton)
                {
                    fingerIndex = 1;
                }
                else if (e.getSource() == leftMiddleButton)
                {
                    fingerIndex = 2;
                }
                else if (e.getSource() == leftRingButton)
                {
                    fingerIndex = 3;
                }
                else if (e.getSource() == leftLittleButton)
                {
                    fingerIndex = 4;
                }
                else if (e.getSource() == rightThumbButton)
                {
                    fingerIndex = 5;
                }
                else if (e.getSource() == rightIndexButton)
                {
                    fingerIndex = 6;
                }
                else if (e.getSource() == rightMiddleButton)
                {
                    fingerIndex = 7;
                }
                else if (e.getSource() == rightRingButton)
                {
                    fingerIndex = 8;
                }
                else if (e.getSource() == rightLittleButton)
                {
                    fingerIndex = 9;
                }
                // The capture waits up to 30 seconds for a finger, so it runs on a thread of its own
                // and the event dispatch thread goes on drawing the applet.
                final int finger = fingerIndex;
                final JButton button = (JButton) e.getSource();
                // A lambda can only use final locals, which is why fingerIndex is copied into
                // finger first; each click starts its own thread.
                new Thread(() -> getFingerPrintTemplate(finger, button)).start();
            }
        }
        catch (Exception ex)
        {
            statusLabel.setText(ex.getMessage());
            showStatus(ex.getMessage());
        }
    }

    /**
     * Runs init() before every capture and only prints its result. Any failure, such as a failed
     * capture, a null sample, a null image or an image that is not a BufferedImage, lands in the
     * catch block. The slot is written only after the thumbnail is set, so an image failure leaves
     * the previous template in place. Button clicks call it on threads of their own, and their
     * captures run one at a time.
     */
    public synchronized void getFingerPrintTemplate(final int fingerIndex, final JButton button)
    {
        try
        {
            int returnValue = app.init();
            System.out.println("Init Api Return value: " + returnValue);

            Sample sample = app.captureSample(AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_PURPOSE_VERIFICATION, 30);
            // Success means exactly code 10. Sample's errorCode starts at 0, so a sample whose
            // code was never set counts as a failure, and its error string, possibly null, becomes
            // the message.
            if (sample.getErrorCode() != AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_CAPTURE_SUCCESSFUL)
            {
                throw new Exception(sample.getErrorString());
            }

            byte[] isotemplate = sample.getIso_19794_2_Template();
            byte[] image = sample.getRawImage();

            // The native side turns the raw bytes into a BMP image, which the next line casts to
            // BufferedImage.
            Image img = app.createImage(image, AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_IMAGE_BMP_FORMAT);
            BufferedImage bi = (BufferedImage) img;
            // Get type of image
            int type = bi.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bi.getType();
            // The BufferedImage constructor rejects TYPE_CUSTOM, hence the TYPE_INT_ARGB fallback
            // above.
            BufferedImage thumbnail = resizeImage(bi, type);
            button.setIcon(new ImageIcon(thumbnail));
            // Base64Coder.encode returns a char array, which becomes the stored string; a later
            // capture of the same finger overwrites the slot.
            fingerPrintInfo[fingerIndex] = new String(Base64Coder.encode(isotemplate));

            // Quality is shown as the raw int code, such as 18 for good or -18 for poor.
            showStatus("Result: " + sample.getErrorString() + " Quality: "
                    + sample.getSampleQuality() + ". Iso Template Length: "
                    + sample.getIsoTemplateSize());

            statusLabel.setText("Result: " + sample.getErrorString() + " Quality: "
                    + sample.getSampleQuality() + ". Iso Template Length: "
                    + sample.getIsoTemplateSize());
        }
        catch (Exception e)
        {
            statusLabel.setText(e.getMessage());
            showStatus(e.getMessage());
        }
    }

    /**
     * Scales the whole image into a fixed 60 by 70 box without keeping its aspect ratio: a 300 by
     * 400 source shrinks by 0.2 across and 0.175 down. The type must not be TYPE_CUSTOM, which the
     * caller replaces beforehand.
     */
    private static BufferedImage resizeImage(final BufferedImage originalImage, final int type)
    {
        BufferedImage resizedImage = new BufferedImage(60, 70, type);
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(originalImage, 0, 0, 60, 70, null);
        // Frees the graphics context once drawing is done.
        g.dispose();

        return resizedImage;
    }

    /**
     * Returns the field itself, so callers see later captures, and any change a caller makes to an
     * element shows up in this applet.
     */
    public String[] getFingerPrints()
    {
        return fingerPrintInfo;
    }

    /**
     * Runs the same capture and check as getFingerPrintTemplate, but returns the Base64 template
     * instead of storing it or making a thumbnail. It is not synchronized, so it can run beside a
     * button capture.
     */
    public String getFingerPrint()
    {
        try
        {
            int returnValue = app.init();
            System.out.println("Init Api Return value: " + returnValue);

            Sample sample = app.captureSample(AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_PURPOSE_VERIFICATION, 30);
            if (sample.getErrorCode() != AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_CAPTURE_SUCCESSFUL)
            {
                throw new Exception(sample.getErrorString());
            }

            byte[] isotemplate = sample.getIso_19794_2_Template();
            return new String(Base64Coder.encode(isotemplate));
        }
        catch (Exception e)
        {
            statusLabel.setText(e.getMessage());
            showStatus(e.getMessage());
            // Null on any failure, with the message shown in both the status label and the status
            // bar.
            return null;
        }
    }

}
