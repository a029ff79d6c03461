package modulesearch;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeSet;

/**
 * An ordered list of ModuleElements, where each element's distance counts from the element before
 * it.
 */
public class Module {
	/** De generatie van de genetische zoektocht waarin deze Module gescoord werd */
	public int generation;
	protected ArrayList list;
	/** De maximale lengte waarmee deze Module gescoord wordt */
	public int maxLength = 0;
	/** Of overlap toegelaten is en of korte instanties bestraft worden bij het scoren */
	public boolean overlap = false, penalize = false;

	public Module(){
		list = new ArrayList();
	}

	public void add(ModuleElement el){
		list.add(el);
	}

	public void addRandomElement(ArrayList factorList, PWMKlassen PWMK, boolean multipleInstancesOfSameModuleElement){
		ModuleElement el = null; int nr;
		// Draws with replacement until the element has no group member in this module yet, or,
		// when multiple instances are allowed, is already in the module. An empty factorList
		// throws IndexOutOfBoundsException.
		while (el == null || (PWMK.containsModuleElementOfSameGroup(this, el) && (! multipleInstancesOfSameModuleElement || ! this.contains(el)))){ // twee binnen dezelfde match-klasse wordt voorkomen
			nr = (int) (Math.random() * factorList.size());
			el = (ModuleElement) factorList.get(nr); 
		}
		this.add(el);
	}
	
	/**
	 * Maakt een kopie van deze Module.
	 * 
	 * @return de gekloonde Module
	 */
	public Object clone(){
		// Only the element list is copied, and it shares the same ModuleElement objects.
		// generation, maxLength, overlap and penalize keep their defaults in the copy.
		Module mod = new Module();
		ListIterator it = listIterator();
		while (it.hasNext()){
			mod.add((ModuleElement) it.next());
		}
		return mod;
	}
	
	/**
	 * Is het meegegeven ModuleElement aanwezig in deze Module?
	 * 
	 * @param el mee te geven ModuleElement
	 * @return of het meegegeven ModuleElement aanwezig is in deze Module
	 */
	public boolean contains(ModuleElement el){
		ListIterator it = listIterator();
		while (it.hasNext()){
			ModuleElement mel = (ModuleElement) it.next();
			// Matches by TF name through ModuleElement.equals, ignoring distance and strand.
			if (el.equals(mel)) return true;
		}
		return false;
	}

	/**
	 * Bevat deze Module steeds hetzelfde aantal gelijke ModuleElementen als een meegegeven Module?
	 * 
	 * @param other de mee te geven Module
	 * @return of deze Module hetzelfde aantal gelijke ModuleElementen bevat
	 */
	public boolean containsSameModuleElements(Module other){
		ListIterator it = this.listIterator();
		while (it.hasNext()){
			ModuleElement el = (ModuleElement) it.next();
			if (this.nrOfOccurencesOf(el) != other.nrOfOccurencesOf(el)) return false;
		}
		// Checking both directions makes an element found only in other fail too. Example: [A, B,
		// A] and [A, A, B] match, but [A, B] and [A, B, C] do not.
		it = other.listIterator();
		while (it.hasNext()){
			ModuleElement el = (ModuleElement) it.next();
			if (this.nrOfOccurencesOf(el) != other.nrOfOccurencesOf(el)) return false;
		}
		return true;
	}

	/**
	 * Bevat deze Module steeds hetzelfde aantal gelijke ModuleElementen als een andere Module uit een meegegeven lijst?
	 * 
	 * @param others de mee te geven lijst van Modules
	 * @return of deze Module hetzelfde aantal gelijke ModuleElementen bevat als een andere Module uit een meegegeven lijst
	 */
	public boolean containsSameModuleElementsAsOneInList(TreeList others){
		ListIterator it = others.listIterator();
		while (it.hasNext()){
			Module other = (Module) it.next();
			if (containsSameModuleElements(other)) return true;
		}
		return false;
	}

	/**
	 * Maak een singuliere TreeSet met de transcriptiefactoren van deze Module.
	 * 
	 * @return de singuliere TreeSet met transcriptiefactoren
	 */
	public TreeSet createSingular(){
		// Holds TF names only, with duplicates removed, in natural String order.
		TreeSet s = new TreeSet();

		Iterator it = listIterator();
		while (it.hasNext()){
			s.add(((ModuleElement) it.next()).getTF());
		}
		return s;
	}

	/**
	 * Berekent de afstand tussen deze Module en een meegegeven Module.
	 * 
	 * @param other de mee te geven Module
	 * @return de afstand tussen deze Module en de meegegeven Module
	 */
	public int distance(Module other){
		// Counts one point per differing property, one per element of length difference, and one
		// per element of the shorter module missing from the longer. Example: with equal
		// properties, [A, B] against [A, C, D] gives 1 + 1 = 2.
		int distance = 0;
		if (maxLength != other.maxLength) {
			distance++;
		}
		if (overlap != other.overlap){
			distance++;
		}
		if (penalize != other.penalize){
			distance++;
		}
		Module large, small;
		if (size() > other.size()){
			large = this;
			small = other;
		} else {
			large = other;
			small = this;
		}
		distance += (large.size() - small.size());
		ListIterator it = small.listIterator();
		while (it.hasNext()){
			ModuleElement el = (ModuleElement) it.next();
			if (! large.contains(el)) distance++;
		}
		return distance;
	}

	/**
	 * Haal het element van de meegegeven positie op.
	 * 
	 * @param nr positie in de Module van het te verkrijgen element
	 * @return het element van de meegegeven positie
	 */
	public ModuleElement get(int nr){
		return (ModuleElement) list.get(nr);
	}

	public boolean isEmpty(){
		return list.isEmpty();
	}
	
	public boolean isValid(PWMKlassen PWMK, boolean multipleInstancesOfSameModuleElement){
		boolean valid = true;
   	for (int i=0; i<size(); i++){
   		for (int j = i+1; j<size(); j++){
   	      // Any pair from the same group makes the module invalid. The exception is two equal TFs
   	      // when multiple instances are allowed.
   	      if (PWMK.areInSameGroup(get(i), get(j)) && (! multipleInstancesOfSameModuleElement || ! get(i).equals(get(j)))) valid = false;
   		}
   	}
   	return valid;
	}

	public ListIterator listIterator(){
		return list.listIterator();
	}

	/**
	 * Mutatie Module door elk ModuleElement willekeurig te veranderen.
	 * 
	 * @param mutationProbability waarschijnlijkheid dat een ModuleElement veranderd wordt
	 * @param factorList huidige ModuleElementenlijst
	 */
	public void mutate(double mutationProbability, ArrayList factorList){
		for (int i=0; i<this.size(); i++){
			// Each position is replaced independently. The length never changes, and the new
			// element may equal the old one.
			if (Math.random() < mutationProbability){
				int nr = (int) (Math.random() * factorList.size());
				ModuleElement nieuwEl = (ModuleElement) factorList.get(nr);
				this.set(i, nieuwEl);
			}
		}
	}

	/**
	 * Controleer aantal keer dat een gegeven ModuleElement in deze Module voorkomt.
	 * 
	 * @param el gegeven ModuleElement
	 * @return het aantal keer dat het gegeven ModuleElement in deze Module voorkomt.
	 */
	public int nrOfOccurencesOf(ModuleElement el){
		int occurences = 0;
		ListIterator it = listIterator();
		while (it.hasNext()){
			ModuleElement elem = (ModuleElement) it.next();
			if (elem.equals(el)) occurences++;
		}
		return occurences;
	}
	
	/**
	 * Kruist deze Module met een andere Module: elk element komt willekeurig uit een van beide.
	 * 
	 * @param other de tweede Module
	 * @return de nieuwe, gekruiste Module
	 */
	public Module pair(Module other){
		Module mod = new Module();
	   // The length follows this module, so other must be at least as long, or get throws
	   // IndexOutOfBoundsException.
	   for (int i=0; i<size(); i++) {
	   	int whichMod = (int) (Math.random() * 2);
	   	if (whichMod == 0){
	   		mod.add(get(i));
	   	} else {
	   		mod.add(other.get(i));
	   	}
	   }
	   return mod;
	}

	/**
	 * Verwijder element.
	 * 
	 * @param nr nummer van te verwijderen element
	 */
	public void remove(int nr){
		list.remove(nr);
	}

	/** 
	 * Zet een ModuleElement in deze Module op een bepaalde plaats in de rij.
	 * 
	 * @param nr plaats waar het ModuleElement ingezet moet worden
	 * @param el in te zetten ModuleElement
	 */
	public void set(int nr, ModuleElement el){
		list.set(nr, el);
	}
	
	/**
	 * Geef lengte Module.
	 * 
	 * @return lengte Module
	 */
	public int size(){
		return list.size();
	}

	public boolean staysAlphabetic(ModuleElement el){
		if (isEmpty()) return true;
		else{
			ModuleElement mEl = get(this.size()-1);
			// Uses String.compareTo, so case matters and equal names are allowed. The
			// toStringAlphabetic methods pass a Collator instead, which can order names
			// differently.
			return (mEl.getTF().compareTo(el.getTF()) <= 0); // alfabetisch behouden
		}
	}

	public String toString(){
		String uit = "[";
		Iterator it = listIterator();
		while (it.hasNext()) {
			uit += it.next().toString();
			if (it.hasNext()) uit += ", ";
		}
		uit += "]";
		return uit;
	}

	public String toStringAlphabetic(){
		String uit = "[";

		TreeList sortedModuleElements = new TreeList(Collator.getInstance());

		Iterator it = this.listIterator();
		while (it.hasNext()) {
			String factor = it.next().toString();
			sortedModuleElements.add(factor);
		}
		it = sortedModuleElements.listIterator();
		while (it.hasNext()) {
			uit += it.next().toString();
			if (it.hasNext()) uit += ", ";
		}
		uit += "]";
		return uit;
	}

	public String toStringAlphabeticWithProperties(){
		String uit = "[";

		TreeList sortedModuleElements = new TreeList(Collator.getInstance());

		Iterator it = this.listIterator();
		while (it.hasNext()) {
			String factor = it.next().toString();
			sortedModuleElements.add(factor);
		}
		it = sortedModuleElements.listIterator();
		while (it.hasNext()) {
			uit += it.next().toString();
			if (it.hasNext()) uit += ", ";
		}
		uit += " || " + maxLength + ", " + overlap + ", " + penalize;
		uit += "]";
		return uit;
	}

	public String toStringFamilyAlphabetic(PWMKlassen PWMK){
		String uit = "[";

		TreeList sortedModuleElements = new TreeList(Collator.getInstance());

		Iterator it = this.listIterator();
		while (it.hasNext()) {
			ModuleElement m = (ModuleElement) it.next();
			String factor;
			int index = PWMK.indexOfGroupOfModuleElement(m);
			// Elements that belong to a group print as that group's first element.
			if (index != -1) {
			   PWMGroep g = PWMK.get(index);
			   factor = g.firstModuleElement().toString();
			}
			else {
			   factor = m.toString();
			}
				
			sortedModuleElements.add(factor);
		}

		it = sortedModuleElements.listIterator();
		while (it.hasNext()) {
			uit += it.next().toString();
			if (it.hasNext()) uit += ", ";
		}

		uit += "]";
		return uit;
	}

	public String toStringWithPWMGroups(PWMKlassen PWMK){
		String uit = "";

		int nrEl = 0;
		Iterator it = listIterator();

		while (it.hasNext()){
			ModuleElement el = (ModuleElement) it.next();
			nrEl++;

			try {
				// An element whose group lookup throws IndexOutOfBoundsException is printed on its
				// own, without a group.
				uit += "Element " + nrEl + ": \n" + PWMK.get(PWMK.indexOfGroupOfModuleElement(el));
			}
			catch (IndexOutOfBoundsException Exc) {
				uit += "Element " + nrEl + ": " + el + "\n";
			}			
		}
		
		return uit;
	}
	
	/**
	 * Stelt in of het huidige samenvallen van elementen de afstanden eigenschappen tussen de aparte elementen schendt.
	 * 
	 * @param afstand afstand van het op dit moment te verwijderen element
	 * @return of het samenvallen van alle elementen de afstandseigenschappen van de elementen schendt
	 */
	public boolean valtSamen(int afstand){
		if (isEmpty()) return false;
		else if (size() == 1) return (afstand == 0);

		Module modNieuw = (Module) this.clone();
		modNieuw.remove(this.size()-1);

		// Walks back from the last element, adding each distance. It is true once the remaining
		// offset equals minus a distance. Example: distances 5 and 3 after the first element give
		// true for -3, and also for -8, since -8 + 3 = -5. One element is true only for 0, and an
		// empty module is false.
		return ((afstand == -get(size()-1).getDistance()) || modNieuw.valtSamen(afstand + (get(size()-1).getDistance())));
	}
}
