/*
 * Loads a network-alignment run from a parameter file, builds the scoring matrices and node sets
 * it names, hands them to one of several aligners, and writes the result as an XGMML graph. The
 * constructor reads everything and picks the aligner. align() runs it and then counts how many
 * aligned pairs match known orthologies. alignmentToFiles() reads those counts and must come after
 * align(). debug() prints a per-pair score table for the finished alignment. The node sets,
 * matrices and weight lists are filled once in the constructor and then shared by reference with
 * the aligner.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

public class AlignerWrapper{
	private EdgeList edges1 = null;
	private EdgeList edges2 = null;
	/**
	 * Protein-level orthology pairs from the orthology file, keyed by the first column. Only
	 * numOrthologies records how many lines were read.
	 */
	private HashMap<String,HashSet<String>> allOrthologies = new HashMap<String,HashSet<String>>();
	/**
	 * Node-level orthology pairs from the orthologous-nodes file, filled the same way as
	 * allOrthologies.
	 */
	private HashMap<String,HashSet<String>> allOrthologousNodes = new HashMap<String,HashSet<String>>();
	private int numOrthologies = 0;
	private int numOrthologousNodes = 0;
	/**
	 * Orthologies hit by the current alignment; computeOrthologiesFound replaces this map on each
	 * call.
	 */
	private HashMap<String,HashSet<String>> orthologiesFound = new HashMap<String,HashSet<String>>();
	private HashMap<Node,HashSet<Node>> orthologousNodesFound = new HashMap<Node,HashSet<Node>>();
	public int numOrthologiesFound = 0;
	public int numOrthologousNodesFound = 0;
	private String outputName = null;
	private String parameters = null;
	
	/**
	 * Nodes of species 1 and 2 seen in the p, d and b matrix files, filled by
	 * Static.populateNodeLists. The d and b sets define the candidate pairs for ecMatrix and
	 * greedyOpt.
	 */
	HashSet<Node> p1Set = new HashSet<Node>();
	HashSet<Node> p2Set = new HashSet<Node>();
	HashSet<Node> d1Set = new HashSet<Node>();
	HashSet<Node> d2Set = new HashSet<Node>();
	HashSet<Node> b1Set = new HashSet<Node>();
	HashSet<Node> b2Set = new HashSet<Node>();
	private ArrayList<ScoringMatrix> pMatrices = new ArrayList<ScoringMatrix>();
	private ArrayList<ScoringMatrix> dMatrices = new ArrayList<ScoringMatrix>();
	private ArrayList<ScoringMatrix> bMatrices = new ArrayList<ScoringMatrix>();
	/**
	 * Combined matrix per type, created lazily on the first matrix line of that type, so it stays
	 * null when the file lists no matrix of the type.
	 */
	private ScoringMatrix pMatrix = null;
	private ScoringMatrix dMatrix = null;
	private ScoringMatrix bMatrix = null;
	private ScoringMatrix ecMatrix = new ScoringMatrix("ecMatrix");
	
	private ArrayList<Double> pWeights = new ArrayList<Double>();
	private ArrayList<Double> dWeights = new ArrayList<Double>();
	private ArrayList<Double> bWeights = new ArrayList<Double>();
	private double ecWeight = 0.0;
	private ArrayList<Double> pThresholds = new ArrayList<Double>();
	private ArrayList<Double> dThresholds = new ArrayList<Double>();
	private ArrayList<Double> bThresholds = new ArrayList<Double>();
	
	
	public Aligner aligner = null;
	
	/**
	 * Reads the parameter file in a fixed order of non-comment lines: adjacency file 1, adjacency
	 * file 2, orthology file, orthologous-nodes file, output name, edge weight. Every later line
	 * is a matrix entry. An aligner name that matches no branch below leaves this.aligner null.
	 */
	public AlignerWrapper(String filename, String aligner) throws Exception{
		BufferedReader in = new BufferedReader(new FileReader(filename));
		StringBuffer param = new StringBuffer();
		String line = Static.skipCommentLines(in);
		param.append("\tAdjacency File 1: " + line + "\n");
		this.edges1 = new EdgeList(line,1);
		line = Static.skipCommentLines(in);
		param.append("\tAdjacency File 2: " + line + "\n");
		this.edges2 = new EdgeList(line,2);
		line = Static.skipCommentLines(in);
		param.append("\tOrthology File: " + line + "\n");
		buildOrthologies(line);
		line = Static.skipCommentLines(in);
		param.append("\tOrthologous Nodes File: " + line + "\n");
		buildOrthologousNodes(line);
		
		line = Static.skipCommentLines(in);
		// The literal token "<aligner>" in the output name is replaced by the chosen aligner name.
		outputName = line.replace("<aligner>", aligner);
		line = Static.skipCommentLines(in);
		// An empty weight line keeps ecWeight at 0.0, and Double.valueOf throws on any other
		// non-numeric text.
		if(line.length() > 0){
			ecWeight = Double.valueOf(line);
		}
		
		while((line = in.readLine()) != null){
			// Blank lines and lines starting with '!' are skipped here, because this loop reads
			// the file directly instead of through skipCommentLines.
			if(line.length() == 0 || line.charAt(0) == '!'){
				continue;
			}
			// Expects four tab-separated fields: matrix file, type (p, d or b), weight and
			// threshold. With fewer fields, building the parameter text below throws
			// ArrayIndexOutOfBoundsException. A line with any other type is still recorded in the
			// parameter text but loads nothing.
			String[] values = line.split("\t");
			Static.debugOutput(values[0]);
			param.append("\tMatrix file: " + values[0] + "\tType: " + values[1] + "\tWeight: " + values[2] + "\tThreshold " + values[3] + "\n");
			if(values[1].equals("p")){
				if(pMatrix == null)
					pMatrix = new ScoringMatrix("pmatrix");
				addMatrixToAligner(values,pMatrices,pMatrix,pThresholds,pWeights);
				Static.populateNodeLists(p1Set,p2Set,values[0]);
			} else if(values[1].equals("d")){
				if(dMatrix == null)
					dMatrix = new ScoringMatrix("dmatrix");
				addMatrixToAligner(values,dMatrices,dMatrix,dThresholds,dWeights);
				Static.populateNodeLists(d1Set,d2Set,values[0]);
			} else if(values[1].equals("b")){
				if(bMatrix == null)
					bMatrix = new ScoringMatrix("bmatrix");
				addMatrixToAligner(values,bMatrices,bMatrix,bThresholds,bWeights);
				Static.populateNodeLists(b1Set,b2Set,values[0]);
			}			
		}
		// Seeds ecMatrix with 0.0 for every domain pair and every b-type pair across the two
		// species, so each candidate pair has an entry. For example, 3 × 4 domains and 2 × 2 b
		// nodes give 12 + 4 = 16 entries. Pairs across the two kinds are not added.
		for (Node node1: d1Set){
			for(Node node2: d2Set){
				ecMatrix.set(node1, node2, 0.0);
			}
		}
		for (Node node1: b1Set){
			for(Node node2: b2Set){
				ecMatrix.set(node1, node2, 0.0);
			}
		}

		param.append("\tEdge Weight: " + ecWeight + "\n");
		parameters = param.toString();
		in.close();
		
		if(aligner.equals("GreedyPlus")){
			this.aligner = new GreedyPlusAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		} else if(aligner.equals("Greedy")){
			this.aligner = new GreedyAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		} else if(aligner.equals("SSE")){
			this.aligner = new SSEAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		} else if(aligner.equals("CGraal")){
			this.aligner = new CGraalAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		} else if(aligner.equals("Graal")){
			this.aligner = new GraalAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		} else if(aligner.equals("HGraal")){
			this.aligner = new HGraalAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		} else if(aligner.equals("IsoRank")){
			this.aligner = new IsoRankAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		} else if(aligner.equals("Natalie")){
			this.aligner = new NatalieAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		} else if(aligner.equals("NetAlign")){
			this.aligner = new NetAligner(d1Set,b1Set,this.edges1,d2Set,b2Set,this.edges2,pMatrix,dMatrix,bMatrix,ecMatrix,pMatrices, dMatrices, bMatrices,pWeights,dWeights,bWeights,ecWeight,pThresholds, dThresholds, bThresholds);
		}
	}
	
	/**
	 * An empty file name leaves the map empty and numOrthologies at 0. Each line needs at least
	 * two tab-separated columns. numOrthologies counts lines, so a repeated pair raises the count
	 * while the set keeps a single entry.
	 */
	private void buildOrthologies(String filename) throws Exception{
		if(filename.length() == 0){
			return;
		}
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String line = "";
		while((line = Static.skipCommentLines(in)) != null){
			String[] split = line.split("\t");
			String protein1 = split[0];
			String protein2 = split[1];
			if(!allOrthologies.containsKey(protein1)){
				allOrthologies.put(protein1,new HashSet<String>());
			}
			allOrthologies.get(protein1).add(protein2);
			numOrthologies++;
		}
		in.close();
	}
	private void buildOrthologousNodes(String filename) throws Exception{
		if(filename.length() == 0){
			return;
		}
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String line = "";
		while((line = Static.skipCommentLines(in)) != null){
			String[] split = line.split("\t");
			String node1 = split[0];
			String node2 = split[1];
			if(!allOrthologousNodes.containsKey(node1)){
				allOrthologousNodes.put(node1,new HashSet<String>());
			}
			allOrthologousNodes.get(node1).add(node2);
			numOrthologousNodes++;
		}
		in.close();
	}
	
	/**
	 * Loads one matrix, named by its file path, and appends it to the type's list so its index
	 * matches its weight and threshold. Only a numeric weight folds the matrix into the combined
	 * master matrix. A non-numeric weight records 0.0 and leaves the matrix in the list but out of
	 * the master. A non-numeric threshold becomes 0.0.
	 */
	public void addMatrixToAligner(String[] inputLine, List<ScoringMatrix> matrixList, ScoringMatrix masterMatrix, List<Double> thresholdList, List<Double> weightList) throws Exception{
		Double value = null;
		matrixList.add(new ScoringMatrix(inputLine[0], inputLine[0]));
		
		//Retrieve the value to apply to the matrix in the aligner
		try{
			value = Double.valueOf(inputLine[2]);
			masterMatrix.addMatrix(matrixList.get(matrixList.size()-1), value);
		} catch(NumberFormatException e){
			value = 0.0;
		}
		weightList.add(value);
		try{
			thresholdList.add(Double.valueOf(inputLine[3]));
		} catch(NumberFormatException e){
			thresholdList.add(0.0);
		}
	}
	
	/**
	 * Columns are every p matrix, then d, then b, in file order, followed by the edge score, the
	 * total and an orthology flag. debugSub walks the lists in the same order, so each header
	 * lines up with its values.
	 */
	public void debug() throws Exception{
		if(aligner.alignment == null){
			throw new Exception("Debug() cannot be run until an alignment has been produced.");
		}
		StringBuffer output = new StringBuffer();
		ArrayList<ArrayList<ScoringMatrix>> matrixListList = new ArrayList<ArrayList<ScoringMatrix>>();
		matrixListList.add(pMatrices);
		matrixListList.add(dMatrices);
		matrixListList.add(bMatrices);
		output.append("Species 1\tSpecies 2");
		for(int i = 0; i < matrixListList.size(); i++){
			for(int j = 0; j < matrixListList.get(i).size(); j++){
				output.append("\t" + matrixListList.get(i).get(j).name);
			}
		}
		output.append("\tECScore\tTotal Score\tOrthologous");
		output.append("\n");
		for(Node node1: aligner.alignment.order){
			Node node2 = aligner.alignment.get(node1);
			output.append(debugSub(node1, node2) + "\n");
		}
		System.out.println(output.toString());
	}
	
	/**
	 * Each matrix column is weight × score for the node pair. If the matrix has no entry, the
	 * pair's protein names are tried as species 1 and species 2 nodes, and failing that the column
	 * prints 0. For example, weight 0.5 and score 0.8 print 0.4000 and add 0.4 to the total. The
	 * total also adds ecWeight times the ecMatrix entry.
	 */
	private String debugSub(Node node1, Node node2) throws Exception{
		StringBuffer output = new StringBuffer();
		double totalScore = 0.0;
		ArrayList<ArrayList<ScoringMatrix>> matrixListList = new ArrayList<ArrayList<ScoringMatrix>>();
		ArrayList<ArrayList<Double>> weightListList = new ArrayList<ArrayList<Double>>();
		matrixListList.add(pMatrices);
		matrixListList.add(dMatrices);
		matrixListList.add(bMatrices);
		weightListList.add(pWeights);
		weightListList.add(dWeights);
		weightListList.add(bWeights);
		output.append(node1.name + "\t" + node2.name);
		String protein1 = node1.getProteinName();
		String protein2 = node2.getProteinName();
		for(int i = 0; i < matrixListList.size(); i++){
			for(int j = 0; j < matrixListList.get(i).size(); j++){
				ScoringMatrix m = matrixListList.get(i).get(j);
				if(m.contains(node1,node2)){
					output.append("\t" + Static.fourDecimals.format(weightListList.get(i).get(j)*m.get(node1, node2)));
					totalScore += weightListList.get(i).get(j)*m.get(node1, node2);
				} else {
					// Fall back to the protein-level score
					Node pNode1 = new Node(protein1,1);
					Node pNode2 = new Node(protein2,2);
					if(m.contains(pNode1, pNode2)){
						output.append("\t" + Static.fourDecimals.format(weightListList.get(i).get(j)*m.get(pNode1, pNode2)));
						totalScore += weightListList.get(i).get(j)*m.get(pNode1, pNode2);
					} else {
						output.append("\t0");
					}
				}
			}
		}
		output.append("\t" + Static.fourDecimals.format(ecWeight*ecMatrix.get(node1, node2)));
		totalScore += ecWeight*ecMatrix.get(node1, node2);
		output.append("\t" + Static.fourDecimals.format(totalScore));
		// Counts as orthologous when either protein is listed as an ortholog of the other, so both
		// column orders of the orthology file are checked.
		output.append("\t" + (allOrthologies.containsKey(protein1) && allOrthologies.get(protein1).contains(protein2)
				|| allOrthologies.containsKey(protein2) && allOrthologies.get(protein2).contains(protein1)));
		
		return output.toString();
	}
	
	/**
	 * Counting orthologies only makes sense once the aligner has filled its alignment.
	 */
	private void align() throws Exception{
		aligner.align();
		computeOrthologiesFound();
	}
	
	/**
	 * Writes <outputName>.xgmml in two parts. The header holds the summary attributes, the found
	 * orthologous pairs, the edge correctness triple and the parameter text. The body holds one
	 * node per aligned pair, one node per unaligned node and one edge per undirected adjacency,
	 * each edge written once.
	 */
	public void alignmentToFiles() throws Exception{
		if(aligner.alignment == null){
			throw new Exception("Alignment must be generated first!");
		}
		
		// Records edges already written so each undirected edge appears once, whichever endpoint
		// is visited first. Both edge loops below share it.
		HashMap<Node,HashSet<Node>> countedEdges = new HashMap<Node,HashSet<Node>>();
		Alignment a = aligner.alignment;
		{
			StringBuffer headerOutput = new StringBuffer();
			StringBuffer alignmentOutput = new StringBuffer();
			headerOutput.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			headerOutput.append("<graph label=\"" + outputName + "\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:cy=\"http://www.cytoscape.org\" xmlns=\"http://www.cs.rpi.edu/XGMML\"  directed=\"0/\">\n");
			headerOutput.append("<att name=\"score\" type=\"string\" value=\"" + this.calcAlignmentScore() + "\" />\n");
			headerOutput.append("<att name=\"greedy opt\" type=\"string\" value=\"" + this.greedyOpt() + "\" />\n");
			// The division is in doubles, so with no orthology file this writes NaN instead of
			// throwing.
			headerOutput.append("<att name=\"orthologies preserved\" type=\"string\" value=\"" + this.numOrthologiesFound + "/" + this.numOrthologies + ": " + ((double)this.numOrthologiesFound / this.numOrthologies) + " - " + this.numOrthologousNodesFound + "/" + this.numOrthologousNodes + " aligned pairs\" />\n");		
			// The found orthologous node pairs are wrapped in an XML comment, so the list adds no
			// graph elements.
			headerOutput.append("<!--\n" + getOrthologousNodes(this.orthologousNodesFound) + "-->\n");
			
			headerOutput.append("<att name=\"Edges correctly aligned, incorrectly aligned, max possible\" type=\"string\" value=\"" + Arrays.toString(aligner.calcEdgeCorrectness()) + "\" />\n");
			headerOutput.append("<!--\n" + parameters + "-->\n");
			for(Node node1: a.order){
				Node node2 = a.get(node1);
				String aligned = "aligned";
				if(this.orthologousNodesFound.containsKey(node1) && this.orthologousNodesFound.get(node1).contains(node2))
					aligned = "orthologous";
				double edgeScore = aligner.calcEdgeScore(node1,node2);
				alignmentOutput.append(
				  "\t<node label=\"" + node1.name + " - " + node2.name + "\">\n"
				+ "\t\t<att name=\"aligned\" type=\"string\" value=\"" + aligned + "\" />\n"
				+ "\t\t<att name=\"score\" type=\"real\" value=\"" + edgeScore + "\" />\n");
				// A pair counts as a domain if either side is in a domain set. Every other aligned
				// pair gets the type "ligand", while unaligned b nodes below get "binding site".
				if(d1Set.contains(node1) || d2Set.contains(node2)){
					alignmentOutput.append("\t\t<att name=\"type\" type=\"string\" value=\"domain\" />\n");
				} else {
					alignmentOutput.append("\t\t<att name=\"type\" type=\"string\" value=\"ligand\" />\n");
				}
				alignmentOutput.append( "\t\t<att name=\"seed\" type=\"boolean\" value=\"" + aligner.alignment.seed.contains(node1) + "\" />\n"
				+ "\t</node>\n");
			}
			// Add the nodes that weren't aligned
			ArrayList<Node> d1List = new ArrayList<Node>(this.d1Set);
			Collections.sort(d1List, Collections.reverseOrder());
			for(Node node: d1List){
				if(a.get(node) == null){
					alignmentOutput.append(
							  "\t<node label=\"" + node.name + "\">\n"
							+ "\t\t<att name=\"aligned\" type=\"string\" value=\"species1\" />\n"
							+ "\t\t<att name=\"score\" type=\"real\" value=\"0\" />\n"		
							+ "\t\t<att name=\"type\" type=\"string\" value=\"domain\" />\n"
							+ "\t\t<att name=\"seed\" type=\"boolean\" value=\"false\" />\n"
							+ "\t</node>\n");
				}
			}
			ArrayList<Node> b1List = new ArrayList<Node>(this.b1Set);
			Collections.sort(b1List, Collections.reverseOrder());
			for(Node node: b1List){
				if(a.get(node) == null){
					alignmentOutput.append(
							  "\t<node label=\"" + node.name + "\">\n"
							+ "\t\t<att name=\"aligned\" type=\"string\" value=\"species1\" />\n"
							+ "\t\t<att name=\"score\" type=\"real\" value=\"0\" />\n"							
							+ "\t\t<att name=\"type\" type=\"string\" value=\"binding site\" />\n"
							+ "\t\t<att name=\"seed\" type=\"boolean\" value=\"false\" />\n"
							+ "\t</node>\n");
				}
			}
			ArrayList<Node> d2List = new ArrayList<Node>(this.d2Set);
			Collections.sort(d2List, Collections.reverseOrder());
			for(Node node: d2List){
				if(a.get(node) == null){
					alignmentOutput.append(
							  "\t<node label=\"" + node.name + "\">\n"
							+ "\t\t<att name=\"aligned\" type=\"string\" value=\"species2\" />\n"
							+ "\t\t<att name=\"score\" type=\"real\" value=\"0\" />\n"							
							+ "\t\t<att name=\"type\" type=\"string\" value=\"domain\" />\n"
							+ "\t\t<att name=\"seed\" type=\"boolean\" value=\"false\" />\n"
							+ "\t</node>\n");
				}
			}
			ArrayList<Node> b2List = new ArrayList<Node>(this.b2Set);
			Collections.sort(b2List, Collections.reverseOrder());
			for(Node node: b2List){
				if(a.get(node) == null){
					alignmentOutput.append(
							  "\t<node label=\"" + node.name + "\">\n"
							+ "\t\t<att name=\"aligned\" type=\"string\" value=\"species2\" />\n"
							+ "\t\t<att name=\"score\" type=\"real\" value=\"0\" />\n"							
							+ "\t\t<att name=\"type\" type=\"string\" value=\"binding site\" />\n"
							+ "\t\t<att name=\"seed\" type=\"boolean\" value=\"false\" />\n"
							+ "\t</node>\n");
				}
			}
			// Species 1 edges use the "node - partner" labels of aligned-pair nodes, so they
			// attach to those graph nodes. An edge is marked "aligned" only when both ends are
			// aligned and the mapped partners are also adjacent in species 2.
			for(Node node1: edges1.edges.keySet()){
				for(Node node2: edges1.getAdjacent(node1)){
					if((countedEdges.containsKey(node1) && countedEdges.get(node1).contains(node2)) ||
						(countedEdges.containsKey(node2) && countedEdges.get(node2).contains(node1))){
						continue;
					}
					String aligned = "species1";
					String nodeName1 = node1.name;
					String nodeName2 = node2.name;
					if(a.get(node1) != null){
						nodeName1 = node1.name + " - " + a.get(node1).name;
					}
					if(a.get(node2) != null){
						nodeName2 = node2.name + " - " + a.get(node2).name;
					}
					if(a.get(node1) != null && a.get(node2) != null){
						if(edges2.checkEdge(a.get(node1),a.get(node2)))
							aligned = "aligned";
					}
					if(!countedEdges.containsKey(node1)){
						countedEdges.put(node1, new HashSet<Node>());
					}
					countedEdges.get(node1).add(node2);
					alignmentOutput.append(
						  "\t<edge source=\"" + nodeName1 + "\" target=\"" + nodeName2 + "\" label=\"" + nodeName1 + " === " + nodeName2 + "\">\n"
						+ "\t\t<att name=\"edgeCorrect\" type=\"string\" value=\"" + aligned + "\" />\n"
						+ "\t</edge>\n");
				}
			}
			// Species 2 labels put the species 1 partner first, matching the aligned-pair node
			// labels written above.
			for(Node node1: edges2.edges.keySet()){
				for(Node node2: edges2.getAdjacent(node1)){
					if((countedEdges.containsKey(node1) && countedEdges.get(node1).contains(node2)) ||
							(countedEdges.containsKey(node2) && countedEdges.get(node2).contains(node1))){
						continue;
					}
					String aligned = "species2";
					String nodeName1 = node1.name;
					String nodeName2 = node2.name;
					if(a.get(node1) != null){
						nodeName1 = a.get(node1).name + " - " + node1.name;
					}
					if(a.get(node2) != null){
						nodeName2 = a.get(node2).name + " - " + node2.name;
					}
					// Edges conserved in both species were already written above
					if((a.get(node1) != null && a.get(node2) != null)){
						if(edges1.checkEdge(a.get(node1),a.get(node2)))
							continue;
					}
					if(!countedEdges.containsKey(node1)){
						countedEdges.put(node1, new HashSet<Node>());
					}
					countedEdges.get(node1).add(node2);
					alignmentOutput.append(
							  "\t<edge source=\"" + nodeName1 + "\" target=\"" + nodeName2 + "\" label=\"" + nodeName1 + " === " + nodeName2 + "\">\n"
							+ "\t\t<att name=\"edgeCorrect\" type=\"string\" value=\"" + aligned + "\" />\n"
							+ "\t</edge>\n");
				}
			}
			alignmentOutput.append("</graph>");
			BufferedWriter out = new BufferedWriter(new FileWriter(outputName.replace("<aligner>",aligner.alignerName) + ".xgmml"));
			out.write(headerOutput.toString());
			out.write(alignmentOutput.toString());
			out.close();
		}
	}

	/**
	 * Sums the master matrices over every aligned pair without ecWeight. The p matrix is looked up
	 * by protein names and read without a contains check. The d and b matrices count only where
	 * the node pair has an entry.
	 */
	private double calcAlignmentScore() throws Exception{
		Alignment a = aligner.alignment;
		double score = 0.0;
		for(Node node1: a.forward.keySet()){
			Node node2 = a.forward.get(node1);
			Node protein1 = new Node(node1.getProteinName(),1);
			Node protein2 = new Node(node2.getProteinName(),2);
			if(pMatrix != null)
				score += pMatrix.get(protein1, protein2);
			if(dMatrix != null && dMatrix.contains(node1, node2))
				score += dMatrix.get(node1, node2);
			if(bMatrix != null && bMatrix.contains(node1, node2))
				score += bMatrix.get(node1, node2);
		}
		return score;
	}
	
	/**
	 * Resets and recounts from the current alignment, so repeated calls don't double count. Only
	 * the direction first protein to second protein is checked here, unlike debugSub.
	 * numOrthologiesFound counts distinct protein pairs, while numOrthologousNodesFound counts
	 * node pairs. For example, two domains of protein A aligned to two domains of an ortholog B
	 * give 1 orthology and 2 node pairs.
	 */
	public void computeOrthologiesFound() throws Exception{
		this.orthologiesFound = new HashMap<String,HashSet<String>>();
		this.orthologousNodesFound = new HashMap<Node,HashSet<Node>>();
		this.numOrthologiesFound = 0;
		this.numOrthologousNodesFound = 0;
		Alignment a = this.aligner.alignment;
		for(Node node1: a.forward.keySet()){		
			Node node2 = a.forward.get(node1);
			String pName1 = node1.getProteinName();
			String pName2 = node2.getProteinName();
			if(allOrthologies.containsKey(pName1) && allOrthologies.get(pName1).contains(pName2)){
				if(!orthologiesFound.containsKey(pName1)){
					orthologiesFound.put(pName1, new HashSet<String>());
				}
				if(!orthologiesFound.get(pName1).contains(pName2)){
					orthologiesFound.get(pName1).add(pName2);
					this.numOrthologiesFound++;
				}
				if(!orthologousNodesFound.containsKey(node1)){
					this.orthologousNodesFound.put(node1, new HashSet<Node>());
				}
				this.orthologousNodesFound.get(node1).add(node2);
				this.numOrthologousNodesFound++;
			}
		}
	}
	/**
	 * Keys and values are sorted by Node's natural order so the listing is stable. Each line is
	 * "node1 | node2 | score", where the score comes from the aligner's calcEdgeScore.
	 */
	private String getOrthologousNodes(HashMap<Node,HashSet<Node>> orthologousNodes) throws Exception{
		StringBuffer returnBuffer = new StringBuffer();
		ArrayList<Node> keyOrder = new ArrayList<Node>(orthologousNodes.keySet());
		Collections.sort(keyOrder);
		for(Node node1: keyOrder){
			ArrayList<Node> valueOrder = new ArrayList<Node>(orthologousNodes.get(node1));
			Collections.sort(valueOrder);
			for(Node node2: valueOrder){
				String score = Static.fourDecimals.format(aligner.calcEdgeScore(node1, node2));
				returnBuffer.append(node1 + " | " + node2 + " | " + score + "\n");
			}
		}
		return returnBuffer.toString();
	}
	
	/**
	 * Builds every domain pair and every b-type pair with its calcEdgeScore, then takes pairs
	 * greatest-first, keeping a pair only if neither node is taken yet. The result is the score of
	 * that one-to-one greedy matching. The heap holds |d1|·|d2| + |b1|·|b2| pairs at once.
	 */
	public double greedyOpt() throws Exception{
		PriorityQueue<AlignedPair> heap = new PriorityQueue<AlignedPair>(11, Collections.reverseOrder());
		Alignment tempAlignment = new Alignment();
		greedyOptHelper(heap,d1Set,d2Set);
		greedyOptHelper(heap,b1Set,b2Set);			
	while(!heap.isEmpty()){
		AlignedPair ap = heap.poll();
		// Both nodes are looked up in the same temporary alignment, so a node already used in
		// either species blocks every later pair that contains it.
		if(tempAlignment.get(ap.node1) == null && tempAlignment.get(ap.node2) == null){
			tempAlignment.score += ap.score;
			tempAlignment.add(ap.node1, ap.node2, false);
		}
	}
	return tempAlignment.score;
}
	private void greedyOptHelper(PriorityQueue<AlignedPair> heap, Set<Node> set1, Set<Node> set2) throws Exception{
		for(Iterator<Node> it = set1.iterator(); it.hasNext();){
			Node node1 = it.next();
			for(Iterator<Node> it2 = set2.iterator(); it2.hasNext();){
				Node node2 = it2.next();
				heap.add(new AlignedPair(node1,node2,aligner.calcEdgeScore(node1, node2)));
			}
		}
	}
	/**
	 * Arguments are an optional parameter file and an optional aligner name, with the defaults
	 * used otherwise. Only the align() call is timed. Setup and file writing are reported as
	 * timestamps only.
	 */
	public static void main(String[] args) throws Exception{
		Static.debug = false;
		String filename = "worm_yeast/best.reduced_max.params";
		String aligner = "GreedyPlus";
		if(args.length > 0)
			filename = args[0];
		if(args.length > 1)
			aligner = args[1];
		System.out.println("Parameter file: " + filename);
		System.out.println("Align setup: " + new Date().toString());
		AlignerWrapper aw = new AlignerWrapper(filename,aligner);
		
		System.out.println("Align start: " + new Date().toString());
		long timeStart = System.currentTimeMillis();
		aw.align();
		System.out.println("Alignment time (ms): " + (System.currentTimeMillis()-timeStart));
		System.out.println("Align end: " + new Date().toString());
		aw.alignmentToFiles();		
		System.out.println("Align complete: " + new Date().toString());
		
	}
}
