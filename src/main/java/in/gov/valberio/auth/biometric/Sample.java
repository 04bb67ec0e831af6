/*
 * Mutable holder for one capture, as returned by the native captureSample. The applet reads its
 * errorCode, errorString, ISO 19794-2 template, raw image, sample quality and template size. Every
 * field has a plain getter and setter except nfiq, which has neither.
 */
package in.gov.valberio.auth.biometric;

public class Sample
{
    byte[] rawImage = null;
    byte[] iso_19794_2_Template = null;
    byte[] iso_19794_4_Image = null;

    int rawImageSize = 0;
    int rawImageWidth = 0;
    int rawImageHeight = 0;
    int isoTemplateSize = 0;
    /**
     * Kept apart from rawImageSize, and neither size is checked against the arrays.
     */
    int isoRawImageSize = 0;

    int nfiq = 0;
    /**
     * Stays -1 until setFpCaptureTime is called.
     */
    long fpCaptureTime = -1;

    public long getFpCaptureTime()
    {
        return fpCaptureTime;
    }

    public void setFpCaptureTime(final long fpCaptureTime)
    {
        this.fpCaptureTime = fpCaptureTime;
    }

    public int getIsoRawImageSize()
    {
        return isoRawImageSize;
    }

    public void setIsoRawImageSize(final int isoRawImageSize)
    {
        this.isoRawImageSize = isoRawImageSize;
    }

    /**
     * A sample whose quality is never set reads as good.
     */
    int sampleQuality = AuthPOC2FingerPrintAPI.FINGERPRINT_API_DEVICE_SAMPLE_QUALITY_GOOD;

    String errorString = null;

    /**
     * 0 is not FINGERPRINT_API_DEVICE_CAPTURE_SUCCESSFUL (10), so the applet treats a Sample whose
     * code was never set as a failed capture, and errorString is then still null.
     */
    int errorCode = 0;

    public byte[] getRawImage()
    {
        return rawImage;
    }

    public void setRawImage(final byte[] rawImage)
    {
        this.rawImage = rawImage;
    }

    public byte[] getIso_19794_2_Template()
    {
        return iso_19794_2_Template;
    }

    /**
     * The parameter lacks the field's last underscore, so the assignment needs no this.
     */
    public void setIso_19794_2_Template(final byte[] iso_19794_2Template)
    {
        iso_19794_2_Template = iso_19794_2Template;
    }

    public byte[] getIso_19794_4_Image()
    {
        return iso_19794_4_Image;
    }

    public void setIso_19794_4_Image(final byte[] iso_19794_4Image)
    {
        iso_19794_4_Image = iso_19794_4Image;
    }

    public int getRawImageSize()
    {
        return rawImageSize;
    }

    public void setRawImageSize(final int rawImageSize)
    {
        this.rawImageSize = rawImageSize;
    }

    public int getRawImageWidth()
    {
        return rawImageWidth;
    }

    public void setRawImageWidth(final int rawImageWidth)
    {
        this.rawImageWidth = rawImageWidth;
    }

    public int getRawImageHeight()
    {
        return rawImageHeight;
    }

    public void setRawImageHeight(final int rawImageHeight)
    {
        this.rawImageHeight = rawImageHeight;
    }

    public int getIsoTemplateSize()
    {
        return isoTemplateSize;
    }

    public void setIsoTemplateSize(final int isoTemplateSize)
    {
        this.isoTemplateSize = isoTemplateSize;
    }

    public int getSampleQuality()
    {
        return sampleQuality;
    }

    public void setSampleQuality(final int sampleQuality)
    {
        this.sampleQuality = sampleQuality;
    }

    public String getErrorString()
    {
        return errorString;
    }

    public void setErrorString(final String errorString)
    {
        this.errorString = errorString;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(final int errorCode)
    {
        this.errorCode = errorCode;
    }

}
