/**
 * Ordering uses the score alone, while equality ignores the score and treats (a, b) and (b, a) as
 * the same pair, so two equal pairs can still compare as unequal.
 */
public class AlignedPair implements Comparable<AlignedPair> {
	Node node1;
	Node node2;
	double score;

	/**
	 * Construct an aligned pair with a score.
	 * @param node1
	 * @param node2
	 * @param score
	 */
	public AlignedPair (Node node1, Node node2, double score) {
		this.node1 = node1;
		this.node2 = node2;
		this.score = score;
	}

	/**
	 * Construct a aligned pair without a score.
	 * @param node1
	 * @param node2
	 */
	public AlignedPair (Node node1, Node node2) {
		this.node1 = node1;
		this.node2 = node2;
		score = 0;
	}

	/**
	 * Does this pair contain the node provided?
	 * @param node
	 * @return
	 */
	public boolean contains (Node node) {
		if (node1.equals(node) || node2.equals(node)) {
			return true;
		}

		return false;
	}

	@Override
	public int compareTo(AlignedPair o) {
		// Ascending by score; callers that want the highest score first wrap this in
		// Collections.reverseOrder().
		return Double.compare(score, o.score);
	}

	@Override
	public boolean equals (Object other) {
		if (other == null) {
			return false;
		}

		if (this == other) {
			return true;
		}

		if (!(other instanceof AlignedPair)) {
			return false;
		}

		AlignedPair ap = (AlignedPair) other;
		if ((node1.equals(ap.node1) && node2.equals(ap.node2)) || (node2.equals(ap.node1) && node1.equals(ap.node2))) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode () {
		// Symmetric in both nodes, matching equals.
		return 19 + (node1.hashCode() + node2.hashCode()) * 119;
	}

	public String toString () {
		return node1 + " | " + node2 + " | " + score;
	}
}
