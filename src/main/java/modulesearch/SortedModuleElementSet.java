package modulesearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeSet;

/**
 * The SortedModuleElementSet is a descendant of a TreeSet of ScoredModuleElements.
 * It is based on a GenLijst object, the scores of ModuleElement objects in that
 * GenLijst determine the ScoredModuleElement objects.  When iterated over, the
 * SortedModuleElementSet returns the ScoredModuleElement objects in the order
 * given by the ModuleElementComparator.
 */


public class SortedModuleElementSet  extends TreeSet  {
	private GenLijst gl;
	
	/**
	 * The SortedModuleElementSet is dependent on the GenLijst, it is a list
	 * of ScoredModuleElement objects in which the score property depends on the
	 * number of the occurrence in the GenLijst.  I.e. the mean score of the second
	 * occurrence of factor "M00006" has the score "M00006#2" in the factor set.
	 * With nrOfOccurences set to 1 only a ScoredModuleElement with
	 * the TF equal to the factor is generated.  For every further occurrence i up to
	 * nrOfOccurences, the TF of the ScoredModuleElement is the factor followed by "#"
	 * and i, and its score the mean score of the i-th occurrence in the GenLijst.
	 * @param gl GenLijst
	 * @param nrOfOccurences number of occurrence for which ScoredModuleOccurrences are generated
	 */
	
	
	public SortedModuleElementSet(GenLijst gl, int nrOfOccurences) {
		// Create a TreeSet containing the ModuleElements of this genelist
		super(new ModuleElementComparator());
		this.gl = gl;
		// Add all the factors with their mean score
		Iterator gen_it = gl.listIterator();
		while (gen_it.hasNext()) {
			Gen testGen = (Gen)gen_it.next();
			Iterator it = testGen.listIterator();
			while (it.hasNext()) {
				ModuleElement el = (ModuleElement) it.next();
				// One element is built for each factor in each gene. TreeSet.add discards any
				// element that ModuleElementComparator judges equal to one already present.
				this.add(new ScoredModuleElement(el.getTF(),gl.meanScoreOfModuleElement(el)));
				if (nrOfOccurences > 1) { // Add the other occurrences of the factor
					// With nrOfOccurences 3, a factor "M00006" yields "M00006", "M00006#2" and
					// "M00006#3".
					for (int i=2;i<=nrOfOccurences;i++) {
						this.add(new ScoredModuleElement(el.getTF()+"#"+i,gl.nthMeanScoreOfModuleElement(el,i)));
					}
				}
			}
		}
	}
	
	/**
	 * Create a (heuristic) factor set
	 * @param nrOfElements number of occurrences generated per factor
	 * @param multipleInstancesOfSameModuleElement whether further occurrences of a factor are included
	 * @param notAllowedModuleElements factors to leave out, may be null
	 * @return this set, or a new set including the further occurrences
	 */
	public SortedModuleElementSet createHeuristicFactorSet(int nrOfElements, boolean multipleInstancesOfSameModuleElement, Module notAllowedModuleElements) {
		SortedModuleElementSet heuristicFactorSet = null;
		if (!multipleInstancesOfSameModuleElement) {
			// When further occurrences are not wanted, this set itself is returned and
			// notAllowedModuleElements is ignored. Exclusions must then be removed separately, for
			// example with removeNotAllowedModuleElements.
			heuristicFactorSet =  this;
		} else {
			// Now also the other instances of a factor must be generated (in a TreeSet)
			heuristicFactorSet = new SortedModuleElementSet(this.getGenLijst(),nrOfElements);
			// Also the not allowed Module elements must be deleted in this case
			if (notAllowedModuleElements != null) {
				// Iterating over a clone lets remove change the real set without a
				// ConcurrentModificationException.
				TreeSet heuristicFactorSetKloon = (TreeSet) heuristicFactorSet.clone();
				// remove every occurence of a factor in the factor set
				ListIterator itM = notAllowedModuleElements.listIterator();
				while (itM.hasNext()) {
					ModuleElement m = (ModuleElement) itM.next();
					Iterator itT = heuristicFactorSetKloon.iterator();
					while (itT.hasNext()) {
						ScoredModuleElement sME = (ScoredModuleElement) itT.next();
						// first obtain the name without the occurence position
						String fTF;
						// The "#i" suffix is stripped so that every occurrence of an excluded
						// factor goes; "M00006#2" matches "M00006".
						if (sME.getTF().indexOf("#") != -1) {
							fTF = sME.getTF().substring(0,sME.getTF().indexOf("#"));
						} else {
							fTF = sME.getTF();
						}
						if (fTF.equals(m.getTF())) {
							heuristicFactorSet.remove(sME);
						}
					}
				}				
			}
		}
		return heuristicFactorSet;
	}
	
	/**
	 * Return the GenLijst associated with this set of ScoredModuleElements
	 * @return GenLijst 
	 */
	public GenLijst getGenLijst() {
		return gl;
	}
	
	/**
	 * Remove not allowed module elements form this set of ScoredModuleElements
	 * @param notAllowedModuleElements
	 */
	public void removeNotAllowedModuleElements(Module notAllowedModuleElements) {
		// notAllowedModuleElements must not be null here. The clone is needed for the same reason
		// as in createHeuristicFactorSet.
		TreeSet factorSetKloon = (TreeSet) clone();		
		// remove every element whose TF equals a not allowed factor
		ListIterator itM = notAllowedModuleElements.listIterator();
		while (itM.hasNext()) {
			ModuleElement m = (ModuleElement) itM.next();
			Iterator itT = factorSetKloon.iterator();
			while (itT.hasNext()) {
				ScoredModuleElement sME = (ScoredModuleElement) itT.next();
				// Only exact names match, so entries such as "M00006#2" stay.
				if (sME.getTF().equals(m.getTF())) {
					this.remove(sME);
				}
			}
		}				
	}
	
	public ArrayList toArrayList() {
		ArrayList al = new ArrayList();
		Iterator it = this.iterator();
		while (it.hasNext()) {
			al.add(it.next());
		}
		return al;
	}
	

	
	
}
