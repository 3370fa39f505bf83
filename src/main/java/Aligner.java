/*
 * Aligns two networks given per-network node sets, edge lists and scoring matrices. align() starts
 * a fresh Alignment, resets the EC matrix and hands control to the subclass's alignSub, which can
 * use greedyAlignSub to get candidate pairs ranked by calcEdgeScore and can add pairs through
 * addEdgeToAlignment. calcScore and calcEdgeCorrectness read that alignment, so they need align to
 * have run first.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PriorityQueue;

public abstract class Aligner {
	Alignment alignment;
	String alignerName;

	public ArrayList<ScoringMatrix> pMatrices = null;
	public ArrayList<ScoringMatrix> dMatrices = null;
	public ArrayList<ScoringMatrix> bMatrices = null;
	ScoringMatrix pMatrix = null;
	ScoringMatrix dMatrix = null;
	ScoringMatrix bMatrix = null;
	ScoringMatrix ecMatrix = null;
	ArrayList<Double> pWeights = null;
	ArrayList<Double> dWeights = null;
	ArrayList<Double> bWeights = null;
	double ecWeight = 0;
	ArrayList<Double> pThresholds = null;
	ArrayList<Double> dThresholds = null;
	ArrayList<Double> bThresholds = null;

	EdgeList edges1;
	EdgeList edges2;

	HashSet<Node> p1Set = null;
	HashSet<Node> p2Set = null;
	HashSet<Node> d1Set = null;
	HashSet<Node> d2Set = null;
	HashSet<Node> b1Set = null;
	HashSet<Node> b2Set = null;

	public Aligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1, HashSet<Node> d2Set,
			HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix, ScoringMatrix dMatrix, ScoringMatrix bMatrix,
			ScoringMatrix ecMatrix, ArrayList<ScoringMatrix> pMatrices, ArrayList<ScoringMatrix> dMatrices,
			ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights, ArrayList<Double> dWeights,
			ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds, ArrayList<Double> dThresholds,
			ArrayList<Double> bThresholds) {
		this.d1Set = d1Set;
		this.b1Set = b1Set;
		this.edges1 = edges1;
		this.d2Set = d2Set;
		this.b2Set = b2Set;
		this.edges2 = edges2;
		this.pMatrix = pMatrix;
		this.dMatrix = dMatrix;
		this.bMatrix = bMatrix;
		this.ecMatrix = ecMatrix;
		this.pMatrices = pMatrices;
		this.dMatrices = dMatrices;
		this.bMatrices = bMatrices;
		this.pWeights = pWeights;
		this.dWeights = dWeights;
		this.bWeights = bWeights;
		this.ecWeight = ecWeight;
		this.pThresholds = pThresholds;
		this.dThresholds = dThresholds;
		this.bThresholds = bThresholds;
	}

	/**
	 * Any earlier alignment is replaced and the EC matrix is reset before alignSub, so scores and
	 * EC state from a previous run do not carry over.
	 */
	public void align () throws Exception {
		alignment = new Alignment();
		alignment.score = 0.0;
		alignment.ecScore = 0.0;
		ecMatrix.reset();

		alignSub();
	}

	/**
	 * Have to define this
	 * @throws Exception
	 */
	public abstract void alignSub () throws Exception;

	/**
	 * Code common to align sub methods: pairs every node of each even-indexed set in
	 * reorderedRadii with every node of the following set and queues the pairs that
	 * pass the thresholds, highest score first. No check of already aligned assumed.
	 * @return the priority queue
	 * @throws Exception
	 */
	protected PriorityQueue<AlignedPair> greedyAlignSub (ArrayList<HashSet<Node>> reorderedRadii) throws Exception {
		// Reversing the order turns the smallest-first PriorityQueue into highest-score-first,
		// because AlignedPair compares by score alone.
		PriorityQueue<AlignedPair> toBeAligned = new PriorityQueue<AlignedPair>(1, Collections.reverseOrder());
		// Sets are used in pairs, i with i+1. For example, four sets give the pairings (0,1) and
		// (2,3). An odd-sized list makes get(i + 1) throw on the last set.
		for (int i = 0; i < reorderedRadii.size(); i += 2) {
			Iterator<Node> it = reorderedRadii.get(i).iterator();
			while (it.hasNext()) {
				Node node1 = it.next();
				Iterator<Node> it2 = reorderedRadii.get(i + 1).iterator();
				while (it2.hasNext()) {
					Node node2 = it2.next();
					if (checkThresholds(node1, node2)) {
						AlignedPair newPair = new AlignedPair(node1, node2, calcEdgeScore(
									node1, node2));
						toBeAligned.add(newPair);
					}
				}
			}
		}
		return toBeAligned;
	}

	/**
	 * The score adds three terms: a protein term, used only when pMatrix has forward entries and
	 * looked up by protein name; then the domain term, or the binding-site term if the domain
	 * matrix lacks the pair; then the weighted EC term.
	 */
	public double calcEdgeScore (Node node1, Node node2) throws Exception {
		double score = 0.0;

		if (pMatrix != null && pMatrix.forward.size() > 0) {
			score += pMatrix.get(new Node(node1.getProteinName(), node1.species), new Node(
						node2.getProteinName(), node2.species));
		}

		if (dMatrix != null && dMatrix.contains(node1, node2)) {
			score += dMatrix.get(node1, node2);
		} else if (bMatrix != null && bMatrix.contains(node1, node2)) {
			score += bMatrix.get(node1, node2);
		} else {
			// A pair found in neither the domain nor the binding-site matrix aborts scoring, so
			// callers may only score pairs that one of those matrices holds.
			throw new Exception(node1 + ", " + node2 + " not found in either domain or binding site matrices.");
		}

		score += calcEdgeECScore(node1, node2);
		return score;
	}

	/**
	 * Calculates simple EC score dependent only on ec adjacency matrix and weight.
	 * @param node1
	 * @param node2
	 * @return
	 * @throws Exception
	 */
	public double calcEdgeECScore (Node node1, Node node2) throws Exception {
		// A zero weight skips the EC matrix lookup entirely.
		if (ecWeight != 0) {
			return ecWeight * ecMatrix.get(node1, node2);
		}
		return 0;
	}

	/**
	 * The score is rebuilt from zero on each call. It adds one calcEdgeScore per forward key, so a
	 * single failing pair aborts the whole sum.
	 */
	public double calcScore () throws Exception {
		alignment.score = 0.0;
		for (Node node1 : alignment.forward.keySet()) {
			Node node2 = alignment.forward.get(node1);
			alignment.score += calcEdgeScore(node1, node2);
		}
		return alignment.score;
	}

	public int[] calcEdgeCorrectness () throws Exception {
		int counter = 0;
		int right = 0;
		int wrong = 0;
		EdgeList edges1 = this.edges1;
		EdgeList edges2 = this.edges2;
		// The smaller edge list is walked. After a swap its nodes may be species 2, which
		// alignment.get still resolves through its backward map.
		if (this.edges2.size < this.edges1.size) {
			edges1 = this.edges2;
			edges2 = this.edges1;
		}

		for (Node node1 : edges1.edges.keySet()) {
			for (Node node2 : edges1.edges.get(node1)) {
				if (node1.name.compareTo(node2.name) < 0) {
					// Each edge is listed in both directions; count it only once.
					continue;
				}
				// counter includes edges with an unaligned end, which count as neither right nor
				// wrong, so right + wrong can fall below counter.
				counter++;
				if (alignment.get(node1) == null || alignment.get(node2) == null) {
					continue;
				}
			    if (edges2.edges.get(alignment.get(node1)).contains(alignment.get(node2))) {
			    	right++;
			    } else {
			    	wrong++;
			    }
			}
		}

		// The result is ordered as {right, wrong, counter}.
		return new int[] {right, wrong, counter};
	}

	/**
	 * Threshold check for a candidate pair; accepts every pair by default.
	 * @param node1
	 * @param node2
	 * @return
	 * @throws Exception 
	 */
	public boolean checkThresholds (Node node1, Node node2) throws Exception {
		// greedyAlignSub queues only the pairs for which this returns true.
		return true;
	}

	public String alignmentToString () {
		return "! score = " + alignment.score + "\n" + alignment.toString();
	}

	/**
	 * A true seed flag also records node1 in the alignment's seed set; add throws if either node
	 * is already aligned.
	 */
	protected void addEdgeToAlignment (Node node1, Node node2, boolean seed) throws Exception {
		alignment.add(node1, node2, seed);
	}

	public static void main (String[] args) throws Exception {
	}
}
