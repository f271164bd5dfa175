package bribetor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the selection of voxels of a MRSI grid: a text file, one line a row,
 * whitespace-separated 0 or 1 per voxel.
 */
public class MrsiTxtReader {

	/**
	 * @return selection[x][y], true when the voxel in column x of row y is selected
	 * @throws IOException when the grid is empty, ragged or holds other values than 0 and 1
	 */
	public static boolean[][] read(File file) throws IOException {
		Vector rows = new Vector();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				if (!st.hasMoreTokens())
					continue;
				Vector row = new Vector();
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if (!token.equals("0") && !token.equals("1"))
						throw new IOException("value " + token + " is not 0 or 1 in " + file);
					row.addElement(new Boolean(token.equals("1")));
				}
				if (rows.size() > 0 && row.size() != ((Vector) rows.elementAt(0)).size())
					throw new IOException("row " + (rows.size() + 1) + " has not the length of the first one in " + file);
				rows.addElement(row);
			}
		} finally {
			reader.close();
		}
		if (rows.size() == 0)
			throw new IOException("no voxel in " + file);
		int width = ((Vector) rows.elementAt(0)).size();
		boolean[][] selection = new boolean[width][rows.size()];
		for (int y = 0; y < rows.size(); y++)
			for (int x = 0; x < width; x++)
				selection[x][y] = ((Boolean) ((Vector) rows.elementAt(y)).elementAt(x)).booleanValue();
		return selection;
	}
}
