/*
 * Builds two small domain networks and a d score matrix in a temporary directory before each test,
 * runs an aligner on them through AlignerWrapper, and checks the pairs, seeds, order and scores it
 * reaches. Some tests read the aligner's alignment in memory; others use written to store it as
 * xgmml and read it back with Alignment, then compare, diff or sum those files. The expected pairs
 * follow from the scores below traced through the greedy, sphere and common-neighbour rules.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two small domain networks. Network 1: P1_s-P1_a, P1_s-P2_c, P1_a-P2_c, P2_c-P3_d. Network 2:
 * Q1_s-Q1_a, Q1_s-Q2_c, Q1_s-Q3_x, Q1_a-Q2_c, Q3_x-Q4_d, and Q5_e alone.
 */
public class AlignerTest {
	static final String[] NODES1 = {"P1_s", "P1_a", "P2_c", "P3_d"};
	static final String[] NODES2 = {"Q1_s", "Q1_a", "Q2_c", "Q3_x", "Q4_d", "Q5_e"};
	/**
	 * Keys are "node1 node2"; every pair not listed is written as 0.1, so each cross pair has a
	 * positive score and only the six listed ones differ.
	 */
	static final Map<String, String> SCORES = Map.of("P1_s Q1_s", "10", "P1_a Q1_a", "5", "P2_c Q3_x", "4",
			"P3_d Q5_e", "3", "P2_c Q2_c", "1", "P3_d Q4_d", "0.5");

	@TempDir
	Path dir;
	String params;

	@BeforeEach
	void writeNetworks() throws Exception {
		// Each edge is listed once, from one end only; EdgeList stores it from both ends, so P2_c
		// still sees P1_s and P1_a as neighbours.
		Files.writeString(dir.resolve("n1.adj"), "P1_s\tP1_a\tP2_c\nP1_a\tP2_c\nP2_c\tP3_d\n");
		// Q5_e stands alone on its line, so it is a node with no neighbours and no Graal sphere
		// around Q1_s ever reaches it.
		Files.writeString(dir.resolve("n2.adj"), "Q1_s\tQ1_a\tQ2_c\tQ3_x\nQ1_a\tQ2_c\nQ3_x\tQ4_d\nQ5_e\n");
		// Laid out the way populateNodeLists reads a matrix: the header cells after the first
		// become species-1 nodes, and the first cell of each later row becomes a species-2 node.
		StringBuilder matrix = new StringBuilder("d\t" + String.join("\t", NODES1) + "\n");
		for (String node2 : NODES2) {
			matrix.append(node2);
			for (String node1 : NODES1) {
				matrix.append("\t" + SCORES.getOrDefault(node1 + " " + node2, "0.1"));
			}
			matrix.append("\n");
		}
		Files.writeString(dir.resolve("d.txt"), matrix);
		params = dir.resolve("test.params").toString();
		Files.writeString(Path.of(params), dir.resolve("n1.adj") + "\n" + dir.resolve("n2.adj") + "\n\n\n"
				+ dir.resolve("<aligner>") + "\n\n" + dir.resolve("d.txt") + "\td\t1\t0\n");
	}

	/**
	 * Returns the wrapper only after align has run, so every caller sees a finished alignment.
	 */
	AlignerWrapper align(String aligner) throws Exception {
		AlignerWrapper aw = new AlignerWrapper(params, aligner);
		aw.aligner.align();
		return aw;
	}

	/**
	 * Compares by name, so expectations can be written as plain strings.
	 */
	static Map<String, String> pairs(Alignment alignment) {
		Map<String, String> result = new HashMap<String, String>();
		for (Node node1 : alignment.forward.keySet()) {
			result.put(node1.name, alignment.forward.get(node1).name);
		}
		return result;
	}

	/**
	 * The file it reads back is named after the aligner, e.g. Greedy.xgmml.
	 */
	Alignment written(String aligner) throws Exception {
		AlignerWrapper aw = align(aligner);
		aw.computeOrthologiesFound();
		aw.alignmentToFiles();
		return new Alignment(dir.resolve(aligner + ".xgmml").toString());
	}

	@Test
	void greedyTakesTheBestPairFirst() throws Exception {
		Alignment alignment = align("Greedy").aligner.alignment;
		// P2_c takes Q3_x (4) before P3_d can, so P3_d goes to its best free partner Q5_e.
		assertEquals(Map.of("P1_s", "Q1_s", "P1_a", "Q1_a", "P2_c", "Q3_x", "P3_d", "Q5_e"), pairs(alignment));
		// Pairs are kept in the order they were added, here by falling score 10, 5, 4, 3.
		assertEquals(List.of("P1_s", "P1_a", "P2_c", "P3_d"), alignment.order.stream().map(n -> n.name).toList());
		// GreedyAligner passes false for seed to alignQueue, and the test expects no seeds.
		assertTrue(alignment.seed.isEmpty());
	}

	@Test
	void graalAlignsSphereBySphere() throws Exception {
		Alignment alignment = align("Graal").aligner.alignment;
		// P3_d and Q4_d are both at distance 2 from the seed; Q5_e scores higher but is in no sphere.
		assertEquals(Map.of("P1_s", "Q1_s", "P1_a", "Q1_a", "P2_c", "Q3_x", "P3_d", "Q4_d"), pairs(alignment));
		// P1_s-Q1_s (10) is the only seed: its spheres reach every P node, P1_a and P2_c at radius
		// 1 and P3_d at radius 2, so no free pair is left to seed.
		assertEquals(Set.of(new Node("P1_s", 1)), alignment.seed);
	}

	@Test
	void cGraalPrefersCommonNeighboursOverScore() throws Exception {
		Alignment alignment = align("CGraal").aligner.alignment;
		// Q2_c shares two aligned neighbours with P2_c, Q3_x one, though Q3_x scores 4 to 1.
		assertEquals(Map.of("P1_s", "Q1_s", "P1_a", "Q1_a", "P2_c", "Q2_c", "P3_d", "Q5_e"), pairs(alignment));
		// After the first extension only P3_d is free, and P3_d-Q5_e (3) is the best pair left in
		// the queue, so it becomes a second seed; Q5_e has no neighbours, so nothing extends from
		// it.
		assertEquals(Set.of(new Node("P1_s", 1), new Node("P3_d", 1)), alignment.seed);
	}

	@Test
	void hGraalAssignsEveryDomainWithoutBindingSites() throws Exception {
		Map<String, String> pairs = pairs(align("HGraal").aligner.alignment);
		// Four pairs means each of the four P domains has a partner.
		assertEquals(4, pairs.size());
		assertEquals("Q1_s", pairs.get("P1_s"));
	}

	@Test
	void scoreEdgeCorrectnessAndText() throws Exception {
		Aligner aligner = align("Greedy").aligner;
		// The sum of the Greedy pair scores, 10 + 5 + 4 + 3 = 22.
		assertEquals(22.0, aligner.calcScore(), 1e-9);
		// Network 1 has fewer edges; P1_a-P2_c and P2_c-P3_d map to no edge.
		assertArrayEquals(new int[] {2, 2, 4}, aligner.calcEdgeCorrectness());
		// The text opens with a line starting with '!', which skipCommentLines passes over, then
		// one tab-separated pair per line in alignment order.
		assertTrue(aligner.alignmentToString().startsWith("! score = 22.0\nP1_s\tQ1_s\n"), aligner.alignmentToString());
	}

	@Test
	void debugPrintsAScoreRowPerPair() throws Exception {
		AlignerWrapper aw = align("Greedy");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Restored in finally, so a failing debug call can't leave later output going into the
		// buffer.
		System.setOut(new PrintStream(buffer));
		try {
			aw.debug();
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().split("\n");
		assertEquals("Species 1\tSpecies 2\t" + dir.resolve("d.txt") + "\tECScore\tTotal Score\tOrthologous", lines[0]);
		// Row 3 is the third pair after the header line; the scores are printed with four
		// decimals.
		assertEquals("P2_c\tQ3_x\t4.0000\t0.0000\t4.0000\tfalse", lines[3]);
	}

	@Test
	void natalieScoringFileScoresEveryPair() throws Exception {
		NatalieAligner aligner = (NatalieAligner) new AlignerWrapper(params, "Natalie").aligner;
		Path file = dir.resolve("natalie.scores");
		aligner.outputScoringFile(file.toString());
		List<String> lines = Files.readAllLines(file);
		// One line for each of the 4 x 6 cross pairs.
		assertEquals(24, lines.size());
		assertTrue(lines.contains("P1_s\tQ1_s\t0\t0\t0\t0\t0\t0\t0\t0\t0\t10.0000"), lines.toString());
	}

	@Test
	void writtenAlignmentReadsBackWithPairsSeedsAndScore() throws Exception {
		AlignerWrapper aw = align("CGraal");
		aw.computeOrthologiesFound();
		aw.alignmentToFiles();
		Alignment read = new Alignment(dir.resolve("CGraal.xgmml").toString());
		assertEquals(pairs(aw.aligner.alignment), pairs(read));
		assertEquals(aw.aligner.alignment.seed, read.seed);
		assertEquals(aw.aligner.calcScore(), read.score, 1e-9);
		// A node without its seed attribute reads as not seeded, and the pairs after it are kept.
		Path edited = dir.resolve("edited.xgmml");
		// Drops only the first seed attribute line, which is P1_s's, so P3_d alone reads back as
		// seeded.
		Files.writeString(edited, Files.readString(dir.resolve("CGraal.xgmml")).replaceFirst("\t\t<att name=\"seed\"[^\n]*\n", ""));
		read = new Alignment(edited.toString());
		assertEquals(pairs(aw.aligner.alignment), pairs(read));
		assertEquals(Set.of(new Node("P3_d", 1)), read.seed);
	}

	@Test
	void similarityAndDiffOfWrittenAlignments() throws Exception {
		Alignment greedy = written("Greedy");
		Alignment graal = written("Graal");
		assertEquals("P3_d - Q5_e\nP3_d - Q4_d\n", Alignment.diff(greedy, graal));
		// Three of the four pairs agree.
		assertEquals(0.75, Alignment.calcSimilarity(greedy, graal), 1e-9);
	}

	@Test
	void sumCountsEachPairOverAlignments() throws Exception {
		String sum = Alignment.sum(Set.of(written("Greedy"), written("Graal"), written("CGraal")));
		assertTrue(sum.startsWith("P1_"), sum);
		// Each count is the number of the three alignments holding the pair: P2_c-Q3_x comes from
		// Greedy and Graal, P2_c-Q2_c from CGraal alone, P3_d-Q5_e from Greedy and CGraal.
		for (String line : List.of("P1_s - Q1_s - Count: 3.0", "P2_c - Q3_x - Count: 2.0", "P2_c - Q2_c - Count: 1.0",
				"P3_d - Q5_e - Count: 2.0", "P3_d - Q4_d - Count: 1.0")) {
			assertTrue(sum.contains(line + "\n"), sum);
		}
	}

	@Test
	void proteinMappingMergesTheNodesOfAProtein() throws Exception {
		// Names are cut at their first '_': P1_s-Q1_s and P1_a-Q1_a both give P1 to Q1, so P1 ends
		// with one partner.
		assertEquals(Map.of("P1", Set.of("Q1"), "P2", Set.of("Q3"), "P3", Set.of("Q5")), written("Greedy").proteinMapping());
	}
}
