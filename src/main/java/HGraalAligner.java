/*
 * Aligns the d nodes and then the b nodes as two separate minimum-cost assignment problems, each
 * solved with the OpenIMAJ Hungarian algorithm. generateCostMatrix turns each row-by-column node
 * pair into a cost that falls as the pair's normalised edge score and combined degree rise,
 * weighted by alpha. hungarianAlgorithm then solves the matrix and adds each assigned pair to the
 * alignment. The list order fixes which row and column each node gets, so the same lists must be
 * passed to both calls.
 */
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import org.openimaj.math.combinatorics.optimisation.HungarianAlgorithm;

public class HGraalAligner extends Aligner{
	
	/**
	 * Weight of the normalised edge score in the cost; 1 - alpha weights the degree term.
	 */
	public double alpha = 0.5;
	
	public HGraalAligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1,
			HashSet<Node> d2Set, HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix,
			ScoringMatrix dMatrix, ScoringMatrix bMatrix, ScoringMatrix ecMatrix, ArrayList<ScoringMatrix> pMatrices,
			ArrayList<ScoringMatrix> dMatrices, ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights,
			ArrayList<Double> dWeights, ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds,
			ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) throws Exception{
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix, bMatrix, ecMatrix, pMatrices,
				dMatrices, bMatrices, pWeights, dWeights, bWeights, ecWeight, pThresholds, dThresholds, bThresholds);
		
		alignerName="HGraal";
	}

	@Override
	public void alignSub() throws Exception {
		ArrayList<Node> dList1 = new ArrayList<Node>(d1Set);
		ArrayList<Node> dList2 = new ArrayList<Node>(d2Set);
		ArrayList<Node> bList1 = new ArrayList<Node>(b1Set);
		ArrayList<Node> bList2 = new ArrayList<Node>(b2Set);
		
		double[][] dCosts = generateCostMatrix(dList1, dList2);
		hungarianAlgorithm(dCosts, dList1, dList2);
		double[][] bCosts = generateCostMatrix(bList1, bList2);
		hungarianAlgorithm(bCosts, bList1, bList2);	
	}
	
	private double[][] generateCostMatrix(List<Node> xList, List<Node> yList) throws Exception{	

		// Row x is xList's node x and column y is yList's node y; row degrees come from edges1 and
		// column degrees from edges2.
		double[][] matrix = new double[xList.size()][yList.size()];
		
		Hashtable<Node, Integer> degrees = new Hashtable<Node, Integer>();
		int maxDegree1 = Integer.MIN_VALUE;
		int maxDegree2 = Integer.MIN_VALUE;
		int degree;
		for(Node n: xList){
			degree = edges1.getAdjacent(n).size();
			degrees.put(n, degree);
			if(degree > maxDegree1) maxDegree1 = degree;
		}
		for(Node n: yList){
			degree = edges2.getAdjacent(n).size();
			degrees.put(n, degree);
			if(degree > maxDegree2) maxDegree2 = degree;
		}
		
		Node n1, n2;
		// A positive largest edge score is the divisor, so the best-scoring pair maps to 1.
		double max = Double.NEGATIVE_INFINITY;
	    // Get the maximum edge score
		for (int x = 0; x < xList.size(); x++){
            for (int y = 0; y < yList.size(); y++){
            	max = Math.max(max, calcEdgeScore(xList.get(x), yList.get(y)));	
             }
		}
		
		for (int x = 0; x < xList.size(); x++){
			n1 = xList.get(x);
            for (int y = 0; y < yList.size(); y++){
            	n2 = yList.get(y);
            	matrix[x][y] = calcEdgeScore(n1, n2);
            	// If no pair scores above zero, the raw scores are used unscaled.
            	if (max > 0) matrix[x][y] /= max;
            	// Cost combines the normalised degree sum and the normalised edge score
            	matrix[x][y] = (2 - ((1-alpha)*
            			    ((1.0*degrees.get(n1)+degrees.get(n2))/(maxDegree1+maxDegree2)) + 
            			    alpha*matrix[x][y]));
            }
		}
		
		
		return matrix;
	}
	
	private void hungarianAlgorithm(double[][] matrix, List<Node> xList, List<Node> yList) throws Exception{
		// A type missing from either network, such as no binding-site matrix, leaves nothing to assign.
		if(xList.isEmpty() || yList.isEmpty()) return;
		HungarianAlgorithm ha = new HungarianAlgorithm(matrix);
		// execute gives, for each row, its assigned column, or -1 for a row left unassigned; such
		// rows are skipped below.
		int[] origAlignment = ha.execute();
		calcAlignmentCost(origAlignment, matrix);
		
		Node n1, n2;
		for (int x = 0; x < matrix.length; x++){
		    n1 = xList.get(x);
	        if (origAlignment[x] != -1){
	            n2 = yList.get(origAlignment[x]);
				// Every assigned pair is added as a non-seed.
				addEdgeToAlignment(n1, n2, false);
	        }
	    }
		
		
	}
	
	/**
	 * Sums the cost of each assigned row's chosen cell, skipping rows marked -1.
	 */
	private double calcAlignmentCost(int[] alignment, double[][] matrix){
		double cost = 0;
		for (int i = 0; i < alignment.length; i++){
			if (alignment[i] != -1)
				cost += matrix[i][alignment[i]];
		}
		return cost;
	}
}
