package modulesearch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Dit bestand bevat de gegevens die voor de scorebepaling van genen noodzakelijk zijn.
 * Hierin worden de volgende gegevens opgeslagen: de naam van het gen, een lijst van alle
 * Features van het gen en een TreeMap die per transcriptiefactor de lijst van bijbehorende
 * Features bevat.
 *
 */
public class Gen {

   private String name;
   /**
    * list holds every Feature in the order added. map keys each TF name to the Features with that
    * name. add is the only place that fills both, so they always hold the same Features.
    */
   private ArrayList list;
   private TreeMap map;

   /**
    * Dit is de constructor voor dit bestand.
    * De naam van het gen wordt opgeslagen, een lege lijst van Features alsmede een
    * lege Treemap.
    * 
    * @param name de naam van het gen
    */
   public Gen(String name) {
      setName(name);
      list = new ArrayList();
      map = new TreeMap();
   }
   
   /**
   * Voeg een Feature toe.
   * 
   * @param f toe te voegen Feature
   */
   public void add(Feature f){
      // A Feature added twice appears twice, both in the list and in its TF bucket.
      list.add(f);
      ArrayList l = (ArrayList) map.get(f.getTF());
      if (l == null){
         l = new ArrayList();
         l.add(f);
         map.put(f.getTF(), l);
      } else {
         l.add(f);
      }
   }

   /**
    * Geef de beste matching van een Module in dit gen. Hiertoe wordt recursief het gen
    * uitgetest, en geprobeerd de elementen van de module zo goed mogelijk te laten 
    * samenvallen.
    *
    * @param originalMod de originele Module
    * @param mod de Module die op dit moment uitgetest wordt
    * @param foundTarget de ModuleInstance met de Features die al gevonden zijn
    * @param maxLength de maximale afstand tussen de starts van de Features
    * @param penalizeShortModuleInstances of de score verlaagd moet worden als de matchende Module korter
    * is dan de gevraagde Module
    * @param allowOverlap of overlap tussen alle elementen is toegestaan
    * @param positie de startpositie van het vorige gevonden element
    * @param max de grootste afstand vanaf de positie
    * @param min de kleinste afstand vanaf de positie
    * @return de Module horende bij dit gen die het meest lijkt op de opgegeven Module
    */
   private ModuleInstance computeBestTarget(Module originalMod, Module mod, int positie, int min, int max, ModuleInstance foundTarget, int maxLength, boolean penalizeShortModuleInstances, boolean allowOverlap){ 
   	// Every branch of the recursion ends here once all module elements have been matched or
   	// skipped.
   	if (mod.isEmpty()) return new ModuleInstance(this);
   	
   	// Position and window all zero, or a distance of DOES_NOT_MATTER, mean the current element
   	// has no position constraint. This happens for the first element, or for an element whose
   	// distance is DOES_NOT_MATTER, whatever window its caller passes.
   	if ((positie == 0 && min == 0 && max == 0) || mod.get(0).getDistance() == ModuleElement.DOES_NOT_MATTER){
   		double score = 0, notPenalizedScore = 0;
   		Module modKorter = (Module) mod.clone();
   		modKorter.remove(0);
   		// Skipping the current element is tried first, so the result is never worse than leaving
   		// it unmatched. A candidate feature below replaces it only with a strictly higher score.
   		ModuleInstance bestTarget = computeBestTarget(originalMod, modKorter, 0, 0, 0, foundTarget, maxLength, penalizeShortModuleInstances, allowOverlap);
   		ArrayList l = (ArrayList) map.get(mod.get(0).getTF());
   		if (l == null){
   			return bestTarget;
   		}
   		Iterator it = l.listIterator();
   		while (it.hasNext()){
   			Feature feat = (Feature) it.next();
       		// By operator precedence this reads as: (overlap allowed and not yet chosen) or no
       		// overlap with a chosen feature. Either way the start must stay within maxLength of
       		// every chosen start.
       		if ((allowOverlap && !foundTarget.contains(feat) || !foundTarget.valtSamen(feat)) && !foundTarget.teLang(feat, maxLength)) {
       			// Each candidate works on its own copy, so sibling branches never see each other's
       			// features.
       			ModuleInstance newFoundTarget = (ModuleInstance) foundTarget.clone();
       			newFoundTarget.add(feat);
       			ModuleInstance target; 
   				// After a match, the next element is searched from this start plus its distance,
   				// in a window of -9 to +10. That window is dropped only when its distance does not
   				// matter.
   				if (modKorter.isEmpty() || modKorter.get(0).getDistance() != ModuleElement.DOES_NOT_MATTER){
   					target = computeBestTarget(originalMod, modKorter, feat.getStart(), -9, 10, newFoundTarget, maxLength, penalizeShortModuleInstances, allowOverlap);
                }
   				else {
   					target = computeBestTarget(originalMod, modKorter, 0, 0, 0, newFoundTarget, maxLength, penalizeShortModuleInstances, allowOverlap);
                }
       			notPenalizedScore = (feat.getScore() + target.getNotPenalizedScore());
       			if (!penalizeShortModuleInstances) {
       			   score = notPenalizedScore;
       			} else {
       			   // Example: a 4-element module with an unpenalized score of 6.0 and 3 matched
       			   // features (earlier ones, this one and later ones) gives 6.0 / 4 * 3 = 4.5.
       			   score = notPenalizedScore / originalMod.size() * (newFoundTarget.size() + target.size()); // naar verhouding van het aantal gevonden elementen
       			}       			
       			if (score > bestTarget.getScore()){
       				// The current feature is appended after the features of later elements, so an
       				// instance lists its features from the last module element back to the first.
       				bestTarget = target;
       				bestTarget.add(feat);
       				bestTarget.setNotPenalizedScore(notPenalizedScore);
       				bestTarget.setScore(score);
       			}
       		}
   		}
   		return bestTarget;
   	}
      
      double score = 0, notPenalizedScore = 0;
   
      Module modKorter = (Module) mod.clone();
      modKorter.remove(0);

      // Example: skipping an element with distance 30, from position 100 with window -9..10,
      // searches the next element around 130 with window -18..20.
      // huidig element overslaan: het venster schuift op met de afstand en wordt breder
      ModuleInstance bestTarget = computeBestTarget(originalMod, modKorter, positie + mod.get(0).getDistance(), min - 9, max + 10, foundTarget, maxLength, penalizeShortModuleInstances, allowOverlap);
      ArrayList l = (ArrayList) map.get(mod.get(0).getTF());
      if (l == null){
         return bestTarget;
      }
      Iterator it = l.listIterator();
   
      while (it.hasNext()){
         Feature feat = (Feature) it.next();
         // Accepted starts run inclusively from positie + distance + min to positie + distance +
         // max. For position 100, distance 50 and window -9..10, that is 141 to 160.
         if (feat.getStart() >= positie + mod.get(0).getDistance() + min && feat.getStart() <= positie + mod.get(0).getDistance() + max 
               && (allowOverlap && ! foundTarget.contains(feat) || ! foundTarget.valtSamen(feat)) 
               && !foundTarget.teLang(feat, maxLength)) {
        	ModuleInstance newFoundTarget = (ModuleInstance) foundTarget.clone();
        	newFoundTarget.add(feat);
            ModuleInstance target = computeBestTarget(originalMod, modKorter, feat.getStart(), -9, 10, newFoundTarget, maxLength, penalizeShortModuleInstances, allowOverlap);
			notPenalizedScore = (feat.getScore() + target.getNotPenalizedScore());
        	if (!penalizeShortModuleInstances) {
        	   score = notPenalizedScore;
        	} else {
        	   score = notPenalizedScore / originalMod.size() * (newFoundTarget.size() + target.size()); // naar verhouding van het aantal gevonden elementen
        	}
        	if (score > bestTarget.getScore()){
        		bestTarget = target;
        		bestTarget.add(feat);
        		bestTarget.setNotPenalizedScore(notPenalizedScore);
        		bestTarget.setScore(score);
        	}
         }
      }
   
      return bestTarget;
   }
   
   /**
   * Stelt vast of een ModuleElement in dit gen voorkomt of niet.
   * 
   * @param el ModuleElement te toetsen op aanwezigheid
   * @return of het gegeven ModuleElement in dit gen voorkomt of niet
   */
   public boolean containsModuleElement(ModuleElement el) {
   	// Only the TF name is checked, not distance or strand.
   	if (map.get(el.getTF()) == null) return false;
   	else return true;
   }
   
   /**
    * Geeft de ENSEMBL identificatiecode van dit gen.
    *
    * @return ENSEMBL identificatiecode van dit gen
    */
   public String getEnsemblId(){
      // Ensembl gene ids are ENSG plus 11 digits, 15 characters in all. A name with fewer than 15
      // characters from ENSG onward throws StringIndexOutOfBoundsException. A name without ENSG
      // gives null.
      int ensg = name.indexOf("ENSG");
      if (ensg == -1) return null;
      return name.substring(ensg, ensg + 15);
   }
   
   /**
    * Geeft de naam van dit gen.
    * 
    * @return naam van dit gen
    */
   public String getName() {
      return name;
   }
   
   /**
    * Geeft de hoogste score van een opgegeven ModuleElement in dit gen. Als het ModuleElement
    * niet voorkomt wordt 0.0 gegeven.
    * 
    * @param el opgegeven ModuleElement
    * @return hoogste score
    */
   public double highestScoreOfModuleElement(ModuleElement el){
    	// Starting at 0 means features that all score 0 or less also give 0.0.
    	double score = 0;
      
      ArrayList l = (ArrayList) map.get(el.getTF());
      if (l == null) return score;
      Iterator it = l.listIterator();
   
      while (it.hasNext()){
         Feature feat = (Feature) it.next();    
         if (feat.getScore() > score) {
            score = feat.getScore();
         }
      }
      return score;
   }
   
   /**
    * Geeft de ListIterator van de Feature-lijst van dit gen.
    * 
    * @return ListIterator van de Feature-lijst van dit gen
    */
   public ListIterator listIterator() {
      return list.listIterator();
   }

   /**
    * Geeft de n-de hoogste score van een opgegeven ModuleElement in dit gen. Als het ModuleElement
    * niet voldoende keer voorkomt wordt 0.0 gegeven.
    * 
    * @param el opgegeven ModuleElement
    * @param n de n-de hoogste score
    * @return n-de hoogste score
    */
   public double nthHighestScoreOfModuleElement(ModuleElement el, int n){
      double score = 0;
      double maxScore = Double.MAX_VALUE;
      
      Feature bestFeature = null;
      ArrayList gekozenStarts = new ArrayList();
      
      // Each round takes the highest score not above the previous round's result, skipping the
      // starts of the features chosen in all earlier rounds. Example: scores 5, 3, 3 at starts 10,
      // 20, 30 give 5 for n = 1, 3 for n = 2, 3 again for n = 3 and 0.0 for n = 4. Once a round
      // finds nothing, the result stays 0.0. An n of 0 or less also returns 0.0.
      for (int i=1; i<=n; i++){
    	  score = 0;
      	Iterator it = listIterator();
      	while (it.hasNext()){
             Feature feat = (Feature) it.next();
             if (feat.equals(el) && feat.getScore() <= maxScore && !gekozenStarts.contains(new Integer(feat.getStart()))) {
     	         if (feat.getScore() > score) {
     	        	 score = feat.getScore();
     	        	 bestFeature = feat;
     	         }
             }
      	}
      	
      	maxScore = score;
      	if (bestFeature != null) gekozenStarts.add(new Integer(bestFeature.getStart()));
      }
      return score;
   }
   
   /**
    * Geeft de Module horende bij dit gen die het meest lijkt op de opgegeven Module
    * 
    * @param mod de opgegeven Module die bij dit gen vergeleken moet worden
    * @param maxLength de maximale afstand tussen de starts van de Features
    * @param penalizeShortModuleInstances of de score verlaagd moet worden als de matchende Module korter
    * is dan de gevraagde Module
    * @param allowOverlap of overlap tussen alle elementen is toegestaan
    * @return de Module horende bij dit gen die het meest lijkt op de opgegeven Module
    */
   public ModuleInstance scoreModule(Module mod, int maxLength, boolean penalizeShortModuleInstances, boolean allowOverlap){
      // Position and window zero let the first element match anywhere in the gen.
      return computeBestTarget(mod, mod, 0, 0, 0, new ModuleInstance(this), maxLength, penalizeShortModuleInstances, allowOverlap);
   }
   
   /**
   * Selecteer de ModuleElementen uit een Module om te gebruiken voor de scorebepaling
   * van dit gen: er wordt een nieuw gen gemaakt met enkel de Features van de
   * transcriptiefactoren die in de Module voorkomen.
    * 
   * @param mod de Module die de te gebruiken ModuleElementen bevat
   * @return een gen waarin alle Features staan die mogelijk gevonden kunnen worden
   */
   public Gen selectElements(Module mod){
      // The copy keeps this gen's name. Its Features are new objects, grouped by TF in sorted TF
      // order, with each group in its original order.
      Gen g = new Gen(this.name);

      // even de ModuleElementen singulariseren
      TreeSet singularSet = mod.createSingular();

      Iterator it2 = singularSet.iterator();
      while (it2.hasNext()){ // alle ModuleElementen uit de complete Module
        String tf = (String) it2.next(); 
        ArrayList l = (ArrayList) map.get(tf); // alle Features ervan in dit gen
        if (l != null){
           Iterator it3 = l.listIterator();
           while (it3.hasNext()){ // alle Features ervan in dit gen
              Feature f = (Feature) it3.next();
              // The Feature constructor adds the copy to g, so the new object needs no further
              // handling.
              new Feature(f.getTF(), f.getStart(), f.getEnd(), f.getScore(), f.getStrand(), g);
           }
        }
      }
      
      return g;
   }
   
   /**
    * Stelt de naam van dit gen in.
    * 
    * @param name te zetten naam voor dit gen
    */
   private void setName(String name) {
      this.name = name;
   }
   
   public String toString(){
      String uit = "";
      uit += this.getName() + ":\n";
      Iterator it = listIterator();
      while (it.hasNext()){
         Feature p = (Feature) it.next();
         uit += " " + p.toString() + "\n";
      }
      return uit;
   }

}
