package modulesearch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.TreeSet;

import org.biojava.bio.BioException;
import org.biojava.bio.program.gff.GFFEntrySet;
import org.biojava.bio.program.gff.GFFParser;
import org.biojava.bio.program.gff.SimpleGFFRecord;
import org.biojava.utils.ParserException;

/**
 * A list of genes
 */
public class GenLijst {

    /** The List of genes */
    private ArrayList list = new ArrayList();

    /** Does this GenLijst contain all the gene information
     * or only the necessary information? */
    private boolean minimal = false;

    /**
     * Gets the value at index
     */
    public Gen get(int index) {
        return (Gen) list.get(index);
    }

    /**
     * Removes the object at index from the list
     */
    public void remove(int index) {
        list.remove(index);
    }

    /**
     * Appends a gene to the list
     */
    public void add(Gen g) {
        list.add(g);
    }

    /**
     * Returns the size of the list
     */
    public int size() {
        return list.size();
    }

    /**
     * Returns the list as a ListIterator
     */
    public ListIterator listIterator() {
        return list.listIterator();
    }

    /**
     * Converts this GenLijst to a string
     */
    public String toString() {
        String uit = "";
        ListIterator it_PGL = listIterator();
        while (it_PGL.hasNext()) {
            Gen g = (Gen) it_PGL.next();
            uit = uit + g.toString();
        }
        return uit;
    }

    /**
     * Reads the GenLijst from a GFF file
     * @param	br			    a BufferedReader, read from the GFF file (normal java object)
     * @param	noLog			    use the scores as they are instead of their logarithm?
     * @throws java.io.FileNotFoundException    if the GFF file is not found
     * @throws org.biojava.utils.ParserException if there was a parsing error
     * @throws java.io.IOException	    if there was an unidentified input/output error
     * @throws org.biojava.bio.BioException	if there was an exception thrown by bioJava.
     */
    public void readFromGff(BufferedReader br, boolean noLog) throws FileNotFoundException, ParserException, BioException, IOException {
        //Construct a PromoterGeneList (a gff-file has no method for this)
        GFFEntrySet gffEntries = new GFFEntrySet();
        GFFParser parser = new GFFParser();
        parser.parse(br, gffEntries.getAddHandler());
        Iterator it = gffEntries.lineIterator();
        while (it.hasNext()) {
            try {
                // Any ClassCastException in this block, including those from the attribute casts,
                // skips only this record.
                SimpleGFFRecord rec = (SimpleGFFRecord) it.next();
                HashMap m = new HashMap(rec.getGroupAttributes());
                // A record with neither an id nor a type names no motif, and is skipped.
                if ((m.get("id") == null || ((ArrayList) m.get("id")).size() == 0) && (m.get("type") == null || ((ArrayList) m.get("type")).size() == 0)) {
                    continue;
                }
                boolean found = false;
                String id = "";
                Iterator genIt = this.listIterator();
                while (genIt.hasNext()) {
                    Gen g = (Gen) genIt.next();
                    // The loop does not stop at a match, so every gene with this name gets a
                    // Feature.
                    if (g.getName().equals(rec.getSeqName())) {
                        // The label comes from the "id" attribute if it has a value, else from
                        // "type".
                        if (m.get("id") != null && ((ArrayList) m.get("id")).size() != 0) {
                            id = "id";
                        } else if (m.get("type") != null && ((ArrayList) m.get("type")).size() != 0) {
                            id = "type";
                        }
                        if (noLog) {
                            new Feature((String) ((ArrayList) m.get(id)).get(0), rec.getStart(), rec.getEnd(), rec.getScore(), rec.getStrand().getToken(),
                                g);
                        } else {
                            // The natural log of the score is used: a score of 10 gives about
                            // 2.303, a score of 0 gives negative infinity and a negative score
                            // gives NaN.
                            new Feature((String) ((ArrayList) m.get(id)).get(0), rec.getStart(), rec.getEnd(), Math.log(rec.getScore()), rec.getStrand().getToken(),
                                g);
                        }
                        found = true;
                    }
                }
                // The first record for a sequence name creates its gene, and later records with
                // that name reuse it.
                if (!found) {
                    Gen nieuwGen = new Gen(rec.getSeqName());
                    this.add(nieuwGen);
                    if (m.get("id") != null && ((ArrayList) m.get("id")).size() != 0) {
                        id = "id";
                    } else if (m.get("type") != null && ((ArrayList) m.get("type")).size() != 0) {
                        id = "type";
                    }
                    if (noLog) {
                        // do not take log
                        new Feature((String) ((ArrayList) m.get(id)).get(0), rec.getStart(), rec.getEnd(), rec.getScore(), rec.getStrand().getToken(), nieuwGen);
                    } else {
                        // take log
                        new Feature((String) ((ArrayList) m.get(id)).get(0), rec.getStart(), rec.getEnd(), Math.log(rec.getScore()), rec.getStrand().getToken(), nieuwGen);
                    }
                }
            } catch (ClassCastException Exc) {
                // records that are no SimpleGFFRecord are skipped
            }
        }
    }

    /**
     * Reads the GenLijst from a GFF file
     * @param	path		    the path to the GFF file
     * @param	noLog		    use the scores as they are instead of their logarithm?
     * @throws java.io.FileNotFoundException    if the GFF file is not found
     * @throws org.biojava.utils.ParserException if there was a parsing error
     * @throws java.io.IOException	    if there was an unidentified input/output error
     * @throws org.biojava.bio.BioException	if there was an exception thrown by bioJava.
     */
    public void readFromGff(String path, boolean noLog) throws FileNotFoundException, ParserException, BioException, IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path))));
        try {
            readFromGff(br, noLog);
        } finally {
            // The reader is closed even when parsing throws.
            br.close();
        }
    }

    /**
     * Calculates a score of module mod to the GenLijst.
     * The score is equal of the sum of the scores to the different genes.
     * The score is defined in another function.
     * @param mod                   the module
     * @param maxLength             maximal length between two modular elements
     * @param penalizeShortModuleInstances	penalize short instances of a module/module element?
     * @param allowOverlap		are overlapping ModuleElements allowed?
     */
    public ModuleInstanceList scoreModule(Module mod, int maxLength, boolean penalizeShortModuleInstances, boolean allowOverlap) {
        // A minimal list is scored directly: the score is the sum over all genes.
        if (getMinimal()) {
            ModuleInstanceList m = new ModuleInstanceList(this);
            ListIterator it = mod.listIterator();
            while (it.hasNext()) {
                m.add((ModuleElement) it.next());
            }

            ListIterator it1 = listIterator();
            while (it1.hasNext()) {
                ModuleInstance mi = ((Gen) it1.next()).scoreModule(mod, maxLength, penalizeShortModuleInstances, allowOverlap);
                m.addModuleInstance(mi);
                // Both the penalized and the unpenalized score are summed over the genes.
                m.setScore(m.getScore()+mi.getScore());
                m.setNotPenalizedScore(m.getNotPenalizedScore()+mi.getNotPenalizedScore());
            }
            return m;
        } else {
            // A non-minimal list first builds a minimal copy, with only the elements this module
            // needs per gene, and scores that. The copy has minimal set, so the recursion goes one
            // level deep.
            GenLijst gl = new GenLijst();
            gl.setMinimal(true);

            Iterator it = listIterator();
            while (it.hasNext()) {
                Gen g = (Gen) it.next();
                gl.add(g.selectElements(mod));
            }

            return gl.scoreModule(mod, maxLength, penalizeShortModuleInstances, allowOverlap);
        }
    }

    /** 
     * Calculates the mean score of this module element (in all Gens).
     * @param el                    the ModuleElement
     * @return double		the mean score
     */
    public double meanScoreOfModuleElement(ModuleElement el) {
        double score = 0;
        Iterator it = listIterator();
        while (it.hasNext()) {
            Gen g = (Gen) it.next();
            score = score + g.highestScoreOfModuleElement(el);
        }
        // On an empty list this is 0/0, which gives NaN, not an exception.
        return score / size();
    }

    /** 
     * Calculates the mean score of this module set (in all Genes).
     * @param set			the set of ModuleElements
     * @return double		the mean score
     */
    public double meanScoreOfModuleElementSet(TreeSet set) {
        double score = 0;
        Iterator it = set.iterator();
        while (it.hasNext()) {
            ModuleElement el = (ModuleElement) it.next();
            score = score + meanScoreOfModuleElement(el);
        }
        // An empty set gives NaN here.
        return score / set.size();
    }

    /** 
     * Calculates the mean score of the n-th ModuleElement with this transcription factor.
     * For all genes, select the n-th best ModuleElement and for this ModuleElement the
     * highest score (see Gen.nthHighestScoreOfModuleElement). Then calculate the mean score of all these ModuleElements.
     * For example, the mean score of the 3rd ModuleElement is the mean score of all of the third best
     * ModuleElements in all Genes.
     * @param el			the ModuleElement
     * @param n				the number
     * @return double		the mean score
     */

    public double nthMeanScoreOfModuleElement(ModuleElement el, int n) {
        double score = 0;
        Iterator it = listIterator();
        while (it.hasNext()) {
            Gen g = (Gen) it.next();
            score = score + g.nthHighestScoreOfModuleElement(el, n);
        }
        // On an empty list this gives NaN.
        return score / size();
    }

    /**
     * Constructs a random Module.
     * @param factorList		an ArrayList of all ModuleElements
     * @param PWMK			the PWMKlassen
     * @param nrOfElements		the number of ModuleElements needed
     * @param multipleInstancesOfSameModuleElement	are multiple ModuleElements with the same transcription factor allowed?
     * @return Module		the new module
     */
    private Module createRandomModule(ArrayList factorList, PWMKlassen PWMK, int nrOfElements, boolean multipleInstancesOfSameModuleElement) {
        Module mod = new Module();
        // The loop ends only once addRandomElement has added nrOfElements elements.
        while (mod.size() < nrOfElements) {
            mod.addRandomElement(factorList, PWMK, multipleInstancesOfSameModuleElement);
        }
        return mod;
    }

    /**
     * Makes a pair out of two randomly chosen ModuleInstanceLists
     * @param moduleList		a TreeList of ModuleInstanceLists
     * @return Module		the new Module
     */
    private Module pair(TreeList moduleList) {
        // Math.random() lies in [0,1), so the index is 0 to size-1: size 5 and 0.99 give 4. Both
        // indices are drawn independently, so a module can be paired with itself.
        int nr1 = (int) (Math.random() * moduleList.size());
        int nr2 = (int) (Math.random() * moduleList.size());
        ModuleInstanceList mod1 = (ModuleInstanceList) moduleList.get(nr1);
        ModuleInstanceList mod2 = (ModuleInstanceList) moduleList.get(nr2);
        return mod1.pair(mod2);
    }

    /**
     * Makes a pair out of two randomly chosen ModuleInstanceLists
     * @param moduleList		a TreeList of ModuleInstanceLists
     * @return ModuleInstanceList		the new ModuleInstanceList
     */
    private ModuleInstanceList pairParameterless(TreeList moduleList) {
        // The two indices are drawn independently and can be equal.
        int nr1 = (int) (Math.random() * moduleList.size());
        int nr2 = (int) (Math.random() * moduleList.size());
        ModuleInstanceList mod1 = (ModuleInstanceList) moduleList.get(nr1);
        ModuleInstanceList mod2 = (ModuleInstanceList) moduleList.get(nr2);
        return mod1.pairParameterless(mod2);
    }

    /**
     * Finds the best Modules using a genetic algorithm search, in which the modules are scored by
     * the number of hits found by a ModuleScanner in the database.
     * @return TreeList			the nrOfModulesReturned best found Modules
     */
    public TreeList parameterlessGeneticAlgorithmSearch(PWMKlassen PWMK, Module notAllowedModuleElements, int populationSizeIncrement, int minNrOfSurvivors,
        int nrOfGenerations, double mutationProbability, int nrOfModulesReturned, TreeList startModules,
        String dbURL, String dbUser, String dbPasswd, String db) {

	SortedModuleElementSet factorSet = new SortedModuleElementSet(this, 1);
	if  (notAllowedModuleElements != null) {
            factorSet.removeNotAllowedModuleElements(notAllowedModuleElements);
	}
	ArrayList factorListLong = factorSet.toArrayList();

        ArrayList factorList = new ArrayList();
	Iterator it = factorListLong.listIterator();
	while (it.hasNext()) {
		ModuleElement me = (ModuleElement) it.next();
		// Characters 3 to 5 of the TF name are read as a number and written back, which drops
		// leading zeros: "007" becomes "7". The name needs at least six characters and a number in
		// that spot, or the parse throws.
		ModuleElement mnew = new ModuleElement(String.valueOf(Integer.parseInt(me.getTF().substring(3,6))));
		factorList.add(mnew);
	}
	TreeMap allreadySeen = new TreeMap();

	//Set up the set of modules
	TreeList modules = new TreeList(new ModuleComparator());

	//initialize pop and best so far
	ModuleScanner ms = new ModuleScanner();

	Iterator it1 = startModules.listIterator();
	while (it1.hasNext()) {
        	ModuleInstanceList modInstanceList = (ModuleInstanceList) it1.next();
		//scoreModule
		int hits = ms.run(dbURL, dbUser, dbPasswd, db, modInstanceList, this);
		modInstanceList.setScoreSchatting(hits);
		modInstanceList.generation = 0;
		modules.add(modInstanceList);
        	allreadySeen.put(modInstanceList.toStringAlphabeticWithProperties(), modInstanceList.toStringAlphabeticWithProperties());
	}

	System.out.println("Total number of modules in starting population: " + modules.size());

	for (int generation=0; generation < nrOfGenerations; generation++) {

		System.out.println("Size before selection: " + modules.size());
		// selection
		if (modules.size() > minNrOfSurvivors) {
			modules.deleteAllAfter(modules.get(minNrOfSurvivors));
		}
		System.out.println("Size after selection: " + modules.size());
		System.out.println("Score of last module: " + ((ModuleInstanceList) modules.get(modules.size()-1)).getScoreSchatting());

		// Parents come only from the survivors copied here, not from children added later in this
		// generation.
		TreeList modules2 = (TreeList) modules.clone();

		int constant = 0;
		int previousSize = modules.size();
		int oldsize = modules.size();
		// pair + mutate
		while (modules.size() < previousSize+populationSizeIncrement && constant<10000) {
			ModuleInstanceList mod = pairParameterless(modules2);
			mod.mutateParameterless(mutationProbability, factorList);
			// allreadySeen holds every module sent to the scanner, so the same module is never
			// scored twice. The true argument lets repeated module elements pass isValid.
			if (mod.isValid(PWMK, true) && !allreadySeen.containsKey(mod.toStringAlphabeticWithProperties())) {
				int hits = ms.run(dbURL, dbUser, dbPasswd, db, mod, this);
				mod.setScoreSchatting(hits);
				modules.add(mod);
				allreadySeen.put(mod.toStringAlphabeticWithProperties(), mod.toStringAlphabeticWithProperties());
			}
			if (oldsize == modules.size()) {
				constant++;
			} else {
				oldsize = modules.size();
				constant=0;
			}
		}
		if (constant>=10000) {
			System.out.println("Warning: populationsize could not be reached. An A* search may be more appropriate...");
		}
		System.out.println("Generation "+(generation+1)+". Best module is " + ((ModuleInstanceList) modules.first()).toStringAlphabeticWithProperties() + " with score "+ ((ModuleInstanceList) modules.first()).getScoreSchatting());

		Iterator it2 = modules.listIterator();
		 while (it2.hasNext()) {
			ModuleInstanceList mil = (ModuleInstanceList) it2.next();
 			// Prints every module tied with the best score, not only the first one.
 			if (mil.getScoreSchatting() == ((ModuleInstanceList) modules.first()).getScoreSchatting() ) {
				System.out.println("         module: " + mil.toStringAlphabeticWithProperties() + " with score "+ mil.getScoreSchatting());
			}
		 }
	}
	TreeList modulesRet = (TreeList) modules.clone();
	// Keeps the modules up to index nrOfModulesReturned-1.
	if (modulesRet.size() > nrOfModulesReturned) {
		modulesRet.deleteAllAfter(modulesRet.get(nrOfModulesReturned-1));
	}

    	System.out.println("nr of modules considered: " + allreadySeen.size());
	return modulesRet;
    }

    /**
     * Finds the best Module using a genetic algorthm search.
     * @param PWMK			the PWMKlassen
     * @param nrOfElements		the number of ModuleElements in a Module
     * @param maxLength			the maximal length between two ModuleElements
     * @param penalizeShortModuleInstances use penelty for short instances or not?
     * @param multipleInstancesOfSameModuleElement use more ModuleElements with the same transcription Factor?
     * @param allowOverlap		are overlapping ModuleElements allowed?
     * @param notAllowedModuleElements	A Module with notallowed ModuleElements
     * @param populationSize		the number of modules in one generation
     * @param nrOfSurvivors		the number of surviving modules in every generation
     * @param nrOfGenerations		the number of generations
     * @param mutationProbability	the probability of mutation
     * @param nrOfModulesReturned	the number of modules returned
     * @return TreeList			the nrOfModulesReturned best found Modules
     */

    public TreeList geneticAlgorithmSearch(PWMKlassen PWMK, int nrOfElements, int maxLength,
            boolean penalizeShortModuleInstances, boolean multipleInstancesOfSameModuleElement, boolean allowOverlap,
            Module notAllowedModuleElements, int populationSize, int nrOfSurvivors, int nrOfGenerations, double mutationProbability, int nrOfModulesReturned) {

		SortedModuleElementSet factorSet = new SortedModuleElementSet(this, 1);
		if  (notAllowedModuleElements != null) {
			factorSet.removeNotAllowedModuleElements(notAllowedModuleElements);
		}
		ArrayList factorList = factorSet.toArrayList();

		TreeMap allreadySeen = new TreeMap();

		//Set up the set of modules
		TreeList modules = new TreeList(new ModuleComparator());
		TreeList bestModules = new TreeList(new ModuleComparator());

		//initialize pop and best so far
		for (int i=0; i<populationSize; i++) {
			Module mod = createRandomModule(factorList, PWMK, nrOfElements, multipleInstancesOfSameModuleElement);
			ModuleInstanceList modInstanceList = scoreModule(mod, maxLength, penalizeShortModuleInstances, allowOverlap);
			modInstanceList.setScoreSchatting(modInstanceList.getScore());
			modInstanceList.generation = 0;
			modules.addUnique(modInstanceList);
			bestModules.addUnique(modInstanceList);
			allreadySeen.put(mod.toStringAlphabetic(), new Integer(0));
		}

		for (int generation=0; generation < nrOfGenerations; generation++) {
			// selection
			if (modules.size() > nrOfSurvivors) {
				modules.deleteAllAfter(modules.get(nrOfSurvivors));
			}

			// Parents are drawn from this copy of the survivors, so children added in this
			// generation are not paired in the same generation.
			TreeList modules2 = (TreeList) modules.clone();

			// delete too old modules
			Iterator it = modules2.listIterator();
			while (it.hasNext()) {
				ModuleInstanceList mil = (ModuleInstanceList) it.next();
				// Survivors more than 10 generations old leave the population. For example, at
				// generation 15 one made in generation 4 goes and one made in generation 5 stays.
				// They are still in modules2, so they can be parents in this generation.
				if (generation-mil.generation>10) {
					modules.remove(mil);
				}
			}

			int constant = 0;
			int oldsize = modules.size();
			// pair + mutate
			while (modules.size() < populationSize && constant<10000) {
				Module mod = pair(modules2);
				mod.mutate(mutationProbability, factorList);
				if (mod.isValid(PWMK, multipleInstancesOfSameModuleElement)) {
					Integer lastScoredGeneration = (Integer) allreadySeen.get(mod.toStringAlphabetic());
					if (lastScoredGeneration == null) {
						ModuleInstanceList modInList = scoreModule(mod, maxLength, penalizeShortModuleInstances, allowOverlap);
						modInList.setScoreSchatting(modInList.getScore());
						modules.addUnique(modInList);
						bestModules.addUnique(modInList);
						modInList.generation = generation;
						allreadySeen.put(mod.toStringAlphabetic(), new Integer(generation));
					}  else {
						// A module already seen is scored again only if it was last scored
						// more than 30 generations ago. For example, one scored in
						// generation 2 comes back from generation 33 on.
						if (generation-lastScoredGeneration.intValue() > 30) {
							ModuleInstanceList modInList = scoreModule(mod, maxLength, penalizeShortModuleInstances, allowOverlap);
							modInList.setScoreSchatting(modInList.getScore());
							allreadySeen.put(mod.toStringAlphabetic(), new Integer(generation));
							modules.addUnique(modInList);
							bestModules.addUnique(modInList);
							modInList.generation = generation;
						}
					}
				}
				if (oldsize == modules.size()) {
					constant++;
				} else {
					oldsize = modules.size();
					constant=0;
				}
			}
			if (constant>=10000) {
				System.out.println("Warning: populationsize could not be reached. An A* search may be more appropriate...");
			}
			if (bestModules.size() > nrOfModulesReturned) {
				bestModules.deleteAllAfter(bestModules.get(nrOfModulesReturned-1));
			}
			// bestModules keeps the best modules of all generations, while modules holds only the
			// current population.
			System.out.println("Generation "+(generation+1)+". Best module is " + bestModules.first() + " with score "+ ((ModuleInstanceList) bestModules.first()).getScore());
		}
		System.out.println("nr of modules considered: " + allreadySeen.size());
		return bestModules;
    }

    /**
     * Finds the best Module using a loop search. This means effectively that the whole
     * search space is searched. In every loop, the program keeps track of the best score.
     * @param PWMK			the PWMKlassen
     * @param nrOfElements		the number of ModuleElements in a Module
     * @param maxLength			the maximal length between two ModuleElements
     * @param penalizeShortModuleInstances use penelty for short instances or not?
     * @param allowOverlap		are overlapping ModuleElements allowed?
     * @param multipleInstancesOfSameModuleElement use more ModuleElements with the same transcription Factor?
     * @return Module			the best module
     * @param iteraties       		vector with the amount of possible iterations per level.
     */

    public Module loopSearch(int nrOfElements, int[] iteraties, PWMKlassen PWMK, int maxLength,
            boolean penalizeShortModuleInstances, boolean allowOverlap, boolean multipleInstancesOfSameModuleElement, boolean noLog) {
        SortedModuleElementSet factorSet = new SortedModuleElementSet(this, 1);
        return loopSearchHelp(factorSet, nrOfElements, iteraties, PWMK, maxLength, penalizeShortModuleInstances, allowOverlap, multipleInstancesOfSameModuleElement, new ModuleInstanceList(this), nrOfElements, 0, 1, noLog);
    }

    /**
     * The recursive loopSearch helpfunction.
     * @param t                     the SortedModuleElementSet
     * @param nrOfElements		the number of ModuleElements in a Module
     * @param iteraties		vector with the amount of possible iterations per level
     * @param PWMK			the PWMKlassen
     * @param maxLength			the maximal length between two ModuleElements
     * @param penalizeShortModuleInstances use penelty for short instances or not?
     * @param allowOverlap		are overlapping ModuleElements allowed?
     * @param multipleInstancesOfSameModuleElement use more ModuleElements with the same transcription Factor?
     * @param startMod              the Module already tested
     * @param nrOfElementsTotal     the total number of ModuleElements in a Module
     * @param percentageGedaan      the part of the search space already searched
     * @param percentageTotaal      the part of the search space that this call will finish
     * @return ModuleInstanceList   the best found module
     */
    private ModuleInstanceList loopSearchHelp(SortedModuleElementSet t, int nrOfElements, int[] iteraties, PWMKlassen PWMK, int maxLength, 
            boolean penalizeShortModuleInstances, boolean allowOverlap,
            boolean multipleInstancesOfSameModuleElement, ModuleInstanceList startMod, int nrOfElementsTotal, double percentageGedaan, double percentageTotaal, boolean noLog) {
        double hoogsteScore = 0;
        ModuleInstanceList mod;
        ModuleInstanceList besteModule = new ModuleInstanceList(this);
        int ittest = 0;
        Iterator it = t.iterator();
        // iteraties[0] caps how many accepted elements are tried at this depth, and each recursion
        // passes on the rest of the array. So iteraties needs at least nrOfElements entries.
        while (it.hasNext() && ittest < iteraties[0]) {
            ModuleElement el = (ModuleElement) it.next();

            try {
                // An element is skipped while a module element of the same group is already
                // present, unless multiple instances are allowed and this exact element is already
                // in the module. When the set runs out, the next() call throws
                // NoSuchElementException, which ends this level's loop.
                while (PWMK.containsModuleElementOfSameGroup(startMod, el) && (!multipleInstancesOfSameModuleElement || !startMod.contains(el))) {
                    el = (ModuleElement) it.next();
                }
                ittest++;
                if (nrOfElements != 1) {
                    ModuleInstanceList modKort = (ModuleInstanceList) startMod.clone();
                    modKort.add(el);
                    int[] iteratiesNew = new int[iteraties.length - 1];
                    for (int i = 1; i < iteraties.length; i++) {
                        iteratiesNew[i - 1] = iteraties[i];
                    }
                    // Each child call gets an equal share of this call's part of the search space.
                    // For example, with iteraties {10, 5} the top share 1 becomes 0.1 per child
                    // and 0.02 per grandchild.
                    mod = loopSearchHelp(t, nrOfElements - 1, iteratiesNew, PWMK, maxLength, penalizeShortModuleInstances, 
                            allowOverlap, multipleInstancesOfSameModuleElement, modKort, nrOfElementsTotal, percentageGedaan, percentageTotaal / iteraties[0], noLog);
                } else {
                    mod = (ModuleInstanceList) startMod.clone();
                    mod.add(el);
                }
                ModuleInstanceList mil = scoreModule(mod, maxLength, penalizeShortModuleInstances, allowOverlap);
                // hoogsteScore starts at 0, so only a positive score can replace besteModule. If
                // no candidate scores above 0, the empty ModuleInstanceList is returned.
                if (mil.getScore() > hoogsteScore) {
                    hoogsteScore = mil.getScore();
                    besteModule = mod;
                }
                percentageGedaan += percentageTotaal / iteraties[0];
                // Progress is printed only at the depth three levels below the top call.
                if (nrOfElementsTotal - nrOfElements == 3) {
                    // Percent with two decimals: 0.12345 gives 1234 and then 12.34.
                    System.out.println("Percentage gedaan: " + ((int) (percentageGedaan * 10000)) / 100.0);
                }
            } catch (NoSuchElementException Exc) {
                // no more allowed ModuleElements in the set
            }
        }
        // Only the top call stores the best score on the returned module.
        if (nrOfElements == nrOfElementsTotal) {
            besteModule.setScore(hoogsteScore);
            System.out.println("Beste score: " + hoogsteScore);
        }
        return besteModule;
    }

    /**
     * Does this GenLijst has only the necessary information?
     */
    public boolean getMinimal() {
        return minimal;
    }

    /**
     * Does this GenLijst contains only the necessary information?
     * @param minimal               only the necessary information?
     */
    public void setMinimal(boolean minimal) {
        this.minimal = minimal;
    }

    /**
     * Finds a Module by taking all ModuleElements with the highest score. This means no optimalisation is done to
     * the ordening of the ModuleElements.
     * @param t                     the ordered ModuleElementset
     * @param PWMK			the PWMKlassen
     * @param nrOfElements		the number of ModuleElements in a Module
     * @return Module		the Module
     */
    public Module simpleSearch(SortedModuleElementSet t, int nrOfElements, PWMKlassen PWMK) {
        Module mod = new Module();
        Iterator it = t.iterator();
        // Elements are taken in the set's order, skipping those whose group is already present.
        // Fewer than nrOfElements are returned if the set runs out.
        while (mod.size() < nrOfElements && it.hasNext()) {
            ModuleElement el = (ModuleElement) it.next();
            if (!PWMK.containsModuleElementOfSameGroup(mod, el)) {
                mod.add(el);
            }
        }
        return mod;
    }

    public Module simpleSearch(PWMKlassen PWMK, int nrOfElements) {
        SortedModuleElementSet factorSet = new SortedModuleElementSet(this, 1);
        return simpleSearch(factorSet, nrOfElements, PWMK);
    }

    /**
     * Finds the best Module with an A* search in which every ModuleElement also gets a distance.
     * @param PWMK			the PWMKlassen
     * @param nrOfElements		the number of ModuleElements in a Module
     * @param maxLength			maximal length between two modular elements
     * @param penalizeShortModuleInstances	penalize short instances of a module/module element?
     * @param multipleInstancesOfSameModuleElement use more ModuleElements with the same transcription Factor?
     * @param heuristiek		the score of the heuristic function in one additional ModuleElement
     * @param allowOverlap		are overlapping ModuleElements allowed?
     * @return ModuleInstanceList	the best found module
     */
    public ModuleInstanceList ASterSearchWithDistances(PWMKlassen PWMK, int nrOfElements, int maxLength, boolean penalizeShortModuleInstances, boolean multipleInstancesOfSameModuleElement, double heuristiek, boolean allowOverlap) {
        SortedModuleElementSet factorSet = new SortedModuleElementSet(this, 1);

        //Set up the set of modules
        //queue = modules where ModuleElements can be added
        TreeSet queue = new TreeSet(new ModuleComparator());
        queue.add(new ModuleInstanceList(this));
        ModuleInstanceList bestSolution = null;
        // Every queued module is expanded until the queue is empty. There is no pruning against
        // bestSolution.
        while (!queue.isEmpty()) {
            ModuleInstanceList mod = (ModuleInstanceList) queue.first();
            queue.remove(mod);
            Iterator it = factorSet.iterator();
            while (it.hasNext()) {
                ModuleElement el = (ModuleElement) it.next();
                if ((!PWMK.containsModuleElementOfSameGroup(mod, el)) || (multipleInstancesOfSameModuleElement && mod.contains(el))) {
                    // Distances run from -180 to 180 in steps of 20, which is 19 values. Distances
                    // where valtSamen is true are skipped, and the check below guards against
                    // stepping past 180.
                    for (int afstand = -180; afstand < 190; afstand = afstand + 20) {
                        while (mod.valtSamen(afstand) && afstand < 190) {
                            afstand = afstand + 20;
                        }
                        if (afstand < 190) {
                            double besteBiasScore = 0;
                            int besteBias = 0;
                            int afstandBias = 0;
                            // Each distance is refined by an offset of -9 to 10. besteBias stays 0
                            // unless some offset scores above 0.
                            for (afstandBias = -9; afstandBias < 11; afstandBias = afstandBias + 1) {
                                ModuleInstanceList modNieuw = (ModuleInstanceList) mod.clone();
                                ModuleElement elAfst = new ModuleElement(el.getTF(), afstand + afstandBias);
                                modNieuw.add(elAfst);
                                modNieuw.setScore(scoreModule(modNieuw, maxLength, penalizeShortModuleInstances, allowOverlap).getScore());
                                if (modNieuw.getScore() > besteBiasScore) {
                                    besteBiasScore = modNieuw.getScore();
                                    besteBias = afstandBias;
                                }
                            }
                            ModuleInstanceList modNieuw = (ModuleInstanceList) mod.clone();
                            ModuleElement elAfst;
                            // The first element has no other element to be measured from, so it
                            // gets DOES_NOT_MATTER.
                            if (!modNieuw.isEmpty()) {
                                elAfst = new ModuleElement(el.getTF(), afstand + besteBias);
                            } else {
                                elAfst = new ModuleElement(el.getTF(), ModuleElement.DOES_NOT_MATTER);
                            }
                            modNieuw.add(elAfst);
                            modNieuw.setScore(scoreModule(modNieuw, maxLength, penalizeShortModuleInstances, allowOverlap).getScore());
                            // The estimate is the score plus heuristiek for each missing element.
                            // For example, score 5 with 2 elements missing and heuristiek 1.5
                            // gives 8.
                            modNieuw.setScoreSchatting(modNieuw.getScore() + (nrOfElements - modNieuw.size()) * heuristiek);
                            if (modNieuw.size() != nrOfElements) {
                                // Only incomplete modules are queued. A TreeSet keeps one of
                                // several modules that the comparator finds equal.
                                queue.add(modNieuw);
                            } else if (bestSolution == null || (bestSolution.getScore() < modNieuw.getScore())) {
                                bestSolution = modNieuw;
                            }
                        }
                    }
                }
            }
            if (!queue.isEmpty()) {
                System.out.println("Queue: " + queue.size());
                System.out.println(queue.first() + ": " + ((ModuleInstanceList) queue.first()).getScoreSchatting() + "    " + ((ModuleInstanceList) queue.first()).getScore());
                if (bestSolution != null) {
                    System.out.println(bestSolution + ": " + scoreModule(bestSolution, maxLength, penalizeShortModuleInstances, allowOverlap));
                }
            }
        }
        return bestSolution;
    }

    /**
     * models a search algorithm. If maxIterations >0, the search stops when there occur more iterations in the algorithm than there are in maxIterations.
     * However, it could be, that more iterations are necessary before the algoritm ends. If heuristic < 0 (''perfect'' heuristic), the search always
     * finishes with an optimal solution
     * @param PWMK			the PWMKlassen
     * @param nrOfElements		the number of ModuleElements in a Module
     * @param maxIterations		the maximal number of iterations in the algorithm
     * @param maxLength			maximal length between two modular elements
     * @param whichHeuristic		the heuristic used; a negative value uses a heuristic factor set
     * @param penalizeShortModuleInstances	penalize short instances of a module/module element?
     * @param allowOverlap		are overlapping ModuleElements allowed?
     * @param notAllowedModuleElements	A Module with notallowed ModuleElements
     * @param nrOfModulesReturned  the number of modules returned
     * @return TreeList			the best scored Modules by the AStarSearch
     * WARNING! The algorithm may return a module shorter than nrOfElements if stopAtFirstSolution = true!
     */
    public TreeList ASterSearch(PWMKlassen PWMK, int nrOfElements, int maxLength, boolean penalizeShortModuleInstances, boolean multipleInstancesOfSameModuleElement, double whichHeuristic, boolean stopAtFirstSolution, int maxIterations, boolean allowOverlap, boolean startWithSimpleSearchSolution, Module notAllowedModuleElements, int nrOfModulesReturned) {

        SortedModuleElementSet factorSet = new SortedModuleElementSet(this, 1);
        if (notAllowedModuleElements != null) {
            factorSet.removeNotAllowedModuleElements(notAllowedModuleElements);
        }

        SortedModuleElementSet heuristicFactorSet = null;
        if (whichHeuristic < 0) {
            heuristicFactorSet = factorSet.createHeuristicFactorSet(nrOfElements, multipleInstancesOfSameModuleElement, notAllowedModuleElements);
        }
        //Set up the set of modules
        //queue = modules where ModuleElements can be added
        TreeList queue = new TreeList(new ModuleComparator());
        queue.add(new ModuleInstanceList(this));
        //we can end:
        //-if the queue is empty. This means no solution could be found within the boundaries.
        //-if the best solution scores at least as high as the estimate of the first module in the queue
        TreeList bestSolutions = new TreeList(new ModuleComparator());
        int aantalModulesGetest = 0;
        // The search stops when the queue is empty, when stopAtFirstSolution is set and a solution
        // exists, when maxIterations expansions are done (0 means no cap), or, for a negative
        // heuristic, when the best solution scores at least as high as the estimate of the head of
        // the queue.
        while (!queue.isEmpty() && (stopAtFirstSolution == false || bestSolutions.size() == 0)
                && (maxIterations == 0 || aantalModulesGetest < maxIterations)
                && (whichHeuristic >= 0 || bestSolutions.size() == 0 || ((ModuleInstanceList) bestSolutions.get(0)).getScore() < ((ModuleInstanceList) queue.first()).getScoreSchatting())) {
            // Seeds bestSolutions once, before the first expansion, so pruning has a bound from
            // the start. The simple-search module may hold fewer than nrOfElements elements.
            if (aantalModulesGetest == 0 && startWithSimpleSearchSolution) {
                Module solution = simpleSearch(factorSet, nrOfElements, PWMK);
                bestSolutions.add(scoreModule(solution, maxLength, penalizeShortModuleInstances, allowOverlap));
            }
            ModuleInstanceList mod = (ModuleInstanceList) queue.first();
            queue.remove(mod);
            Iterator it = factorSet.iterator();
            while (it.hasNext()) {
                ModuleElement el = (ModuleElement) it.next();
                // Candidates are skipped when they clash with an element of the same group (unless
                // repeats are allowed and the element is already there), or when adding them would
                // break alphabetic order. Keeping the order means each set of elements is built in
                // only one order.
                if (PWMK.containsModuleElementOfSameGroup(mod, el) && (!multipleInstancesOfSameModuleElement || !mod.contains(el)) || !mod.staysAlphabetic(el)) {
                    continue;
                }
                Module modN = (Module) mod.clone();
                modN.add(el);


                ModuleInstanceList modNieuw = scoreModule(modN, maxLength, penalizeShortModuleInstances, allowOverlap);
                if (modNieuw.size() < nrOfElements) {
                    double heuristiek = modNieuw.calculateHeuristiek(PWMK, heuristicFactorSet, nrOfElements, whichHeuristic, multipleInstancesOfSameModuleElement);
                    // The estimate uses the score without the short-instance penalty plus the
                    // heuristic for the elements still missing.
                    modNieuw.setScoreSchatting(modNieuw.getNotPenalizedScore() + heuristiek);
                    // This prunes the queue: a partial module is queued only if its estimate can
                    // still reach the best score found so far.
                    if (bestSolutions.size() == 0 || modNieuw.getScoreSchatting() >= ((ModuleInstanceList) bestSolutions.first()).getScore()) {
                        queue.add(modNieuw);
                    }
                } else if (modNieuw.size() == nrOfElements) {
                    modNieuw.setScoreSchatting(modNieuw.getScore());
                    if (bestSolutions.size() == 0) {
                        ModuleInstanceList bestSolution = (ModuleInstanceList) modNieuw.clone();
                        bestSolutions.add(bestSolution);
                        if (whichHeuristic < 0) {
                            // With a negative heuristic, queue entries after the first complete
                            // solution are cut off.
                            queue.deleteAllAfter(bestSolution);
                        }
                        continue;
                    }
                    // A complete module is kept only if it beats the last entry of bestSolutions.
                    // Once the list holds more than nrOfModulesReturned entries, it is trimmed to
                    // its nrOfModulesReturned best.
                    if (((ModuleInstanceList) bestSolutions.get(bestSolutions.size() - 1)).getScore() < modNieuw.getScore()) {
                        ModuleInstanceList bestSolution = (ModuleInstanceList) modNieuw.clone();
                        bestSolutions.add(bestSolution);
                        if (bestSolutions.size() > nrOfModulesReturned) {
                            bestSolutions.selectTop(nrOfModulesReturned);
                        }
                    }
                }
            }
            aantalModulesGetest++;
            if (!queue.isEmpty()) {
                System.out.println("Queue: " + queue.size());
                System.out.println(queue.first() + ": " + ((ModuleInstanceList) queue.first()).getScoreSchatting() + "    " + ((ModuleInstanceList) queue.first()).getNotPenalizedScore() + "    " + ((ModuleInstanceList) queue.first()).getScore());
                if (bestSolutions.size() != 0) {
                    System.out.println(bestSolutions.get(0) + ": " + ((ModuleInstanceList) bestSolutions.get(0)).getScore());
                }
            }
        }
        return bestSolutions;
    }
}
