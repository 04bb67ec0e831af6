package in.gov.valberio.auth.biometric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class Utils
{

    /**
     * Reads the whole file into one array sized by the file length. Returns null if the path is
     * missing, is not a regular file, or fails to open or read. A short read still returns the
     * full-size array, with the unread tail left as zeros.
     */
    public static byte[] populateArray(File f)
    {
        int ft = 0;
        byte rgbyte[] = null;
        try
        {
            if (f.exists() && f.isFile())
            {
                ft = (int) f.length();
                rgbyte = new byte[ft];
                FileInputStream st = new FileInputStream(f);
                int n = 0;
                // i starts at 1 so the first read always runs. The loop stops when the array is
                // full or read returns -1. The file is closed on a read error too.
                try (st)
                {
                    for (int i = 1; n < rgbyte.length && i >= 0; n += i)
                    {
                        i = st.read(rgbyte, n, rgbyte.length - n);
                    }
                }

                if (n < rgbyte.length)
                {
                    System.out.println("Could not completely read file " + f.getName());
                }
                return rgbyte;
            }
            else
            {
                System.out.println("File not found");
                return null;
            }
        }
        catch (FileNotFoundException e)
        {
            System.out.println("File not found");
        }
        catch (IOException e)
        {
            System.out.println("File read error");
        }

        return null;
    }

    /**
     * Replaces any existing file. Errors are only printed, so the caller cannot tell whether the
     * write succeeded.
     */
    public static void saveToFile(String sFileName, byte[] byteArray)
    {
        try
        {
            File file = new File(sFileName);
            FileOutputStream fos = new FileOutputStream(file);
            // Closed on a write error too.
            try (fos)
            {
                fos.write(byteArray);
                System.out.println("Saving at " + sFileName);
            }
            catch (IOException e)
            {

                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {

            e.printStackTrace();
        }
    }

    /**
     * SwingUtilities.invokeAndWait, except that on the event dispatch thread itself, where an
     * applet host such as IcedTea-Web calls init, the runnable runs at once.
     */
    public static void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeAndWait(runnable);
        }
    }
}
