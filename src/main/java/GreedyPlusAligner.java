/*
 * Aligns two networks greedily, pairing d nodes with d nodes and b nodes with b nodes. Every such
 * pair that passes checkThresholds becomes a candidate scored by calcEdgeScore, and the loop
 * repeatedly commits the greatest remaining candidate. Committing a pair drops every other
 * candidate that shares either node, so the result stays one-to-one. If ecWeight is nonzero it
 * also increments ecMatrix for the neighbour pairs, and the neighbour candidates still waiting are
 * rescored. The tracker map must be fully built before the loop, because the removal step depends
 * on it.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class GreedyPlusAligner extends Aligner{

	public GreedyPlusAligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1,
			HashSet<Node> d2Set, HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix,
			ScoringMatrix dMatrix, ScoringMatrix bMatrix, ScoringMatrix ecMatrix, ArrayList<ScoringMatrix> pMatrices,
			ArrayList<ScoringMatrix> dMatrices, ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights,
			ArrayList<Double> dWeights, ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds,
			ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) throws Exception{
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix, bMatrix, ecMatrix, pMatrices,
				dMatrices, bMatrices, pWeights, dWeights, bWeights, ecWeight, pThresholds, dThresholds, bThresholds);
		
		alignerName = "GreedyPlus";
	}
	
	/**
	 * Greedy style algorithm, with added weight for how many
	 * adjacent nodes an edge aligns.
	 */
	@Override
	public void alignSub() throws Exception{
		// Maps each node of either network to every candidate pair it appears in, so committing a
		// pair can discard all of its rivals with two removeAll calls instead of scanning
		// toBeAligned.
		HashMap<Node, HashSet<AlignedPair>> tracker = new HashMap<Node, HashSet<AlignedPair>>();
		HashSet<AlignedPair> toBeAligned = new HashSet<AlignedPair>(); 
		
		for(Node node1 : d1Set){
			for(Node node2 : d2Set){
				if(checkThresholds(node1, node2)){
					AlignedPair newPair = new AlignedPair(node1, node2, calcEdgeScore(node1, node2));
					toBeAligned.add(newPair);
					if(tracker.get(node1) == null){
						tracker.put(node1, new HashSet<AlignedPair>());
					}
					tracker.get(node1).add(newPair);
					if(tracker.get(node2) == null){
						tracker.put(node2, new HashSet<AlignedPair>());
					}
					tracker.get(node2).add(newPair);
				}
			}
		}
		
		// The same candidate building runs for the b sets, so a d node is never paired with a b
		// node here.
		for(Node node1 : b1Set){
			for(Node node2 : b2Set){
				if(checkThresholds(node1, node2)){
					AlignedPair newPair = new AlignedPair(node1, node2, calcEdgeScore(node1, node2));
					toBeAligned.add(newPair);
					if(tracker.get(node1) == null){
						tracker.put(node1, new HashSet<AlignedPair>());
					}
					tracker.get(node1).add(newPair);
					if(tracker.get(node2) == null){
						tracker.put(node2, new HashSet<AlignedPair>());
					}
					tracker.get(node2).add(newPair);
				}
			}
		}
		
		while(!toBeAligned.isEmpty()){
			//Aligns the highest scoring pair possible
			AlignedPair newPair = Collections.max(toBeAligned);
			// A zero EC score marks the pair as a seed; the flag goes to alignment.add and chooses
			// which debug line addEdgeToAlignment writes.
			boolean seed = false;
			if(calcEdgeECScore(newPair.node1, newPair.node2) == 0){
				seed = true;
			}
			addEdgeToAlignment(newPair.node1, newPair.node2, seed);
			
			// Removes the committed pair and every rival sharing node1 or node2; tracker.get
			// cannot be null here because each candidate was registered under both of its nodes.
			toBeAligned.removeAll(tracker.get(newPair.node1));
			toBeAligned.removeAll(tracker.get(newPair.node2));
			
			//Re-scores the neighbouring pairs, as their EC scores may have changed
			for(Node node1 : edges1.getAdjacent(newPair.node1)){
				for(Node node2 : edges2.getAdjacent(newPair.node2)){
					// The probe pair carries score 0, so it finds the stored candidate only if
					// AlignedPair equality ignores the score; removing and re-adding swaps in a
					// pair carrying the fresh calcEdgeScore.
					if(toBeAligned.contains(new AlignedPair(node1, node2, 0))){
						toBeAligned.remove(new AlignedPair(node1, node2, 0));
						toBeAligned.add(new AlignedPair(node1, node2, calcEdgeScore(node1, node2)));
					}
				}
			}
		}
		
	}
	
	
	@Override
	protected void addEdgeToAlignment(Node node1, Node node2, boolean seed) throws Exception{
		alignment.add(node1, node2, seed);
		// EC counts are kept only when ecWeight is nonzero; with weight 0, ecMatrix is left
		// untouched.
		if(ecWeight != 0.0){
			updateECMatrix(node1, node2);
		}
		
			// For a non-seed pair, collects each neighbour of node1 that is already aligned to a
			// node adjacent to node2, which are the edges this pair conserves. The log line holds
			// the alignment size, the pair, its total score, the score minus its EC part, and then
			// that list.
			if(!seed){
				StringBuffer temp = new StringBuffer();
				for(Node neighbour1 : edges1.getAdjacent(node1)){
					if(alignment.contains(neighbour1)){
						if(edges2.areAdjacent(node2, alignment.get(neighbour1))){
							temp.append(neighbour1.name + " - " + alignment.get(neighbour1).name + "\t");
						}	
					}	
						
				}
				Static.debugOutput(alignment.forward.size() + "\t" + node1.name + " - " + node2.name + "\t" + Static.fourDecimals.format(calcEdgeScore(node1, node2))
							+ "\t" + Static.fourDecimals.format(calcEdgeScore(node1, node2) - calcEdgeECScore(node1, node2)) + "\t" + temp.toString());
				return;
			}
		
		// Seeds get the same columns, with the word seed in place of the conserved-edge list.
		Static.debugOutput(alignment.forward.size() + "\t" + node1.name + " - " + node2.name + "\t" + Static.fourDecimals.format(calcEdgeScore(node1, node2))
				+ "\t" + Static.fourDecimals.format(calcEdgeScore(node1, node2) - calcEdgeECScore(node1, node2)) + "\tseed");
		
	}
	
	
	/**
	 * Adds 1 to ecMatrix for every pairing of a node1 neighbour with a node2 neighbour; for
	 * example, 2 neighbours against 3 raises six entries by one each, and alignSub's neighbour
	 * rescoring then picks these counts up.
	 */
	private void updateECMatrix(Node node1, Node node2) throws Exception{
		HashSet<Node> adj1 = edges1.getAdjacent(node1);
		HashSet<Node> adj2 = edges2.getAdjacent(node2);
		
		for(Node firstNeighbour : adj1){
			for(Node secondNeighbour : adj2){
				ecMatrix.set(firstNeighbour, secondNeighbour, ecMatrix.get(firstNeighbour, secondNeighbour) + 1);
			}
		}
	}
	
}
