/*
 * Checks the SVD water-suppression command-line program by starting it in a separate JVM, inside a
 * fresh temporary directory, exactly as a user would. One test writes a two-voxel MRUI file and a
 * voxel list, then runs the program with a bound around 0 Hz. It checks that the header values
 * survive, that the 0 Hz line is gone from the listed voxel, and that the other voxel is copied
 * unchanged. The other test feeds malformed argument lists and expects exit code 1 with the usage
 * text.
 */
package bribetor.preprocessing;

import static org.junit.Assert.*;

import bribetor.Data;
import bribetor.TestSupport;
import bribetor.conversion.FileManagementWrite;
import bribetor.conversion.fileMru;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SVDSuppCmdLineTest {

	static final int N = 512;
	static final double STEP = 0.5;

	/** lines at 0, 150 and -300 Hz, the first one the water */
	private static double[][] signal(boolean water) {
		double[] hz = {0, 150, -300};
		double[] f = new double[3];
		for (int k = 0; k < 3; k++)
			f[k] = hz[k] * STEP / 1000;
		// Setting only the water amplitude to 0 yields the signal the program is expected to leave
		// behind.
		return TestSupport.lines(N, new double[] {water ? 100 : 0, 5, 2}, new double[] {0.01, 0.02, 0.005}, f, new double[] {0.3, -1, 2}, 0);
	}

	/** runs the program as its user does, returns its exit code and output */
	private static Object[] run(File dir, String... args) throws Exception {
		// Reusing this JVM's java binary and class path lets the child process run the classes
		// under test.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SVDSuppCmdLine.class.getName()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets the usage message be found whichever stream it is
		// printed on.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// The output is read fully before waitFor, so the child never stalls on a full pipe.
		String output = new String(process.getInputStream().readAllBytes());
		// The exit code is boxed to an Integer, so the callers' assertEquals against an int
		// literal compares equal values.
		return new Object[] {process.waitFor(), output};
	}

	@Test
	public void waterInsideTheBoundsIsRemoved() throws Exception {
		File dir = Files.createTempDirectory("svdsupp").toFile();
		double[][][] voxels = {signal(true), signal(true)};
		// The transmitter frequency, zero-order phase, begin time, hzref and ppmref asserted below
		// are the 64e6, 0.125, 0.3, 12.5 and 4.7 written here.
		FileManagementWrite.SaveMruFromRawSignalS(new File(dir, "scan").getPath(), STEP, 1.5, 64e6, 0, 12.5, 4.7, 0.125, 0.3, N, voxels);
		Files.write(new File(dir, "mrsi.txt").toPath(), "1 0\n".getBytes());

		// The bounds -50..50 Hz enclose only the 0 Hz line; the lines at 150 and -300 Hz lie
		// outside them.
		Object[] result = run(dir, "-m", "mrsi.txt", "-k", "10", "-b", "-50", "50", "scan.mrui");
		// The program's output is the failure message, so a failed run shows what it printed.
		assertEquals(result[1].toString(), 0, result[0]);
		Data out = new fileMru(new File(dir, "scan_SVDSup.mrui").getPath()).loadMru();
		assertEquals(64e6, out.getTransmitterFrequency(), 0);
		assertEquals(0.125, out.zeroOrderPhase, 0);
		assertEquals(0.3, out.beginTime, 0);
		assertEquals(12.5, out.hzref, 0);
		assertEquals(4.7, out.ppmref, 0);
		double[][] left = signal(false);
		for (int n = 0; n < N; n++) {
			assertEquals(left[0][n], out.getSignal(0)[0][n], 0.05);
			assertEquals(left[1][n], out.getSignal(0)[1][n], 0.05);
		}
		// the voxel mrsi.txt leaves out is written unchanged
		assertArrayEquals(voxels[1][0], out.getSignal(1)[0], 0);
		assertArrayEquals(voxels[1][1], out.getSignal(1)[1], 0);
	}

	@Test
	public void badArgumentsGiveTheUsage() throws Exception {
		File dir = Files.createTempDirectory("svdsupp").toFile();
		// The bad argument lists are: no arguments, -k and -m without a value, -b with one bound,
		// and -b with its bounds reversed.
		String[][] bad = {{}, {"-k"}, {"-m"}, {"-b", "50"}, {"-b", "50", "-50", "scan.mrui"}};
		for (String[] args : bad) {
			Object[] result = run(dir, args);
			assertEquals(Arrays.toString(args), 1, result[0]);
			assertTrue(result[1].toString().contains("usage : "));
		}
		// A missing input file is reported but is not a usage error, so the exit code stays 0.
		Object[] result = run(dir, "missing.mrui");
		assertEquals(0, result[0]);
		assertTrue(result[1].toString().contains("File missing.mrui not found"));
	}
}
