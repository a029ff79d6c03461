/*
 * Orders ModuleInstanceList objects by their score estimate, highest first, so sorting puts the
 * best-estimated lists at the front.
 */
package modulesearch;

import java.util.Comparator;

public class ModuleComparator implements Comparator {
	
	public int compare(Object mod1, Object mod2){
		if (((ModuleInstanceList) mod1).getScoreSchatting() > ((ModuleInstanceList) mod2).getScoreSchatting()) {
			return -1;
		} else if (((ModuleInstanceList) mod1).getScoreSchatting() < ((ModuleInstanceList) mod2).getScoreSchatting()) {
			return 1;
		} else return 0;
	}
}
