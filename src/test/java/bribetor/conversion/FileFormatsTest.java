/*
 * Checks the file formats around the quantitation: a saved .mrui file read back, the results text
 * file, JCAMP-DX NTUPLES and Bruker parameter files, the splitting of JCAMP lines into parts, and
 * the MRSI voxel grid. Each input file goes into a fresh temporary folder, so the tests do not see
 * each other's files.
 */
package bribetor.conversion;

import static org.junit.Assert.*;

import bribetor.Data;
import bribetor.Mrui;
import bribetor.TestSupport;
import bribetor.conversion.jcamp.JcampBlock;
import bribetor.conversion.jcamp.JcampLoader;
import bribetor.utils.MrsiTxtReader;
import bribetor.utils.ResultsNew3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class FileFormatsTest {

	private static File write(String name, String text) throws IOException {
		File file = new File(Files.createTempDirectory("formats").toFile(), name);
		// ISO-8859-1 keeps each character to one byte.
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
		return file;
	}

	/**
	 * Each data row gives an X index, then two values scaled by that part's FACTOR, so the real
	 * part reads 1, 2, 3, 4 and the imaginary part 0.5, 1, 1.5, 2.
	 */
	private static final String NTUPLES = "##TITLE= test fid\n##JCAMP-DX= 5.00 $$ version\n"
			+ "##DATA TYPE= NMR FID\n##DATA CLASS= NTUPLES\n##.OBSERVE FREQUENCY= 100.0\n"
			+ "##.OBSERVE NUCLEUS= P\n##NTUPLES= NMR FID\n##VAR_NAME= TIME, FID/REAL, FID/IMAG\n"
			+ "##SYMBOL= X, R, I\n##VAR_TYPE= INDEPENDENT, DEPENDENT, DEPENDENT\n"
			+ "##VAR_FORM= AFFN, AFFN, AFFN\n##VAR_DIM= 4, 4, 4\n"
			+ "##UNITS= SECONDS, ARBITRARY UNITS, ARBITRARY UNITS\n##FIRST= 0.0, 1.0, 0.5\n"
			+ "##LAST= 0.003, 4.0, 2.0\n##FACTOR= 0.001, 1.0, 0.5\n"
			+ "##PAGE= N=1\n##DATA TABLE= (X++(R..R)), XYDATA\n0 1.0 2.0\n2 3.0 4.0\n"
			+ "##PAGE= N=2\n##DATA TABLE= (X++(I..I)), XYDATA\n0 1.0 2.0\n2 3.0 4.0\n"
			+ "##END NTUPLES= NMR FID\n##END=\n";

	@Test
	public void savedFileReadsBackTheSameSignalsAndHeader() throws Exception {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6,
				TestSupport.lines(32, new double[] {1}, new double[] {0.01}, new double[] {0.1}, new double[] {0.2}, 0.1),
				TestSupport.lines(32, new double[] {2}, new double[] {0.02}, new double[] {-0.2}, new double[] {1}, 0.1));
		mrui.data.setHeader(0.5, 1.5, 25.9e6, 1, false, 357.3, 4.7);
		mrui.data.setPhases(0.25, 0.1);
		// With no file name set, saving writes untitled.mrui into the working folder.
		mrui.saveFile();
		File saved = new File(mrui.options.getWorkingDirPath(), "untitled.mrui");
		try {
			Data read = new fileMru(saved.getPath()).loadMru();
			assertEquals(mrui.data.getHeader(), read.getHeader());
			// The two values given to setPhases must come back as zeroOrderPhase and beginTime.
			assertEquals(0.25, read.zeroOrderPhase, 0);
			assertEquals(0.1, read.beginTime, 0);
			assertEquals("untitled.mrui", read.getSaveNameOfFile());
			assertEquals(2, read.getSignalsNb());
			// The samples are compared with zero tolerance, so the format must keep every value
			// exactly.
			for (int s = 0; s < 2; s++)
				for (int part = 0; part < 2; part++)
					assertArrayEquals(mrui.data.getSignal(s)[part], read.getSignal(s)[part], 0);
		} finally {
			saved.delete();
		}
		try {
			// Once the file is deleted, loading must fail with FileNotFoundException.
			new fileMru(saved.getPath()).loadMru();
			fail();
		} catch (FileNotFoundException e) {
		}
	}

	@Test
	public void resultsFileHoldsEveryPeak() throws Exception {
		Mrui mrui = TestSupport.mrui(0.5, 25.9e6, new double[2][8]);
		File file = new File(mrui.options.getWorkingDirPath(), "untitled_results.txt");
		try {
			// no result yet: an earlier file stays as it was
			Files.write(file.toPath(), "earlier".getBytes());
			// With no result, write returns before it opens the file, so the earlier text
			// survives.
			new ResultsNew3().saveResults(mrui);
			assertEquals("earlier", new String(Files.readAllBytes(file.toPath())));

			mrui.data.findResult();
			mrui.data.result.nameOfAlgorithm = "HLSVD";
			mrui.data.result.addFID(0, 0.5);
			// At a 0.5 ms step, values per point turn to Hz through 1000/0.5 = 2000: frequency
			// 0.05 gives 100 Hz and damping 0.01 gives 20 Hz, while pi/2 gives 90 degrees.
			mrui.data.result.setResultAt(0, new double[] {3, 4}, new double[] {0.01, 0.02}, null,
					new double[] {0.05, -0.1}, new double[] {Math.PI / 2, 0});
			mrui.data.result.setResultErrorAt(0, new double[] {0.3, 0.4}, new double[] {0, 0}, new double[] {0, 0},
					new double[] {0.001, 0.002}, new double[] {0, 0});
			mrui.data.result.setNoiseLevel(2, 0.5);
			// Setting the first peak's amplitude of 3 to 12 gives a factor of 4, so the second
			// peak's 4 becomes 16.
			mrui.data.result.calculateAbsoluteAmplitudes(0, 12);
			new ResultsNew3().saveResults(mrui);
			List<String> lines = Files.readAllLines(file.toPath());
			assertEquals("Algorithm: HLSVD", lines.get(0));
			// The algorithm line, the column header, and one row for each peak.
			assertEquals(4, lines.size());
			// amplitudes times 12 / 3, errors at noise 0.5
			assertEquals("1\t1\t100.0\t20.0\t12.0\t90.0\t1.0\t0.0\t0.6\t0.0", lines.get(2));
			// The second row has frequency -0.1*2000 = -200, damping 40, amplitude 16 and
			// frequency error 0.002*0.5*2000 = 2.0.
			assertTrue(lines.get(3).startsWith("1\t2\t-200.0\t40.0\t16.0\t0.0\t2.0"));
		} finally {
			file.delete();
		}
	}

	@Test
	public void jcampNtuplesGiveTheirSignal() throws Exception {
		Data data = new JcampLoader(write("fid.dx", NTUPLES).getPath()).getDat();
		assertEquals(1, data.getSignalsNb());
		assertArrayEquals(new double[] {1, 2, 3, 4}, data.getSignal(0)[0], 0);
		assertArrayEquals(new double[] {0.5, 1, 1.5, 2}, data.getSignal(0)[1], 0);
		// The X factor of 0.001 s per point gives a 1 ms step, both for the data and for the
		// signal's sampling interval.
		assertEquals(1.0, data.stepTime, 1e-12);
		assertEquals(1.0, data.getFIDAt(0).samplingInterval, 1e-12);
		// OBSERVE FREQUENCY is given in MHz, so 100.0 becomes 100e6 Hz.
		assertEquals(100e6, data.getTransmitterFrequency(), 0);
		assertEquals(1.0, data.nucleus, 0);
		// a line under the second page's label continues that label
		data = new JcampLoader(write("pages.dx", NTUPLES.replace("##PAGE= N=2\n", "##PAGE =\nN=2\n")).getPath()).getDat();
		assertArrayEquals(new double[] {0.5, 1, 1.5, 2}, data.getSignal(0)[1], 0);
		try {
			// The constructor already opens the file, so a missing file fails there.
			new JcampLoader(new File(write("none", "").getParentFile(), "missing.dx").getPath());
			fail();
		} catch (FileNotFoundException e) {
		}

		JcampLoader invalid = new JcampLoader(write("bad.dx", NTUPLES.replace("##.OBSERVE NUCLEUS= P\n", "")).getPath());
		// Without the nucleus label, the first block is invalid, and the cause names that label
		// with its spaces removed.
		invalid.CheckBlock();
		assertEquals("label : ##.OBSERVENUCLEUS= is absent", ((JcampBlock) invalid.vecOfBlock.elementAt(0)).getInvalidcause());
	}

	@Test
	public void brukerParametersComeInOrder() throws Exception {
		String parameters = "##TITLE= Parameter file, UXNMR\n##JCAMP-DX= 5.0\n##$AQ_mod= 1\n"
				+ "##$NUCLEUS= P\n##$TD= 1024\n##$SFO1= 25.9\n##$SWH= 2000.0\n##$DE= 6.5\n##END=\n";
		Vector values = new JcampLoader(write("acqus", parameters).getPath()).getParamBruker();
		// The values come in a fixed order: the text after the title's comma, the acquisition mode
		// as a Double, the nucleus with its leading space, the point count as an Integer, SFO1
		// turned from MHz to Hz, then SWH and DE as given.
		assertEquals("UXNMR", values.elementAt(0));
		assertEquals(1.0, values.elementAt(1));
		assertEquals(" P", values.elementAt(2));
		assertEquals(1024, values.elementAt(3));
		assertEquals(25.9e6, (Double) values.elementAt(4), 1e-3);
		assertEquals(2000.0, values.elementAt(5));
		assertEquals(6.5, values.elementAt(6));
		try {
			// Two parameter blocks in one file are refused with filerror.
			new JcampLoader(write("two", parameters + parameters).getPath()).getParamBruker();
			fail();
		} catch (filerror e) {
		}
	}

	@Test
	public void jcampLinesKeepTheirParts() throws Exception {
		File file = write("lines.dx", "##TITLE=\r\n10+20-30 $$ note\r\n\r\n$$ only a comment\r\n##DATA TYPE= NMR FID\n0 1.0 0.5");
		FileManagementRead read = new FileManagementRead(file.getPath(), true);
		// The label and its value come apart, and an empty value stays as an empty string.
		Vector title = read.ReadAJcampLine(0);
		assertEquals("##TITLE=", title.elementAt(0));
		assertEquals("", title.elementAt(1));
		Vector signs = read.ReadAJcampLine(1);
		assertEquals(1, signs.size());
		// The $$ comment is stripped but the space before it stays, and the signed numbers stay
		// one element.
		assertEquals("10+20-30 ", signs.elementAt(0));
		// The blank line and the comment-only line are skipped, so index 2 is the DATA TYPE label
		// with its spaces removed, and its value keeps its leading space.
		Vector label = read.ReadAJcampLine(2);
		assertEquals("##DATATYPE=", label.elementAt(0));
		assertEquals(" NMR FID", label.elementAt(1));
		// The last line has no line end and is still read, and CR LF and LF both end lines.
		Vector data = read.ReadAJcampLine(3);
		assertEquals(1, data.size());
		assertEquals("0 1.0 0.5", data.elementAt(0));
		assertEquals(0, read.AvailablePsb());

		// With false, the $$ comment stays in the line.
		read = new FileManagementRead(write("kept.dx", "1 2 $$ kept\n").getPath(), false);
		assertEquals("1 2 $$ kept", read.ReadAJcampLine(0).elementAt(0));
	}

	@Test
	public void mrsiGridReadsColumnsOfRows() throws Exception {
		boolean[][] grid = MrsiTxtReader.read(write("mrsi.txt", "1 0 1\n0 0 1\n"));
		// The grid is indexed by column, then row: three columns of two rows.
		assertEquals(3, grid.length);
		assertEquals(2, grid[0].length);
		// grid[2][1] is row 1, column 2, which holds 1.
		assertTrue(grid[2][1]);
		assertFalse(grid[1][0]);
		// A ragged grid, a value other than 0 or 1, and an empty file must each raise IOException.
		for (String bad : new String[] {"1 0\n1\n", "1 2\n", ""}) {
			try {
				MrsiTxtReader.read(write("bad.txt", bad));
				fail(bad);
			} catch (IOException e) {
			}
		}
	}
}
