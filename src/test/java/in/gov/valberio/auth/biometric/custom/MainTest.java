/*
 * Runs custom.Main as a separate JVM on the test's class path and answers its menu over standard
 * input. Each test then checks the merged output text and the exit code. run sends one answer each
 * time new output ends with the "<<" prompt, then drains the rest and waits for the process to
 * exit. Template files are deleted before each test, so every run starts with nothing stored. A
 * capture writes CAPTURED, and the match test copies it to REFERENCE before asking for a match.
 */
package in.gov.valberio.auth.biometric.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * custom.Main as a user runs it: a process in the stand-in's working folder (the tests' working
 * folder), given one answer at each {@code <<} prompt.
 */
class MainTest
{
    /**
     * Serves both as the child's working folder and as the base for the fixture images.
     */
    private static final Path HERE = Path.of("").toAbsolutePath();
    /**
     * On the POSIX file system these tests need, these names are relative and resolve against the
     * working folder, which is HERE for the test and for the child.
     */
    private static final Path REFERENCE = Path.of("C:/temp/123456789.iso");
    private static final Path CAPTURED = Path.of("e:/tempalte.iso");

    /**
     * Set by run and read by the test after run returns.
     */
    private int exitCode;

    @BeforeEach
    void removeStoredTemplates() throws IOException
    {
        Files.deleteIfExists(REFERENCE);
        Files.deleteIfExists(CAPTURED);
        Files.deleteIfExists(Path.of("e:/MorphoFingerSensoroutput.png"));
    }

    private String run(Path folder, String finger, String... answers) throws Exception
    {
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName());
        builder.directory(folder.toFile()).redirectErrorStream(true);
        // An absolute path is needed because the child may run in another folder, such as the
        // empty temporary one.
        builder.environment().put("FINGER_IMAGE", HERE.resolve("fingers/" + finger).toString());
        Process process = builder.start();
        InputStream in = process.getInputStream();
        OutputStream answer = process.getOutputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (String line : answers)
        {
            // The check on size answered forces at least one new byte before a prompt counts, so a
            // "<<" already at the end of the buffer cannot take a second answer; end of stream
            // also stops the loop.
            int answered = output.size();
            int c;
            while ((output.size() == answered || !output.toString().endsWith("<<")) && (c = in.read()) >= 0)
            {
                output.write(c);
            }
            answer.write((line + "\n").getBytes());
            answer.flush();
        }
        // Reading to end of stream waits until the process closes its output, normally when it
        // exits.
        in.transferTo(output);
        // If the process is still running after 60 seconds, the assertion fails instead of the
        // call blocking.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        exitCode = process.exitValue();
        return output.toString();
    }

    @Test
    void capturesAndMatchesTheSameFingerButNotAnother() throws Exception
    {
        // The answers are 1 then 1 to capture, and 0 to leave the menu.
        String capture = run(HERE, "finger1.pgm", "1", "1", "0");
        assertTrue(capture.contains("Init Api Return value: 0\n"), capture);
        assertTrue(capture.contains("Capture Return value: 10\nCapture successful\nIso template length: 305\n"), capture);
        assertTrue(Files.size(Path.of("e:/MorphoFingerSensoroutput.png")) > 0);
        assertEquals(0, exitCode);

        // Copying the capture to the reference path gives the match run below the same finger to
        // compare against.
        Files.copy(CAPTURED, REFERENCE);
        String match = run(HERE, "finger1.pgm", "2", "0");
        assertTrue(match.contains("Templates match\n100\n"), match);

        // finger2 is captured and matched against finger1's reference, which is still in place.
        String other = run(HERE, "finger2.pgm", "1", "1", "2", "0");
        assertTrue(other.contains("Templates do not match\n"), other);
    }

    @Test
    void menuRejectsOtherNumbersAndEndsOnANonNumber() throws Exception
    {
        // 7 is rejected and the menu continues; "x" then ends the program with exit code 1.
        String output = run(HERE, "finger1.pgm", "7", "x");
        assertTrue(output.contains("Invalid choice..Please reexecute\n"), output);
        assertTrue(output.endsWith("Number format error\n"), output);
        assertEquals(1, exitCode);
    }

    @Test
    void captureWithoutAFingerAndMatchWithoutTemplatesAreReportedAndGoOn() throws Exception
    {
        // none.pgm does not exist, so the capture fails with -2 and writes no template; the later
        // match finds no file and reports a score of 0.
        String output = run(HERE, "none.pgm", "1", "1", "2", "0");
        assertTrue(output.contains("Capture Return value: -2\nUnable to capture: cannot read "), output);
        assertFalse(Files.exists(CAPTURED));
        assertTrue(output.contains("File not found\nInvalid template\n0\n"), output);
        assertEquals(0, exitCode);
    }

    @Test
    void captureFailsWithoutTheConfigurationFile(@TempDir Path empty) throws Exception
    {
        // The temporary folder has no conf/config.properties, so the capture fails and the process
        // exits with 1.
        String output = run(empty, "finger1.pgm", "1", "1");
        assertTrue(output.contains("conf/config.properties (No such file or directory)"), output);
        assertEquals(1, exitCode);
    }
}
