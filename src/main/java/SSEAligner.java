/*
 * Aligns two graphs greedily by seed and extend. alignSub first picks the highest scoring pair
 * that passes checkThresholds, looking at domain pairs and then binding-site pairs, and adds it as
 * the seed. singleSeedAndExtendHelper then fills a candidate pool with pairs of unaligned
 * neighbours. The main loop repeatedly accepts the best candidate, drops candidates that share one
 * of its nodes, rewards candidates adjacent to it in both graphs, and extends from it until the
 * pool is empty.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class SSEAligner extends Aligner {
	
	public SSEAligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1, HashSet<Node> d2Set, HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix, ScoringMatrix dMatrix, ScoringMatrix bMatrix, ScoringMatrix ecMatrix, ArrayList<ScoringMatrix> pMatrices, ArrayList<ScoringMatrix> dMatrices, ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights, ArrayList<Double> dWeights, ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds, ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) throws Exception {
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix, bMatrix, ecMatrix, pMatrices, dMatrices, bMatrices, pWeights, dWeights, bWeights, ecWeight, pThresholds, dThresholds, bThresholds);
		this.alignerName = "SSE";
	}
	
	@Override
	public void alignSub() throws Exception {
		HashSet<AlignedPair> toBeAligned = new HashSet<AlignedPair>();
		AlignedPair newPair;
		
		Node node1;
		Node node2;
		
		Node bestNode1 = null;
		Node bestNode2 = null;
		double maxScore = Double.NEGATIVE_INFINITY;
		
		// Find best scoring domain pair.
		Iterator<Node> it1 = d1Set.iterator();
		Iterator<Node> it2;
		while (it1.hasNext()) {
			node1 = it1.next();
			it2 = d2Set.iterator();
			while (it2.hasNext()) {
				node2 = it2.next();
				// The comparison is strict, so on equal scores the first pair met in set iteration
				// order is kept.
				if (calcEdgeScore(node1, node2) > maxScore && checkThresholds(node1, node2)) {
					bestNode1 = node1;
					bestNode2 = node2;
					maxScore = calcEdgeScore(node1, node2);
				}
			}
		}
		// Find best scoring binding site pair.
		it1 = b1Set.iterator();
		while (it1.hasNext()) {
			node1 = it1.next();
			it2 = b2Set.iterator();
			while (it2.hasNext()) {
				node2 = it2.next();
				// maxScore carries over from the domain loop, so a binding-site pair replaces the
				// domain choice only when it scores strictly higher.
				if (calcEdgeScore(node1, node2) > maxScore && checkThresholds(node1, node2)) {
					bestNode1 = node1;
					bestNode2 = node2;
					maxScore = calcEdgeScore(node1, node2);
				}
			}
		}
		
		// The seed is added with true and every later pair with false; the seed's neighbours form
		// the initial candidate pool.
		addEdgeToAlignment(bestNode1, bestNode2, true);
		singleSeedAndExtendHelper(bestNode1, bestNode2, toBeAligned);
		
		// Continue aligning with a seed and extend framework.
		HashSet<AlignedPair> toBeRemoved;
		while (!toBeAligned.isEmpty()) {
			// Collections.max uses AlignedPair's natural ordering, so the chosen candidate is the
			// greatest by compareTo.
			newPair = Collections.max(toBeAligned);
			Iterator<AlignedPair> it3 = toBeAligned.iterator();
			
			toBeRemoved = new HashSet<AlignedPair>();
			AlignedPair tempPair;
			while (it3.hasNext()) {
				tempPair = it3.next();
				// This also matches the chosen pair itself, so it leaves the pool, and no
				// remaining candidate reuses either of its nodes.
				if (tempPair.contains(newPair.node1) || tempPair.contains(newPair.node2))
					toBeRemoved.add(tempPair);
				else
					if (edges1.checkEdge(tempPair.node1, newPair.node1) && edges2.checkEdge(tempPair.node2, newPair.node2)) {
						ecMatrix.set(tempPair.node1, tempPair.node2, ecMatrix.get(tempPair.node1, tempPair.node2) + 1);
						tempPair.score += ecWeight;
					}
			}
			// Removal waits until after the loop because toBeAligned is being iterated.
			toBeAligned.removeAll(toBeRemoved);
			addEdgeToAlignment(newPair.node1, newPair.node2, false);
			singleSeedAndExtendHelper(newPair.node1, newPair.node2, toBeAligned);
		}
	}
	
	/**
	 * Proposes every neighbour-of-node1 × neighbour-of-node2 pair where neither node has an entry
	 * in alignment and checkThresholds passes. Each is scored calcEdgeScore plus calcEdgeECScore,
	 * so 3 and 2 neighbours give up to 6 candidates.
	 */
	private void singleSeedAndExtendHelper(Node node1, Node node2, HashSet<AlignedPair> toBeAligned) throws Exception {
		HashSet<Node> adj1 = edges1.getAdjacent(node1);
		HashSet<Node> adj2 = edges2.getAdjacent(node2);
    	Node newNode1;
    	Node newNode2;
    	Iterator<Node> it1 = adj1.iterator();
    	Iterator<Node> it2;
		while (it1.hasNext()) {
			newNode1 = it1.next();
			it2 = adj2.iterator();
			while (it2.hasNext()) {
				newNode2 = it2.next();
				if (alignment.get(newNode1) == null && alignment.get(newNode2) == null)
					if (checkThresholds(newNode1, newNode2))
						toBeAligned.add(new AlignedPair(newNode1, newNode2, calcEdgeScore(newNode1, newNode2) + calcEdgeECScore(newNode1, newNode2)));
			}
		}
	}
	
}
