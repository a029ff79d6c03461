/*
 * Orders ScoredModuleElement objects by score, highest first; equal scores return 0, so sorting
 * puts top-scoring elements earliest.
 */
package modulesearch;

import java.util.Comparator;

public class ModuleElementComparator implements Comparator {
    public int compare(Object el1, Object el2){
		if (((ScoredModuleElement) el1).getScore() > ((ScoredModuleElement) el2).getScore()) {
			return -1;
		} else if (((ScoredModuleElement) el1).getScore() < ((ScoredModuleElement) el2).getScore()) {
			return 1;
		} else return 0;
    }
}
