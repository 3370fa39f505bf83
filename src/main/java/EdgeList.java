import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Undirected edges of one network, read from an adjacency file: each line is a node, then its
 * neighbours, tab-separated.
 */
public class EdgeList {
	/**
	 * Every edge is stored from both ends.
	 */
	HashMap<Node, HashSet<Node>> edges = new HashMap<Node, HashSet<Node>>();

	/**
	 * Counts each undirected edge once.
	 */
	int size = 0;

	public EdgeList (String filename, int species) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String line;
		while ((line = Static.skipCommentLines(in)) != null) {
			if (line.length() == 0) {
				continue;
			}
			String[] names = line.split("\t");
			Node node1 = new Node(names[0], species);
			// A node alone on its line is kept with no neighbours.
			HashSet<Node> adjacent = getOrAdd(node1);
			for (int i = 1; i < names.length; i++) {
				Node node2 = new Node(names[i], species);
				if (adjacent.add(node2)) {
					size++;
				}
				getOrAdd(node2).add(node1);
			}
		}
		in.close();
	}

	private HashSet<Node> getOrAdd (Node node) {
		if (!edges.containsKey(node)) {
			edges.put(node, new HashSet<Node>());
		}
		return edges.get(node);
	}

	/**
	 * An empty set for a node with no neighbours.
	 */
	public HashSet<Node> getAdjacent (Node node) {
		if (!edges.containsKey(node)) {
			return new HashSet<Node>();
		}
		return edges.get(node);
	}

	public boolean areAdjacent (Node node1, Node node2) {
		return getAdjacent(node1).contains(node2);
	}

	public boolean checkEdge (Node node1, Node node2) {
		return areAdjacent(node1, node2);
	}
}
