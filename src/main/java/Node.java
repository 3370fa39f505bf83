/**
 * A protein, domain or binding site of one network. The name is the protein name, '_', then the
 * domain or binding site; species is 1 or 2 for the network the node belongs to.
 */
public class Node implements Comparable<Node> {
	String name;
	int species;

	public Node (String name, int species) {
		this.name = name;
		this.species = species;
	}

	/**
	 * The part of the name before its first '_', or the whole name for a protein.
	 */
	public String getProteinName () {
		int index = name.indexOf('_');
		if (index < 0) {
			return name;
		}
		return name.substring(0, index);
	}

	@Override
	public int compareTo (Node o) {
		int result = name.compareTo(o.name);
		if (result != 0) {
			return result;
		}
		return Integer.compare(species, o.species);
	}

	@Override
	public boolean equals (Object other) {
		if (!(other instanceof Node)) {
			return false;
		}

		Node node = (Node) other;
		return name.equals(node.name) && species == node.species;
	}

	@Override
	public int hashCode () {
		return name.hashCode() * 31 + species;
	}

	public String toString () {
		return name;
	}
}
