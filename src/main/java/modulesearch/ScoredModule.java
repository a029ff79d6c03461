package modulesearch;

/**
 * This class extends the abstract class Module and adds the properties score
 * and notPenalizedScore
 */

public abstract class ScoredModule extends Module{
	
	/**
	 * notPenalizedScore is the score of the module before any penalization
	 * is applied.
	 */
	private double notPenalizedScore = 0.0;
	/**
	 * score is the result score of the module, possibly reduced compared to
	 * notPenalizedScore by penalization.
	 */
	private double score = 0.0;
	
	public ScoredModule() {
		super();
	}

	public double getNotPenalizedScore() {
		return notPenalizedScore;
	}

	/**
	 * score and notPenalizedScore both start at 0.0 and are set independently. Nothing here keeps
	 * score at or below notPenalizedScore.
	 */
	public double getScore() {
		return score;
	}

	public void setNotPenalizedScore(double notPenalizedScore) {
		this.notPenalizedScore = notPenalizedScore;
	}

	public void setScore(double score) {
		this.score = score;
	}

}
