/*
 * Loads an alignment from a file of node-name pairs, and separately writes the aligner's scores in
 * a fixed tab-separated layout. alignSub reads a fixed relative path line by line, skipping
 * comment lines through Static.skipCommentLines, and adds each pair to the alignment.
 * outputScoringFile writes one row for every pairing of a first-network node with a second-network
 * node.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Class for reading Natalie style alignment files.
 */
public class NatalieAligner extends Aligner{

	public NatalieAligner(HashSet<Node> d1Set, HashSet<Node> b1Set,
			EdgeList edges1, HashSet<Node> d2Set, HashSet<Node> b2Set,
			EdgeList edges2, ScoringMatrix pMatrix, ScoringMatrix dMatrix,
			ScoringMatrix bMatrix, ScoringMatrix ecMatrix,
			ArrayList<ScoringMatrix> pMatrices,
			ArrayList<ScoringMatrix> dMatrices,
			ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights,
			ArrayList<Double> dWeights, ArrayList<Double> bWeights,
			double ecWeight, ArrayList<Double> pThresholds,
			ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) {
		
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix,
				bMatrix, ecMatrix, pMatrices, dMatrices, bMatrices, pWeights,
				dWeights, bWeights, ecWeight, pThresholds, dThresholds, bThresholds);
		
		alignerName = "Natalie";
	}

	@Override
	public void alignSub() throws Exception {

		// The relative path is resolved against the working directory.
		String fileName = "Natalie/Natalie.worm_yeast.sif";
		
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		String line = "";
		while((line = Static.skipCommentLines(in)) != null){
			// Each line must hold two names joined by " pp "; a line without it makes split[1]
			// throw ArrayIndexOutOfBoundsException. New Node objects are built from the names and
			// tagged 1 and 2.
			String split[] = line.split(" pp ");
			Node node1 = new Node(split[0], 1);
			Node node2 = new Node(split[1], 2);
			addEdgeToAlignment(node1, node2, false);
		}
		in.close();
	}
	
	public void outputScoringFile(String outputFile) throws Exception{
		BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
		for(Node node1: d1Set){
			for(Node node2: d2Set){
				Double score = calcEdgeScore(node1, node2);
				String scoreString = Static.fourDecimals.format(score);
				// Each row holds both names, nine zero columns, and then the score to four
				// decimals.
				out.write(node1.name + "\t" + node2.name + "\t0\t0\t0\t0\t0\t0\t0\t0\t0\t" + scoreString + "\n");
			}
			for(Node node2: b2Set){
				// Cross-type pairs get a fixed -1000 instead of a computed score.
				out.write(node1.name + "\t" + node2.name + "\t0\t0\t0\t0\t0\t0\t0\t0\t0\t" + -1000 + "\n");
			}
		}
		for(Node node1: b1Set){
			for(Node node2: d2Set){
				out.write(node1.name + "\t" + node2.name + "\t0\t0\t0\t0\t0\t0\t0\t0\t0\t" + -1000 + "\n");
			}
			for(Node node2: b2Set){
				Double score = calcEdgeScore(node1, node2);
				String scoreString = Static.fourDecimals.format(score);
				out.write(node1.name + "\t" + node2.name + "\t0\t0\t0\t0\t0\t0\t0\t0\t0\t" + scoreString + "\n");
			}
		}
		out.close();
	}
}
