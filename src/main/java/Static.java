import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.HashSet;

/**
 * Settings and helpers shared by every class.
 */
public class Static {
	public static boolean debug = false;
	public static DecimalFormat fourDecimals = new DecimalFormat("0.0000");

	/**
	 * Returns the next line that does not start with '!', blank lines included, or null at the
	 * end of the file.
	 */
	public static String skipCommentLines (BufferedReader in) throws Exception {
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.startsWith("!")) {
				return line;
			}
		}
		return null;
	}

	public static void debugOutput (String output) {
		if (debug) {
			System.out.println(output);
		}
	}

	/**
	 * Adds the header cells after the first of a scoring-matrix file to set1 as species-1 nodes,
	 * and the first cell of each later line to set2 as species-2 nodes.
	 */
	public static void populateNodeLists (HashSet<Node> set1, HashSet<Node> set2, String filename) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String[] headers = in.readLine().split("\t");
		for (int i = 1; i < headers.length; i++) {
			set1.add(new Node(headers[i], 1));
		}
		String line;
		while ((line = in.readLine()) != null) {
			set2.add(new Node(line.split("\t")[0], 2));
		}
		in.close();
	}
}
