/*
 * Holds scores for node pairs in a nested map keyed by a column node, then a row node. The map is
 * loaded from a tab-separated table or built through set and addMatrix. Lookups accept the two
 * nodes in either order. addMatrix forms weighted sums of matrices over the same nodes, and the
 * static distance methods compare two matrices entry by entry. outputValues writes every entry as
 * one line to a file path derived from name.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;

public class ScoringMatrix {
	
	/**
	 * The outer key is the column-header node and the inner key the row node. getSize and the key
	 * checks in addMatrix and the distance methods expect every inner map to hold the same row
	 * nodes, as the file loader produces.
	 */
	HashMap<Node, HashMap<Node, Double>> forward;
	public String name = "";
	
	public ScoringMatrix(String name) {
		this.forward = new HashMap<Node, HashMap<Node, Double>>();
		this.name = name;
	}
	
	/**
	 * Reads a table whose first line lists column names after an ignored first cell; each later
	 * line starts with a row name. For example, header "\tA\tB" and row "x\t0.5\t1" store
	 * (A,x)=0.5 and (B,x)=1.0. Headers become Node(name, 1) keys and row names Node(name, 2).
	 */
	public ScoringMatrix(String name, String filename) throws Exception {
		this.name = name;
		forward = new HashMap<Node, HashMap<Node, Double>>();
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String line = in.readLine();
		String[] xHeaders = line.split("\t");
		for (int i = 1; i < xHeaders.length; i++)
			forward.put(new Node(xHeaders[i], 1), new HashMap<Node, Double>());
		
		while ((line = in.readLine()) != null) {
			String[] entries = line.split("\t");
			for (int i = 1; i < entries.length; i++)
				forward.get(new Node(xHeaders[i], 1)).put(new Node(entries[0], 2), new Double(entries[i]));
		}
		in.close();
	}
	
	/**
	 * Copies entries into new maps, so later set calls on either matrix leave the other unchanged;
	 * name is not copied and stays the empty string.
	 */
	public ScoringMatrix(ScoringMatrix old) {
		forward = new HashMap<Node, HashMap<Node, Double>>();
		Node node1;
		Node node2;
		Iterator<Node> it1 = old.forward.keySet().iterator();
		Iterator<Node> it2;
		while (it1.hasNext()) {
			node1 = it1.next();
			forward.put(node1, new HashMap<Node, Double>());
			it2 = old.forward.get(node1).keySet().iterator();
			while (it2.hasNext()) {
				node2 = it2.next();
				forward.get(node1).put(node2, old.forward.get(node1).get(node2));
			}
		}
	}
	
	/**
	 * Only values of existing keys are overwritten, so the maps are not structurally changed while
	 * their key sets are iterated.
	 */
	public void reset() {
		Node node1;
		Node node2;
		Iterator<Node> it1 = forward.keySet().iterator();
		Iterator<Node> it2;
		while (it1.hasNext()) {
			node1 = it1.next();
			it2 = forward.get(node1).keySet().iterator();
			while (it2.hasNext()) {
				node2 = it2.next();
				forward.get(node1).put(node2, 0.0);
			}
		}
	}
	
	/**
	 * Adds weight times newMatrix to this matrix. When this matrix is empty it takes newMatrix's
	 * keys with scaled values, so a fresh matrix can accumulate a weighted sum. For example,
	 * weight 4 on 0.5 stores 2.0, and a second call with weight 2 on 1.0 makes it 4.0.
	 */
	public void addMatrix(ScoringMatrix newMatrix, double weight) throws Exception {
		Node node1;
		Node node2;
		Iterator<Node> it1;
		Iterator<Node> it2;
		
		if (this.forward.isEmpty()) {
			it1 = newMatrix.forward.keySet().iterator();
			while(it1.hasNext()) {
				node1 = it1.next();
				this.forward.put(node1, new HashMap<Node, Double>());
				it2 = newMatrix.forward.get(node1).keySet().iterator();
				while (it2.hasNext()) {
					node2 = it2.next();
					this.forward.get(node1).put(node2, newMatrix.forward.get(node1).get(node2) * weight);
				}
			}
		}
		else {
			// Compares the outer key sets in full but only the first inner key set each iterator
			// returns. A mismatch in another inner map surfaces as an exception from get.
			if (this.forward.keySet().equals(newMatrix.forward.keySet()) && this.forward.values().iterator().next().keySet().equals(newMatrix.forward.values().iterator().next().keySet())) {
				it1 = this.forward.keySet().iterator();
				while(it1.hasNext()) {
					node1 = it1.next();
					it2 = this.forward.get(node1).keySet().iterator();
					while (it2.hasNext()) {
						node2 = it2.next();
						this.forward.get(node1).put(node2, this.forward.get(node1).get(node2) + (weight * newMatrix.get(node1, node2)));
					}
				}
			}
			else
				throw new Exception("Scoring matrices do not operate on the same nodes.");
		}
	}
	
	/**
	 * True when the pair is stored in either orientation, matching the fallback in get.
	 */
	public boolean contains(Node node1, Node node2) {
		if ((forward.containsKey(node1) && forward.get(node1).containsKey(node2)) || (forward.containsKey(node2) && forward.get(node2).containsKey(node1)))
			return true;
		else
			return false;
	}
	
	/**
	 * Tries node1 as the outer key first, then the reversed orientation, so callers need not know
	 * which node is the column; throws when neither holds the pair.
	 */
	public double get(Node node1, Node node2) throws Exception {
		if (forward.containsKey(node1) && forward.get(node1).containsKey(node2))
			return forward.get(node1).get(node2);
		else
			if (forward.containsKey(node2) && forward.get(node2).containsKey(node1))
				return forward.get(node2).get(node1);
			else
				throw new Exception(node1.toString() + "," + node2.toString() + " not found in this scoring matrix.");
	}
	
	/**
	 * Writes only under node1 as the outer key and never checks the reversed orientation. Setting
	 * a pair already stored as (node2,node1) adds a separate entry, and get(node2, node1) still
	 * returns the old value.
	 */
	public void set(Node node1, Node node2, double newScore) {
		if (!forward.containsKey(node1))
			forward.put(node1, new HashMap<Node, Double>());
		forward.get(node1).put(node2, newScore);
	}
	
	public int getSize() {
		// Column count times the size of the first inner map, e.g. 3 columns with 4 rows each
		// gives 12; an empty matrix throws from next().
		return forward.size() * forward.get(forward.keySet().iterator().next()).size();
	}
	
	/**
	 * Each line is "column - row", a tab and the value when labels is true, otherwise only the
	 * value formatted by Static.fourDecimals.
	 */
	public void outputValues(boolean labels) throws Exception {
		Iterator<Node> it1 = forward.keySet().iterator();
		Iterator<Node> it2;
		Node node1;
		Node node2;
		StringBuffer output = new StringBuffer();
		while (it1.hasNext()) {
			node1 = it1.next();
			it2 = forward.get(node1).keySet().iterator();
			while (it2.hasNext()) {
				node2 = it2.next();
				if (labels)
					output.append(node1.name + " - " + node2.name + "\t");
				output.append(Static.fourDecimals.format(forward.get(node1).get(node2)) + "\n");
			}							
		}
		String returnValue = output.toString();
		// Drops the final newline; with no entries the string is empty and substring throws.
		returnValue = returnValue.substring(0, returnValue.length()-1);
		// Replaces everything from the last dot of name, so "dir/a.txt" becomes
		// "dir/a.flattened.txt"; a name without a dot makes substring throw.
		BufferedWriter out = new BufferedWriter(new FileWriter(name.substring(0, name.lastIndexOf('.')) + ".flattened.txt"));
		out.write(returnValue);
		out.close();
	}
	
	public String toString() {
		return forward.toString();
	}
	
	/**
	 * Sums absolute differences over every entry of first, after the same key check as addMatrix.
	 * Entries differing by 1 and -3 give 4.
	 */
	public static double getEditDistance(ScoringMatrix first, ScoringMatrix second) throws Exception {
		if (first.forward.keySet().equals(second.forward.keySet()) && first.forward.values().iterator().next().keySet().equals(second.forward.values().iterator().next().keySet())) {
			double diff = 0;
			Node node1;
			Node node2;
			Iterator<Node> it1 = first.forward.keySet().iterator();
			Iterator<Node> it2;
			while (it1.hasNext()) {
				node1 = it1.next();
				it2 = first.forward.get(node1).keySet().iterator();
				while (it2.hasNext()) {
					node2 = it2.next();
					diff += Math.abs(first.get(node1, node2) - second.get(node1, node2));
				}
			}
			return diff;
		}
		else
			throw new Exception("Scoring matrices do not operate on the same nodes.");
	}
	
	/**
	 * Root of the mean squared difference, dividing by first.getSize(). Differences 1 and 3 over 2
	 * entries give sqrt((1+9)/2) ≈ 2.236.
	 */
	public static double getEuclideanDistance(ScoringMatrix first, ScoringMatrix second) throws Exception {
		if (first.forward.keySet().equals(second.forward.keySet()) && first.forward.values().iterator().next().keySet().equals(second.forward.values().iterator().next().keySet())) {
			double diff = 0;
			Node node1;
			Node node2;
			Iterator<Node> it1 = first.forward.keySet().iterator();
			Iterator<Node> it2;
			while (it1.hasNext()) {
				node1 = it1.next();
				it2 = first.forward.get(node1).keySet().iterator();
				while (it2.hasNext()) {
					node2 = it2.next();
					diff += Math.pow(first.get(node1, node2) - second.get(node1, node2), 2);
				}
			}
			return Math.sqrt(diff / first.getSize());
		}
		else
			throw new Exception("Scoring matrices do not operate on the same nodes.");
	}
	
	/**
	 * Uses each path as the matrix name, so outputValues writes the flattened file beside its
	 * source table.
	 */
	public static void main(String[] args) throws Exception {
		String[] matrices = {"human_worm/aslp_human_worm_binding_site.txt", "human_worm/aslp_human_worm_domain.txt", "human_worm/betweenness_human_worm_binding_site.txt", "human_worm/betweenness_human_worm_domain.txt", "human_worm/closeness_human_worm_binding_site.txt", "human_worm/closeness_human_worm_domain.txt", "human_worm/degree_human_worm_binding_site.txt", "human_worm/degree_human_worm_domain.txt", "human_worm/eccentricity_human_worm_binding_site.txt", "human_worm/eccentricity_human_worm_domain.txt", "human_worm/nc_human_worm_binding_site.txt", "human_worm/nc_human_worm_domain.txt", "human_worm/radiality_human_worm_binding_site.txt", "human_worm/radiality_human_worm_domain.txt", "human_worm/stress_human_worm_binding_site.txt", "human_worm/stress_human_worm_domain.txt", "human_worm/tc_human_worm_binding_site.txt", "human_worm/tc_human_worm_domain.txt", "human_worm/graphlet_human_worm_binding_site.txt", "human_worm/graphlet_human_worm_domain.txt", "human_worm/tcss_bp.human_worm.txt", "human_worm/tcss_cc.human_worm.txt", "human_worm/tcss_mf.human_worm.txt", "human_worm/blast_human_worm_domain_coverage.raw.txt", "human_worm/blast_human_worm_domain_score.raw.txt", "human_worm/blast_human_worm_protein_coverage.raw.txt", "human_worm/blast_human_worm_protein_score.raw.txt", "human_worm/smith_waterman_human_worm_binding_site_coverage.raw.txt", "human_worm/smith_waterman_human_worm_binding_site_score.raw.txt"};
		for (String filename : matrices) {
			System.out.println(filename);
			ScoringMatrix matrix = new ScoringMatrix(filename, filename);
			matrix.outputValues(true);
		}
	}
}
