import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Alignment {
	HashMap<Node, Node> forward;
	HashMap<Node, Node> backward;
	ArrayList<Node> order;

	/**
	 * Holds only the first node of each seeded pair.
	 */
	HashSet<Node> seed = new HashSet<Node>();
	
	double score = 0.0;
	double ecScore = 0.0;

	public Alignment () {
		forward = new HashMap<Node, Node>();
		backward = new HashMap<Node, Node>();
		order = new ArrayList<Node>();
	}

	/**
	 * The maps and list are shallow copies that share Node objects, and the seed set starts empty
	 * instead of being copied.
	 */
	public Alignment (Alignment align) {
		forward = (HashMap<Node, Node>) align.forward.clone();
		backward = (HashMap<Node, Node>) align.backward.clone();
		order = (ArrayList<Node>) align.order.clone();

		score = align.score;
		ecScore = align.ecScore;
	}
	
	public Alignment (String filename) throws Exception {
		forward = new HashMap<Node, Node>();
		backward = new HashMap<Node, Node>();
		order = new ArrayList<Node>();
		seed = new HashSet<Node>();
		
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String line = "";

		Pattern pattern = Pattern.compile("<node label=\"(.*) - (.*)\">");
		while ((line = Static.skipCommentLines(in)) != null) {
			line = line.trim();
			
			// Alignment score, taken from the first score attribute
			if (score == 0) {
				if (line.startsWith("<att name=\"score\"")) {
					Pattern pattern2 = Pattern.compile("value=\"(.*)\" />");
					Matcher matcher2 = pattern2.matcher(line);
					if (matcher2.find()) {
						score = Double.parseDouble(matcher2.group(1));
					}
				}
			}
			
			// Aligned pair, followed by its seed flag
			Matcher matcher = pattern.matcher(line);
			if (matcher.find()) {
				// The first label name becomes a species-1 node and the second a species-2 node.
				Node node1 = new Node(matcher.group(1), 1);
				Node node2 = new Node(matcher.group(2), 2);
				
				Pattern pattern2 = Pattern.compile("<att name=\"seed\" type=\"boolean\" value=\"(.*)\" />");
				Matcher matcher2 = null;
				// Lines are consumed up to the seed attribute or the end of the node; a node
				// without a seed attribute reads as not seeded.
				boolean seed = false;
				while ((line = Static.skipCommentLines(in)) != null) {
					matcher2 = pattern2.matcher(line);
					if (matcher2.find()) {
						// Any value other than "true" (case-insensitive) reads as false.
						seed = Boolean.valueOf(matcher2.group(1));
						break;
					}
					if (line.contains("</node>")) {
						break;
					}
				}
				
				add(node1, node2, seed);
			}
		}
		
		in.close();
	}

	public void add (Node node1, Node node2, boolean seed) throws Exception {
		// Keeps the mapping one-to-one per side; a duplicate throws before either map changes.
		if (forward.containsKey(node1) || backward.containsKey(node2)) {
			throw new Exception(node1.name + " or " + node2.name + " already aligned.");
		}
		
		forward.put(node1, node2);
		backward.put(node2, node1);
		// Insertion order, used by toString.
		order.add(node1);
		if (seed) {
			this.seed.add(node1);
		}
	}

	/**
	 * Looks in both directions; forward wins if a node is a key in both maps.
	 */
	public Node get (Node node) {
		if (forward.containsKey(node)) {
			return forward.get(node);
		}
		
		if (backward.containsKey(node)) {
			return backward.get(node);
		}

		return null;
	}

	public boolean contains (Node node) {
		if (get(node) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Get map of protein names from alignment.
	 * @return HashMap<String, HashSet<String>> mapping each protein to the proteins it is aligned with.
	 * @throws Exception 
	 */
	public HashMap<String, HashSet<String>> proteinMapping () throws Exception {
		HashMap<String, HashSet<String>> result = new HashMap<String, HashSet<String>>();
		Iterator<Node> it = forward.keySet().iterator();
		while (it.hasNext()) {
			Node node1 = it.next();
			Node node2 = forward.get(node1);
			
			if (!result.containsKey(node1.getProteinName())) {
				result.put(node1.getProteinName(), new HashSet<String>());
			}
			// A set, so several nodes of one protein aligned to one protein contribute a single
			// name.
			result.get(node1.getProteinName()).add(node2.getProteinName());
		}
		
		return result;
	}

	/**
	 * Calculate the fraction of correct pairs between a pair of alignments.
	 * @param first
	 * @param second
	 * @return
	 */
    public static double calcSimilarity (Alignment first, Alignment second) throws Exception {
        int correct = 0;
        Alignment align1 = first;
        Alignment align2 = second;
        // Iterates the alignment with fewer forward entries.
        if (first.forward.size() > second.forward.size()) {
        	align1 = second;
        	align2 = first;
        }
        
        Iterator<Node> it = align1.forward.keySet().iterator();
        while (it.hasNext()) {
        	Node node1 = it.next();
        	Node node2 = align1.get(node1);
        	// add stores each pair once, species 1 first; a species-2 key would be a pair stored
        	// the other way as well.
        	if (node1.species == 2) {
        		// Avoid double-counting.
        		continue;
        	}

			if (align2.get(node1) != null && align2.get(node1).equals(node2)) {
        		correct++;
        	}
        }

        return (double) correct / align1.forward.size();
    }

	public Double getScore () {
		return score;
	}

	/**
	 * Summarize a set of alignments by the number of times each pair was aligned
	 * across all of them.
	 * @param alignments
	 * @return
	 */
	public static String sum (Set<Alignment> alignments) {
		HashMap<AlignedPair, Integer> pairCounts = new HashMap<AlignedPair, Integer>();
		Iterator<Alignment> it = alignments.iterator();
		while (it.hasNext()) {
			Alignment alignment = it.next();
			
			Iterator<Node> it2 = alignment.forward.keySet().iterator();
			while (it2.hasNext()) {
				Node node1 = it2.next();
				// Species-2 keys are skipped so a pair stored in both directions is counted once.
				if (node1.species == 2) {
					continue;
				}
				Node node2 = alignment.forward.get(node1);
				AlignedPair ap = new AlignedPair(node1, node2);
				if (pairCounts.containsKey(ap)) {
					pairCounts.put(ap, pairCounts.get(ap) + 1);
				} else {
					pairCounts.put(ap, 1);
				}
			}
		}

		// Arraylist helps order output and provide addition storage in score field.
		ArrayList<AlignedPair> aps = new ArrayList<AlignedPair>();
		Iterator<AlignedPair> it2 = pairCounts.keySet().iterator();
		while (it2.hasNext()) {
			AlignedPair ap = it2.next();
			// The count goes into score so that the descending sort orders by count; ties come out
			// in hash order.
			ap.score = pairCounts.get(ap);
			aps.add(ap);
		}
		
		Collections.sort(aps, Collections.reverseOrder());
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < aps.size(); i++) {
			output.append(aps.get(i).node1 + " - " + aps.get(i).node2 + " - Count: " + aps.get(i).score + "\n");
		}

		return output.toString();
	}
	
	/**
	 * Generate a string that indicates the differences between two alignments.
	 * @param alignment1
	 * @param alignment2
	 * @return
	 */
	public static String diff (Alignment alignment1, Alignment alignment2) {
		StringBuffer output = new StringBuffer();
		Iterator<Node> it = alignment1.forward.keySet().iterator();
		while (it.hasNext()) {
			Node node1 = it.next();
			// Pairs that differ are printed from each alignment, so one disagreement can produce
			// two lines.
			if (alignment2.get(node1) == null || !alignment2.get(node1).equals(alignment1.get(node1))) {
				output.append(node1 + " - " + alignment1.get(node1) + "\n");
			}
		}
		
		it = alignment2.forward.keySet().iterator();
		while (it.hasNext()) {
			Node node1 = it.next();
			if (alignment1.get(node1) == null || !alignment1.get(node1).equals(alignment2.get(node1))) {
				output.append(node1 + " - " + alignment2.get(node1) + "\n");
			}
		}
		
		return output.toString();
	}

	public String toString () {
		StringBuffer output = new StringBuffer();
		Iterator<Node> keys = order.iterator();
		while (keys.hasNext()) {
			Node node = keys.next();
			Node node2 = forward.get(node);
			// Every node in order must be a forward key.
			output.append(node.toString() + "\t" + node2.toString() + "\n");
		}
		output.append("Score: " + score + "\n");
		output.append("Edge correctness: " + ecScore + "\n");

		return output.toString();
	}
}
