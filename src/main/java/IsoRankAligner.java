/*
 * Scores every node pair across the two networks by iteration, then aligns pairs greedily starting
 * from the highest score. The constructor fills R with random start values and A with
 * 1/(deg1*deg2), and sums the same-type edge scores into eNormValue; alignSub needs all three.
 * Each iteration mixes the neighbours' R values, weighted by A, with the normalised edge score. It
 * stops once the total change drops below a threshold or the run cap is reached. The final R feeds
 * a priority queue, from which pairs are taken one-to-one.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;

public class IsoRankAligner extends Aligner{

	String species1, species2;
	
	//Sum of all edge scores.
	double eNormValue; 
	/**
	 * Share of each update that comes from neighbours; the remaining 1 - alpha comes from the edge
	 * score. It is set to 0.6 in the constructor.
	 */
	double alpha;
	
	/**
	 * Both maps hold an entry for every node pairing, including d-b and b-d pairs.
	 */
	HashMap<Node, HashMap<Node, Double>> R = new HashMap<Node, HashMap<Node, Double>>(); //Stationary vector
	HashMap<Node, HashMap<Node, Double>> A = new HashMap<Node, HashMap<Node, Double>>(); //Markov matrix
	
	
	
	public IsoRankAligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1, HashSet<Node> d2Set,
			HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix, ScoringMatrix dMatrix, ScoringMatrix bMatrix, ScoringMatrix ecMatrix,
			ArrayList<ScoringMatrix> pMatrices, ArrayList<ScoringMatrix> dMatrices, ArrayList<ScoringMatrix> bMatrices, 
			ArrayList<Double> pWeights, ArrayList<Double> dWeights, ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds, 
			ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) throws Exception {
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix,
				bMatrix, ecMatrix, pMatrices, dMatrices, bMatrices, pWeights,
				dWeights, bWeights, ecWeight, pThresholds, dThresholds, bThresholds);
		
		
		alignerName = "IsoRank";
		
		
		// setUpR and setUpA run after super, so the node sets and edge lists are already in place.
		alpha = 0.6;
		setUpR();
		setUpA();
	}

	
	@Override
	public void alignSub() throws Exception {
		boolean stop = false;
		double threshold = 0.0001;
		double L1Norm;
		int runs = 0;
		// Caps the iteration at 50 runs, whether or not it has converged.
		int K=50;
		while(!stop){
			HashMap<Node, HashMap<Node, Double>> R2 = new HashMap<Node, HashMap<Node, Double>>();
			L1Norm = 0;
			for(Node nodeI : R.keySet()){
				R2.put(nodeI, new HashMap<Node,Double>());
				for(Node nodeJ : R.get(nodeI).keySet()){
					double newValue = 0;
					double E;
					// Sums A[u][v]*R[u][v] over every neighbour u of nodeI and every neighbour v
					// of nodeJ; getA re-checks adjacency, which holds for every pair this loop
					// visits.
					for(Node nodeU : edges1.getAdjacent(nodeI)){
						for(Node nodeV : edges2.getAdjacent(nodeJ)){
							newValue += getA(nodeI, nodeJ, nodeU, nodeV)*R.get(nodeU).get(nodeV);
						}
					}
					// The catch covers calcEdgeScore throwing; a zero eNormValue does not throw in
					// double arithmetic.
					try{
						E = calcEdgeScore(nodeI, nodeJ) / eNormValue;
					}
					catch(Exception e){
						E = 0;
					}
					// Example: newValue 0.5 and E 0.2 give 0.6*0.5 + 0.4*0.2 = 0.38.
					R2.get(nodeI).put(nodeJ, alpha * newValue + (1-alpha)*E);	
					
					// L1Norm sums the absolute change of every entry against the previous R and is
					// compared with the 0.0001 threshold.
					L1Norm += Math.abs(R.get(nodeI).get(nodeJ) - R2.get(nodeI).get(nodeJ));
				}
			}
			runs++;
			if(L1Norm < threshold || runs >= K){
				stop = true;
			}
			
			if(runs >= K){
				System.out.println("Runs: " + runs);
			}
			
			// R2 replaces R only after the whole sweep, so every update within a run reads the
			// previous run's values.
			R = R2;
		}

		HashSet<Node> alignedNodes = new HashSet<Node>();
		// Reverse order makes poll return the greatest pair by AlignedPair's ordering first; the
		// initial capacity of 1 only sizes the queue.
		PriorityQueue<AlignedPair> toBeAligned = new PriorityQueue<AlignedPair>(1, Collections.reverseOrder()); //Master list of nodes to be aligned with their score
		// Only same-type pairs that pass checkThresholds become candidates, even though R also
		// scored cross-type pairs.
		for(Node node1 : d1Set){
			for(Node node2 : d2Set){
				if(checkThresholds(node1, node2)){
					AlignedPair newPair = new AlignedPair(node1, node2, R.get(node1).get(node2));
					toBeAligned.add(newPair);
				}
			}
		}
		
		for(Node node1 : b1Set){
			for(Node node2 : b2Set){
				if(checkThresholds(node1, node2)){
					AlignedPair newPair = new AlignedPair(node1, node2, R.get(node1).get(node2));
					toBeAligned.add(newPair);
				}
			}
		}
		
		while(!toBeAligned.isEmpty()){
			//Aligns the highest scoring pair possible
			AlignedPair newPair = toBeAligned.poll();
			//Cant reuse same node. Alignment must be 1 to 1.
			if(!alignedNodes.contains(newPair.node1) && !alignedNodes.contains(newPair.node2)){
				alignedNodes.add(newPair.node1);
				alignedNodes.add(newPair.node2);
				addEdgeToAlignment(newPair.node1, newPair.node2, false);
			}
		}
		
	}
	
	/**
	 * Prints each row's entries separated by spaces, one row per line.
	 */
	public static void printMatrix(Double[][] matrix){
		for(int i=0;i<matrix.length;i++){
			for(int j=0; j<matrix[i].length;j++){
				System.out.print(matrix[i][j] + " ");
			}
			System.out.println("");
		}
	}
	
	private void setUpR(){
		
		for(Node node1 : d1Set){
			R.put(node1, new HashMap<Node, Double>());
			for(Node node2 : d2Set){
				// Start values come from Math.random, so R's starting point differs between runs;
				// a result cut off by the 50-run cap can differ as well.
				R.get(node1).put(node2, Math.random());
			}
			for(Node node2 : b2Set){
				R.get(node1).put(node2, Math.random());
			}
		}
		for(Node node1 : b1Set){
			R.put(node1, new HashMap<Node, Double>());
			for(Node node2 : d2Set){
				R.get(node1).put(node2, Math.random());
			}
			for(Node node2 : b2Set){
				R.get(node1).put(node2, Math.random());
			}
		}
	}
	
	private void setUpA() throws Exception{
		eNormValue = 0;
		for(Node node1 : d1Set){
			A.put(node1, new HashMap<Node, Double>());
			for(Node node2 : d2Set){
				// Every A entry is 1/(deg1*deg2); in double arithmetic a zero degree gives
				// Infinity rather than an exception.
				A.get(node1).put(node2, 1.0/(edges1.getAdjacent(node1).size() * edges2.getAdjacent(node2).size()));
				// eNormValue sums only d-d and b-b edge scores, so E is each pair's share of that
				// total.
				eNormValue += calcEdgeScore(node1, node2);
			}
			for(Node node2 : b2Set){
				A.get(node1).put(node2, 1.0/(edges1.getAdjacent(node1).size() * edges2.getAdjacent(node2).size()));
			}
		}
		for(Node node1 : b1Set){
			A.put(node1, new HashMap<Node, Double>());
			for(Node node2 : d2Set){
				A.get(node1).put(node2, 1.0/(edges1.getAdjacent(node1).size() * edges2.getAdjacent(node2).size()));
			}
			for(Node node2 : b2Set){
				A.get(node1).put(node2, 1.0/(edges1.getAdjacent(node1).size() * edges2.getAdjacent(node2).size()));
				eNormValue += calcEdgeScore(node1, node2);
			}
		}
	}
	
	
	/**
	 * Returns A[u][v] when u neighbours i and v neighbours j, and 0 otherwise.
	 */
	private double getA(Node i, Node j, Node u, Node v){
		if(edges1.areAdjacent(i, u) && edges2.areAdjacent(j, v)){
			return A.get(u).get(v);
		}
		else{
			return 0;
		}
	}
	

	
	public static void main(String[] args) throws Exception {
		
	}
	


}
