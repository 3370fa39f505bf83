/*
 * Runs each program's main in a separate JVM and checks the files it writes. The JVM uses the
 * test's own java binary and class path, and its working directory is a temporary copy of
 * example/. The copy is made once and shared by every test in the class. run fails the test on a
 * nonzero exit and shows the program's whole output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each start run as its users run it, in a copy of example/ as the working directory.
 */
public class StartsTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void copyExample() throws Exception {
		Path example = Path.of("example");
		try (Stream<Path> files = Files.walk(example)) {
			// The cast lets a for-each loop walk the stream; Files.walk yields a directory before
			// its entries, so createDirectories runs before the files inside it are copied.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = dir.resolve(example.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
	}

	static String run(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, and it is read in full before waitFor, so
		// a child with much output can't block on a full pipe.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	@ParameterizedTest
	@CsvSource({"GreedyPlus, 8, true", "Greedy, 8, false", "SSE, 3, true", "CGraal, 8, true", "Graal, 8, true",
			"HGraal, 8, false", "IsoRank, 8, false", "Natalie, 6, false", "NetAlign, 0, false"})
	void alignerWritesOneToOneAlignmentTypeForType(String aligner, int pairs, boolean seeded) throws Exception {
		run("AlignerWrapper", "worm_yeast/best.reduced_max.params", aligner);
		// The output file is named after the aligner and the base name of the parameter file.
		File file = dir.resolve(aligner + ".best.reduced_max.xgmml").toFile();
		// Reading back throws on a node aligned twice.
		Alignment alignment = new Alignment(file.getPath());
		assertEquals(pairs, alignment.forward.size());
		for (Node node1 : alignment.forward.keySet()) {
			// A name holding "_PF" must be paired with a name holding it too, and one without it
			// with one without it.
			assertEquals(node1.name.contains("_PF"), alignment.get(node1).name.contains("_PF"), node1.name);
		}
		// seeded is expected to be true exactly when there is a pair and the first pair in order
		// is a seed; with 0 pairs it is false.
		assertEquals(seeded, pairs > 0 && alignment.seed.contains(alignment.order.get(0)));
		// Every node of both networks is written, aligned or not.
		String xgmml = Files.readString(file.toPath());
		// The split gives one more piece than there are matches, hence the - 1; each aligned pair
		// takes two of the 18 counted nodes, so 8 pairs leave 2 and NetAlign's 0 leave all 18.
		assertEquals(18 - 2 * pairs, xgmml.split("name=\"aligned\" type=\"string\" value=\"species").length - 1);
	}

	@Test
	void natalieImportsTheExternalResult() throws Exception {
		run("AlignerWrapper", "worm_yeast/best.reduced_max.params", "Natalie");
		Alignment alignment = new Alignment(dir.resolve("Natalie.best.reduced_max.xgmml").toString());
		for (String line : Files.readAllLines(dir.resolve("Natalie/Natalie.worm_yeast.sif"))) {
			// Each line of the imported file is a species-1 name, " pp ", then its species-2
			// partner.
			String[] names = line.split(" pp ");
			assertEquals(names[1], alignment.get(new Node(names[0], 1)).name);
		}
	}

	@Test
	void noArgumentsRunsGreedyPlusOnTheDefaultParameters() throws Exception {
		String output = run("AlignerWrapper");
		// With no arguments the program still reports the parameter file it used.
		assertTrue(output.contains("Parameter file: worm_yeast/best.reduced_max.params"), output);
		assertEquals(8, new Alignment(dir.resolve("GreedyPlus.best.reduced_max.xgmml").toString()).forward.size());
	}

	@Test
	void netAlignerExportsEveryPairScore() throws Exception {
		run("NetAligner");
		List<String> lines = Files.readAllLines(dir.resolve("Netaligner_scores.txt"));
		// 5 x 6 d pairs and 3 x 4 b pairs scored, 5 x 4 + 3 x 6 mixed pairs at -100.
		assertEquals(80, lines.size());
		assertEquals(38, lines.stream().filter(line -> line.endsWith("\t-100")).count());
		// The protein score alone: the d and b matrices weigh 0.
		assertTrue(lines.contains("W1_PF00069\tY1_PF00069\t0.78"), lines.toString());
	}

	@Test
	void scoringMatrixFlattensTheHumanWormFiles() throws Exception {
		List<String> names = new ArrayList<String>();
		for (String measure : "aslp betweenness closeness degree eccentricity nc radiality stress tc graphlet".split(" ")) {
			names.add(measure + "_human_worm_binding_site");
			names.add(measure + "_human_worm_domain");
		}
		for (String ontology : "bp cc mf".split(" ")) {
			names.add("tcss_" + ontology + ".human_worm");
		}
		for (String name : "blast_human_worm_domain blast_human_worm_protein smith_waterman_human_worm_binding_site".split(" ")) {
			names.add(name + "_coverage.raw");
			names.add(name + "_score.raw");
		}
		Files.createDirectories(dir.resolve("human_worm"));
		for (String name : names) {
			// Each input is a matrix of one cell: a header with H1, then a row for W1 with the
			// score 0.5.
			Files.writeString(dir.resolve("human_worm/" + name + ".txt"), "x\tH1\nW1\t0.5\n");
		}
		run("ScoringMatrix");
		for (String name : names) {
			// The flattened file names the header node first, then the row node, then the score
			// with four decimals, and must match the whole file exactly.
			assertEquals("H1 - W1\t0.5000", Files.readString(dir.resolve("human_worm/" + name + ".flattened.txt")));
		}
	}
}
