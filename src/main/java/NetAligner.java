/*
 * Writes every cross-network node pair with a score to Netaligner_scores.txt in the working
 * directory; alignSub aligns nothing. Same-type pairs get calcEdgeScore, while d-b and b-d pairs
 * get -100. main builds the aligner through AlignerWrapper from a parameter file and writes the
 * score file.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;

public class NetAligner extends Aligner{

	public NetAligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1,
			HashSet<Node> d2Set, HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix,
			ScoringMatrix dMatrix, ScoringMatrix bMatrix, ScoringMatrix ecMatrix, ArrayList<ScoringMatrix> pMatrices,
			ArrayList<ScoringMatrix> dMatrices, ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights,
			ArrayList<Double> dWeights, ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds,
			ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) {
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix, bMatrix, ecMatrix,
				pMatrices, dMatrices, bMatrices, pWeights, dWeights, bWeights, ecWeight, pThresholds,
				dThresholds, bThresholds);
		alignerName = "NetAligner";
	}
	
	
	public void scoringMatrixToMatlab() throws Exception{
		String outputFile = "Netaligner_scores.txt";
		BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
		
		double score;
		for(Node node1 : d1Set){
			for(Node node2 : d2Set){
				score = calcEdgeScore(node1, node2);
				// The score is written with Double's default string form, not rounded.
				out.write(node1.name + "\t" + node2.name + "\t" + score + "\n");
			}
			for(Node node2 : b2Set){
				// Cross-type pairs get a fixed -100.
				out.write(node1.name + "\t" + node2.name + "\t" + -100 + "\n");
			}
		}
		for(Node node1 : b1Set){
			for(Node node2 : b2Set){
				score = calcEdgeScore(node1, node2);
				out.write(node1.name + "\t" + node2.name + "\t" + score + "\n");
			}
			for(Node node2 : d2Set){
				out.write(node1.name + "\t" + node2.name + "\t" + -100 + "\n");
			}
		}
		
		out.close();
	}


	@Override
	public void alignSub() throws Exception {
		
	}


	public static void main(String[] args) throws Exception {
		AlignerWrapper aw = new AlignerWrapper("worm_yeast/base.blast_protein_score_only.params", "NetAlign");
		// The cast throws ClassCastException unless the wrapper built a NetAligner for "NetAlign".
		NetAligner a = (NetAligner)aw.aligner;
		a.scoringMatrixToMatlab();
	}
	

}
