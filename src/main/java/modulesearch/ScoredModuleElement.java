package modulesearch;

/**
 * A scored ModuleElement, see the ModuleElement and SortedModuleElementSet
 * objects for their properties. This class extends ModuleElements by adding
 * a score property with the getScore.
 */

public class ScoredModuleElement extends ModuleElement {
	/**
	 * The score is fixed at construction because there is no setter. Each constructor passes the
	 * other arguments to the matching ModuleElement constructor.
	 */
	private double score;
	
	public ScoredModuleElement(String TF, char strand, double score) {
		super(TF,strand);
		this.score = score;
	}
	
	public ScoredModuleElement(String TF, int distance, char strand, double score) {
		super(TF,distance,strand);
		this.score = score;
	}
	
	public ScoredModuleElement(String TF, int distance, double score) {
		super(TF,distance);
		this.score = score;
	}
	
	public ScoredModuleElement(String TF, double score) {
		super(TF);
		this.score = score;
	}

	public double getScore() {
		return score;
	}

}
