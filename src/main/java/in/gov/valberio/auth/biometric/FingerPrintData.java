/*
 * Mutable holder for the value returned by the native getAllData: a raw image, an ISO 19794-2
 * template and 19794-4 image, their sizes, a sample quality, a match flag and score, several text
 * fields, an AWT image, an error string and a return code. Each field has package access and a
 * plain getter and setter, and nothing here checks that the sizes agree with the arrays.
 */
package in.gov.valberio.auth.biometric;

import java.awt.Image;

public class FingerPrintData
{
    /**
     * rawImageSize, rawImageWidth and rawImageHeight are kept apart from this array and stay 0
     * until set, whatever the array holds.
     */
    byte[] rawImage;
    byte[] iso_19794_2_Template;
    byte[] iso_19794_4_Image;

    int rawImageSize;
    int rawImageWidth;
    int rawImageHeight;
    int isoTemplateSize;

    /**
     * Defaults to 0 here, unlike Sample, where it defaults to
     * FINGERPRINT_API_DEVICE_SAMPLE_QUALITY_GOOD.
     */
    int sampleQuality;

    /**
     * false and 0 until set, the same as Java's defaults.
     */
    boolean matchFound = false;

    int matchScore = 0;
    /**
     * Make, Model, Vendor, Name and Version start with a capital, so their setters assign without
     * this; serialNumber does not, so its setter needs this.
     */
    String Make;

    String Model;
    String serialNumber;

    String Vendor;

    String Name;

    String Version;

    /**
     * An AWT image held next to the raw bytes; nothing here derives one from the other.
     */
    Image image;

    String errorString;

    int retCode;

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

    public void setIso_19794_2_Template(final byte[] iso_19794_2_Template)
    {
        this.iso_19794_2_Template = iso_19794_2_Template;
    }

    public byte[] getIso_19794_4_Image()
    {
        return iso_19794_4_Image;
    }

    public void setIso_19794_4_Image(final byte[] iso_19794_4_Image)
    {
        this.iso_19794_4_Image = iso_19794_4_Image;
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

    public boolean isMatchFound()
    {
        return matchFound;
    }

    public void setMatchFound(final boolean matchFound)
    {
        this.matchFound = matchFound;
    }

    public int getSampleQuality()
    {
        return sampleQuality;
    }

    public void setSampleQuality(final int sampleQuality)
    {
        this.sampleQuality = sampleQuality;
    }

    public int getMatchScore()
    {
        return matchScore;
    }

    public void setMatchScore(final int matchScore)
    {
        this.matchScore = matchScore;
    }

    public String getMake()
    {
        return Make;
    }

    /**
     * The parameter make differs from the field Make only in letter case, so the unqualified
     * assignment writes the field.
     */
    public void setMake(final String make)
    {
        Make = make;
    }

    public String getModel()
    {
        return Model;
    }

    public void setModel(final String model)
    {
        Model = model;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(final String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getVendor()
    {
        return Vendor;
    }

    public void setVendor(final String vendor)
    {
        Vendor = vendor;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(final String name)
    {
        Name = name;
    }

    public String getVersion()
    {
        return Version;
    }

    public void setVersion(final String version)
    {
        Version = version;
    }

    public Image getImage()
    {
        return image;
    }

    public void setImage(final Image image)
    {
        this.image = image;
    }

    /**
     * Null until set; nothing here fills it from retCode.
     */
    public String getErrorString()
    {
        return errorString;
    }

    public void setErrorString(final String errorString)
    {
        this.errorString = errorString;
    }

    public int getRetCode()
    {
        return retCode;
    }

    public void setRetCode(final int retCode)
    {
        this.retCode = retCode;
    }

}
