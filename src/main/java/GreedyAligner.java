import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.PriorityQueue;

public class GreedyAligner extends Aligner{

	public GreedyAligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1,
			HashSet<Node> d2Set, HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix,
			ScoringMatrix dMatrix, ScoringMatrix bMatrix, ScoringMatrix ecMatrix, ArrayList<ScoringMatrix> pMatrices,
			ArrayList<ScoringMatrix> dMatrices, ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights,
			ArrayList<Double> dWeights, ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds,
			ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) throws Exception{
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix, bMatrix, ecMatrix, pMatrices,
				dMatrices, bMatrices, pWeights, dWeights, bWeights, ecWeight, pThresholds, dThresholds, bThresholds);
		
		alignerName = "Greedy";
	}
	
	/**
	 * One global greedy pass over the d pairs and the b pairs, highest score first.
	 */
	@Override
	public void alignSub() throws Exception{
		alignQueue(greedyAlignSub(new ArrayList<HashSet<Node>>(Arrays.asList(d1Set, d2Set, b1Set, b2Set))), false);
	}
	
	/**
	 * Polls the queue and aligns each pair whose two nodes are both still unaligned, so the
	 * alignment stays one-to-one.
	 */
	protected void alignQueue(PriorityQueue<AlignedPair> toBeAligned, boolean seed) throws Exception{
		while(!toBeAligned.isEmpty()){
			AlignedPair newPair = toBeAligned.poll();
			if(!alignment.contains(newPair.node1) && !alignment.contains(newPair.node2)){
				addEdgeToAlignment(newPair.node1, newPair.node2, seed);
			}
		}
	}
}
