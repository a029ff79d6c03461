package modulesearch;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeMap;

/** ModuleInstanceList is zowel een lijst van <code>ModuleInstance</code>s ("Module instantie lijst") als een <code>ScoredModule</code>.
 *
 * @see ModuleInstance
 * @see ScoredModule
 */

public class ModuleInstanceList extends ScoredModule{
    /**
     * The sorted gene map is either null or set from outside; clone does not carry it over, so a
     * copy starts with null.
     */
    private GenLijst geneList;
    private ArrayList moduleInstanceList;
    private double scoreSchatting=0.0;
    private TreeMap sortedGeneList=null; //ofwel null ofwel een TreeMap met de gesorteerde genen


    /**
     * Maakt een nieuwe instantie van ModuleInstanceList aan
     * @param n het bijhorende <code>GenLijst</code> object.
     */
    public ModuleInstanceList(GenLijst n){
	moduleInstanceList=new ArrayList();
	geneList=n;
    }
    
    /**
     * Geeft een reference naar het bijhorend genlijst-object
     * @return een reference naar het bijhorend genlijst-object.
     */
    public GenLijst getGenLijst(){
	return geneList;
    }
    
    /**
     * @return een reference naar de ge-sorteerde lijst van de gen-elementen. (voor ordenbare zoekbomen...)
     */
    public TreeMap getSortedGeneList(){
	return sortedGeneList;
    }
    
    
    /**
     * @param t de ge-sorteerde lijst van de gen-elementen. (voor ordenbare zoekbomen...)
     */
    public void setSortedGeneList(TreeMap t){
	sortedGeneList=t;
    }
    
    /**
     * @param mod een <code>ModuleInstance</code>
     */
    public void addModuleInstance(ModuleInstance mod){
	moduleInstanceList.add(mod);
    }
    
    /**
     * 
     * @return een <code>ListIterator</code> die over de <code>ModuleInstance</code>s van deze lijst itereert.
     */
    public ListIterator moduleInstanceListIterator(){
	return moduleInstanceList.listIterator();
    }
    

    /** Maakt een kopie van deze ModuleInstanceList, met dezelfde elementen, instanties, score en schatting.
     * @return een ModuleInstanceList object.
     */
    public Object clone(){
	// The copy shares this list's GenLijst. Module instances go into the new list as the same
	// objects, not copies.
	ModuleInstanceList mod=new ModuleInstanceList(geneList);
	ListIterator it=listIterator();
	while (it.hasNext()){
	    mod.add((ModuleElement)it.next());
	}
	it=moduleInstanceListIterator();
	while (it.hasNext()){
	    mod.addModuleInstance((ModuleInstance)it.next());
	}
	mod.setScore(getScore());
	mod.setScoreSchatting(getScoreSchatting());
	return mod;
    }    
    

    
    /**
     * Speciale mutatie-operatie zonder parameters, zonder "alfabetisch zijn". Er wordt over de ModuleInstanceList gelopen en per locatie een bepaalde mutatieprobabiliteit daarop toegepast. Op die locaties waar de mutatie succesvol zijn wordt er een nieuw ModuleElement gezocht uit de ArrayList.
     * @param mutationProbability kans op mutatie van elk ModuleElement
     * @param factorList ArrayList met daarin elementen van het type ModuleElement
     */
    public void mutateParameterless(double mutationProbability, ArrayList factorList){
	// Each position mutates on its own with the given probability. The new element is drawn
	// uniformly from factorList and may equal the old one. factorList must be non-empty once any
	// mutation fires.
	for (int i=0;i<size();i++){
	    if (Math.random()<mutationProbability){
		// Index from 0 to size-1, e.g. size 4 and random 0.99 give 3.
		int nr=(int)(Math.random()*factorList.size());
		ModuleElement nieuwEl=(ModuleElement)factorList.get(nr);
		set(i,nieuwEl);
	    }	
	}
    }
    
 
    /**
     * Methode om een nieuwe ModuleInstanceList op te stellen door middel van uniforme crossover: per positie wordt willekeurig het element van een van beide ouders gekozen.
     * @param other een ModuleInstanceList
     * @return een nieuw ModuleInstanceList-object, dat het resultaat is van de crossover.
     */
    public ModuleInstanceList pairParameterless(ModuleInstanceList other){
	ModuleInstanceList mod=new ModuleInstanceList(getGenLijst());
	// The child's length is uniform between the shorter and the longer parent length, both
	// included. For example, sizes 3 and 7 give a difference of 4 and a length from 3 to 7.
	int sizeDiff=Math.abs(size()-other.size());
	int minSize=Math.min(size(),other.size());
	int size=minSize+(int)(Math.random()*(sizeDiff+1));
	for (int i=0;i<size;i++){
	    // A coin flip picks the parent for this position. If that parent is too short, the element
	    // comes from the other one. That parent always has position i, because i stays below the
	    // longer length.
	    int whichMod=(int)(Math.random()*2);
	    if (whichMod==0){
		ModuleElement el;
		if (i<this.size()){
		    el=get(i);
		}
		else {
		    el=other.get(i);
		}
		mod.add(el);
	    }else {
		ModuleElement el;
		if (i<other.size()){
		    el=other.get(i);
		}
		else{
		    el=get(i);    //ander el
		}
		mod.add(el);		
	    }	    
	}
	// Overlap, penalize and maxLength settings are taken from this parent only, never from other.
	mod.overlap=overlap;
	mod.penalize=penalize;
	mod.maxLength=maxLength;
	
	return mod;
	
    }


    /** Berekent een heuristieke schatting voor de <code>ModuleInstanceList</code>. Een heuristieke schatting gebaseerd op alleen de beste scorende <code>ModuleElement</code>s resulteert tot suboptimale resultaten wegens de interacties tussen <code>ModuleElement</code>s (combinatienadeel).
     *
     * @param PWMK een hulpstructuur om correct te bepalen op welke manier verder aangevuld kan worden, zodat een kwaliteitsbeter <code>ScoredModule</code> resulteert.
     * @param heuristicFactorSet	    een SortedSet van alle gescoorde <code>ModuleElement</code>s waaruit er "geshopt"  kan worden
     * @param nrOfElements: het aantal elementen
     * @param whichHeuristic: ofwel een negatieve waarde waarmee er vermenigvuldigd wordt (dus het aantal keren nog een overlapping-element waarmee je score met die factor vermenigvuldigd wordt) ofwel een vaste bonus per element
     * @param multipleInstancesOfSameModuleElement of hetzelfde <code>ModuleElement</code> meerdere keren mag voorkomen
     * @return een heuristieke waarde
     */
    public double calculateHeuristiek(PWMKlassen PWMK, SortedModuleElementSet heuristicFactorSet, int nrOfElements, double whichHeuristic, boolean multipleInstancesOfSameModuleElement){
	double heuristiek=0;
	// A negative value sums the scores of fitting candidates, each times the gene count, then
	// scales the sum by -whichHeuristic. A non-negative value gives a fixed bonus per missing
	// element. With nrOfElements 5, size 3 and whichHeuristic 2.0 that is 4.0. If size exceeds
	// nrOfElements, the negative branch gives 0 and the other branch a negative value.
	if (whichHeuristic<0){
	    int nogTeDoen=nrOfElements-size();
	    Iterator itT=heuristicFactorSet.iterator();   //iterator op de heuristiek
	    if (!multipleInstancesOfSameModuleElement){
		// Candidates are taken in the set's iteration order until enough missing places are
		// filled.
		while (nogTeDoen>0 && itT.hasNext()){
		    ScoredModuleElement testEl=(ScoredModuleElement)itT.next();
		    if (!PWMK.containsModuleElementOfSameGroup(this,testEl) && staysAlphabetic(testEl)){
			nogTeDoen--;
			heuristiek+=getGenLijst().size()*testEl.getScore();
		    }
		}
	    }
	    else {   //als er meerdere instanties zijn toegelaten.			
		while (nogTeDoen>0 && itT.hasNext()){
		    ScoredModuleElement testEl=(ScoredModuleElement)itT.next();
		    String newTF, nrOfOccurences;
		    // A factor name may carry a "#count" suffix. "12#3" splits into factor "12" with count
		    // "3", and a name without '#' counts as "1".
		    if (testEl.getTF().indexOf("#")!=-1){
			newTF=testEl.getTF().substring(0,testEl.getTF().indexOf("#"));
			nrOfOccurences=testEl.getTF().substring(testEl.getTF().indexOf("#")+1);
		    }
		    else{
			newTF=testEl.getTF();
			nrOfOccurences="1";
		    }
		    ScoredModuleElement testEl2=new ScoredModuleElement(newTF,testEl.getScore());		    
		    // A candidate is accepted if no element of its group is present yet. It is also
		    // accepted if it already occurs and its '#' count is above the number of times it
		    // occurs now.
		    if (!PWMK.containsModuleElementOfSameGroup(this,testEl2) || ((nrOfOccurencesOf(testEl2)>=1) && (Integer.parseInt(nrOfOccurences)>nrOfOccurencesOf(testEl2)))){
			if (staysAlphabetic(testEl2)){
			    nogTeDoen--;
			    heuristiek+=getGenLijst().size()*testEl2.getScore();				
			}
		    }
		}
	    }
	    // For example, a sum of 10 with whichHeuristic -0.5 gives 5.
	    heuristiek*=-whichHeuristic;
	}
	else {
	    heuristiek=(nrOfElements-size())*whichHeuristic;
	}
	return heuristiek;
    }
    

    
    /**
     * @return de heuristieke schatting van deze ModuleInstanceList
     */
    public double getScoreSchatting(){
	return scoreSchatting;
    }
    

    /**
     * @param d de heuristieke schatting van deze <code>ModuleInstanceList</code>
     */
    public void setScoreSchatting(double d){
	scoreSchatting=d;
    }


    /**
     * Als toString(), maar geeft de informatie van alle instanties in een GFF-formaat weer.
     * @param nr het flankerende gebied, doorgegeven aan elke instantie
     * @return een String representatie van deze <code>ModuleInstanceList</code> in een GFF-formaat, met nr bp voor en achter de regio...
     */
    public String toGFF(int nr){
	// The instances' GFF lines are concatenated in list order, and an empty list gives "".
	String uit="";
        Iterator it=moduleInstanceListIterator();
        ModuleInstance mi;
        while (it.hasNext()){
            mi=(ModuleInstance)it.next();
            uit=uit+mi.toGFF(nr);
        }
        return uit;
     }


     /**
     * @return een String representatie van deze <code>ModuleInstanceList</code> in een GFF-formaat, dat zijn instanties weergeeft.
     */
    public String toGFF(){
	String uit="";
        Iterator it=moduleInstanceListIterator();
        ModuleInstance mi;
        while (it.hasNext()){
            mi=(ModuleInstance)it.next();
            uit=uit+mi.toGFF();
        }
        return uit;
     }

         /**
     * Schrijft deze <code>ModuleInstanceList</code> in GFF-formaat weg
     * @param path de bestandsnaam waar deze <code>ModuleInstanceList</code> wordt weggeschreven.
     * @throws IOException indien er tijdens het schrijven iets fout gaat
     */
    public void writeToGFF(String path) throws IOException{
	// Any existing file at path is overwritten, and an empty list leaves an empty file.
	BufferedWriter uit=new BufferedWriter(new FileWriter(path));
	try {
	    Iterator it=moduleInstanceListIterator();
	    ModuleInstance mi;
	    while (it.hasNext()){
		mi=(ModuleInstance)it.next();
		uit.write(mi.toGFF());
	    }
	} finally {
	    uit.close();
	}
    }

}
