import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class CGraalAligner extends GraalAligner{

	public CGraalAligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1,
			HashSet<Node> d2Set, HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix,
			ScoringMatrix dMatrix, ScoringMatrix bMatrix, ScoringMatrix ecMatrix, ArrayList<ScoringMatrix> pMatrices,
			ArrayList<ScoringMatrix> dMatrices, ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights,
			ArrayList<Double> dWeights, ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds,
			ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) throws Exception{
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix, bMatrix, ecMatrix, pMatrices,
				dMatrices, bMatrices, pWeights, dWeights, bWeights, ecWeight, pThresholds, dThresholds, bThresholds);
		
		alignerName = "CGraal";
	}
	
	/**
	 * Candidates are the unaligned pairs (u, v) of one type with u next to an aligned node and v
	 * next to its partner. The candidate whose u has the most aligned neighbours partnered with
	 * neighbours of v is aligned next, a tie going to the higher score, until none is left.
	 * Candidates only ever lose pairs, so those of earlier seeds are all used up.
	 */
	@Override
	protected void extend(Node seed1, Node seed2) throws Exception{
		HashSet<AlignedPair> candidates = new HashSet<AlignedPair>();
		addCandidates(seed1, seed2, candidates);
		while(!candidates.isEmpty()){
			AlignedPair best = null;
			int bestCount = -1;
			for(AlignedPair pair : candidates){
				int count = commonNeighbours(pair.node1, pair.node2);
				if(count > bestCount || (count == bestCount && pair.score > best.score)){
					best = pair;
					bestCount = count;
				}
			}
			addEdgeToAlignment(best.node1, best.node2, false);
			for(Iterator<AlignedPair> it = candidates.iterator(); it.hasNext();){
				AlignedPair pair = it.next();
				if(pair.contains(best.node1) || pair.contains(best.node2)){
					it.remove();
				}
			}
			addCandidates(best.node1, best.node2, candidates);
		}
	}
	
	private void addCandidates(Node node1, Node node2, HashSet<AlignedPair> candidates) throws Exception{
		for(Node u : edges1.getAdjacent(node1)){
			for(Node v : edges2.getAdjacent(node2)){
				boolean sameType = (d1Set.contains(u) && d2Set.contains(v)) || (b1Set.contains(u) && b2Set.contains(v));
				if(sameType && !alignment.contains(u) && !alignment.contains(v) && checkThresholds(u, v)){
					candidates.add(new AlignedPair(u, v, calcEdgeScore(u, v)));
				}
			}
		}
	}
	
	/**
	 * The number of aligned neighbours of node1 whose partner is a neighbour of node2.
	 */
	private int commonNeighbours(Node node1, Node node2){
		int count = 0;
		for(Node neighbour : edges1.getAdjacent(node1)){
			if(alignment.contains(neighbour) && edges2.areAdjacent(node2, alignment.get(neighbour))){
				count++;
			}
		}
		return count;
	}
}
