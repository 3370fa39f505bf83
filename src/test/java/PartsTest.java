/*
 * Checks the parts the aligners build on, each apart from any aligner: EdgeList reading an
 * adjacency file, Node naming, equality and order, the distances between two ScoringMatrix
 * objects, and the row printing of IsoRankAligner.printMatrix.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PartsTest {
	@TempDir
	Path dir;

	@Test
	void edgeListIsUndirectedAndCountsEachEdgeOnce() throws Exception {
		Path file = dir.resolve("net.adj");
		// a-b is listed from both ends; d stands alone; comments and blank lines are skipped.
		Files.writeString(file, "! comment\na\tb\tc\n\nb\ta\nd\n");
		EdgeList edges = new EdgeList(file.toString(), 2);
		// Two edges, a-b and a-c: on the line "b a", b's set already holds a from the first line,
		// so adjacent.add returns false and the edge is not counted again.
		assertEquals(2, edges.size);
		assertTrue(edges.areAdjacent(new Node("c", 2), new Node("a", 2)));
		assertTrue(edges.checkEdge(new Node("a", 2), new Node("b", 2)));
		assertFalse(edges.areAdjacent(new Node("b", 2), new Node("c", 2)));
		// Nodes of species 1 are other keys than those read as species 2, since equals compares
		// species too.
		assertFalse(edges.areAdjacent(new Node("a", 1), new Node("b", 1)));
		// A node alone on its line is a key with an empty set, unlike an unknown node, for which
		// getAdjacent returns a new empty set.
		assertTrue(edges.edges.get(new Node("d", 2)).isEmpty());
		assertTrue(edges.getAdjacent(new Node("unknown", 2)).isEmpty());
	}

	@Test
	void nodeRules() {
		assertEquals("P12", new Node("P12_PF00069_2", 1).getProteinName());
		assertEquals("P12", new Node("P12", 1).getProteinName());
		assertNotEquals(new Node("a", 1), new Node("a", 2));
		assertEquals(Set.of(new Node("a", 1)), Set.of(new Node("a", 1)));
		// Names compare first, so a comes before b though its species is higher; species decides
		// only between equal names.
		assertTrue(new Node("a", 2).compareTo(new Node("b", 1)) < 0);
		assertTrue(new Node("a", 1).compareTo(new Node("a", 2)) < 0);
	}

	@Test
	void matrixDistances() throws Exception {
		ScoringMatrix first = new ScoringMatrix("first");
		ScoringMatrix second = new ScoringMatrix("second");
		Node x = new Node("x", 1);
		first.set(x, new Node("y", 2), 0.1);
		first.set(x, new Node("z", 2), 0.5);
		second.set(x, new Node("y", 2), 0.4);
		second.set(x, new Node("z", 2), 0.1);
		// Edit distance 0.7 = |0.1 - 0.4| + |0.5 - 0.1|; Euclidean distance: the squared
		// differences 0.09 + 0.16 = 0.25, divided by the 2 entries, then the square root.
		assertEquals(0.7, ScoringMatrix.getEditDistance(first, second), 1e-9);
		assertEquals(Math.sqrt(0.25 / 2), ScoringMatrix.getEuclideanDistance(first, second), 1e-9);
		second.set(new Node("w", 1), new Node("y", 2), 0.1);
		// second now holds an entry for a species-1 node that first lacks, and the call is
		// expected to throw.
		assertThrows(Exception.class, () -> ScoringMatrix.getEditDistance(first, second));
	}

	@Test
	void printMatrixPrintsRows() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			IsoRankAligner.printMatrix(new Double[][] {{1.0, 2.0}, {3.0, 4.0}});
		} finally {
			System.setOut(out);
		}
		// Each value is followed by a space and each row by a line break; line separators are made
		// "\n" so the check holds on every platform.
		assertEquals("1.0 2.0 \n3.0 4.0 \n", buffer.toString().replace(System.lineSeparator(), "\n"));
	}
}
