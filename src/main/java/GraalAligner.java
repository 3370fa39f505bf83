import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class GraalAligner extends GreedyAligner{

	public GraalAligner(HashSet<Node> d1Set, HashSet<Node> b1Set, EdgeList edges1,
			HashSet<Node> d2Set, HashSet<Node> b2Set, EdgeList edges2, ScoringMatrix pMatrix,
			ScoringMatrix dMatrix, ScoringMatrix bMatrix, ScoringMatrix ecMatrix, ArrayList<ScoringMatrix> pMatrices,
			ArrayList<ScoringMatrix> dMatrices, ArrayList<ScoringMatrix> bMatrices, ArrayList<Double> pWeights,
			ArrayList<Double> dWeights, ArrayList<Double> bWeights, double ecWeight, ArrayList<Double> pThresholds,
			ArrayList<Double> dThresholds, ArrayList<Double> bThresholds) throws Exception{
		super(d1Set, b1Set, edges1, d2Set, b2Set, edges2, pMatrix, dMatrix, bMatrix, ecMatrix, pMatrices,
				dMatrices, bMatrices, pWeights, dWeights, bWeights, ecWeight, pThresholds, dThresholds, bThresholds);
		
		alignerName = "Graal";
	}
	
	/**
	 * Seed and extend: the unaligned pair with the highest score is aligned as a seed, then
	 * extended from. The scores don't change while aligning, so the seeds are queued once.
	 */
	@Override
	public void alignSub() throws Exception{
		alignQueue(greedyAlignSub(new ArrayList<HashSet<Node>>(Arrays.asList(d1Set, d2Set, b1Set, b2Set))), true);
	}
	
	@Override
	protected void addEdgeToAlignment(Node node1, Node node2, boolean seed) throws Exception{
		super.addEdgeToAlignment(node1, node2, seed);
		if(seed){
			extend(node1, node2);
		}
	}
	
	/**
	 * For radius 1, 2, ... greedily aligns the unaligned nodes of the sphere of that radius
	 * around seed1 with those around seed2, d with d and b with b. A sphere holds the nodes at
	 * shortest-path distance exactly the radius, aligned nodes on the path included.
	 */
	protected void extend(Node seed1, Node seed2) throws Exception{
		HashSet<Node> visited1 = new HashSet<Node>(Arrays.asList(seed1));
		HashSet<Node> visited2 = new HashSet<Node>(Arrays.asList(seed2));
		HashSet<Node> sphere1 = new HashSet<Node>(visited1);
		HashSet<Node> sphere2 = new HashSet<Node>(visited2);
		while(true){
			sphere1 = nextSphere(edges1, sphere1, visited1);
			sphere2 = nextSphere(edges2, sphere2, visited2);
			if(sphere1.isEmpty() && sphere2.isEmpty()){
				return;
			}
			alignQueue(greedyAlignSub(new ArrayList<HashSet<Node>>(Arrays.asList(unaligned(sphere1, d1Set),
					unaligned(sphere2, d2Set), unaligned(sphere1, b1Set), unaligned(sphere2, b2Set)))), false);
		}
	}
	
	/**
	 * The neighbours of the sphere that are not yet visited; they are marked visited.
	 */
	private HashSet<Node> nextSphere(EdgeList edges, HashSet<Node> sphere, HashSet<Node> visited){
		HashSet<Node> next = new HashSet<Node>();
		for(Node node : sphere){
			for(Node neighbour : edges.getAdjacent(node)){
				if(visited.add(neighbour)){
					next.add(neighbour);
				}
			}
		}
		return next;
	}
	
	private HashSet<Node> unaligned(HashSet<Node> sphere, HashSet<Node> typeSet){
		HashSet<Node> result = new HashSet<Node>();
		for(Node node : sphere){
			if(typeSet.contains(node) && !alignment.contains(node)){
				result.add(node);
			}
		}
		return result;
	}
}
