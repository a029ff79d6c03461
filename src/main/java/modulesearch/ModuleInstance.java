package modulesearch;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Een deelverzameling van Features van een gen die een Module matcht.
 */
public class ModuleInstance extends ScoredModule {

   private Gen gen;

   public ModuleInstance(Gen gen){
      this.gen = gen;
   }
   
	public void add(ModuleElement el){
		// Only Features are accepted; a plain ModuleElement throws ClassCastException.
		list.add((Feature) el);
	}	

	public Object clone(){
		// Features are shared, not copied. Both scores are carried over, so a cloned partial match
		// keeps its scores.
		ModuleInstance mod = new ModuleInstance(gen);
		ListIterator it = listIterator();
		while (it.hasNext()){
			mod.add((Feature) it.next());
      }
      mod.setScore(this.getScore());
      mod.setNotPenalizedScore(this.getNotPenalizedScore());
		return mod;
	}
	
	
	public boolean contains(ModuleElement el){
		// ArrayList.contains uses equals(Object), not the TF-based ModuleElement.equals overload.
		return list.contains((Feature) el);
	}
	
	public ModuleElement get(int nr){
		return (ModuleElement) list.get(nr);
	}
	
	public Gen getGen(){
		return gen;
	}
	
	public void set(int nr, ModuleElement el){
		list.set(nr, (Feature) el);
	}
	
	/**
	 * Kijken of de lijst te lang wordt als feat toegevoegd wordt: de start van feat
	 * ligt verder dan maxLength van de start van een Feature uit deze lijst.
	 * 
	 * @param feat toe te voegen element
	 * @param maxLength maximale afstand tussen de starts
	 * @return of feat een lijst geeft die te lang wordt
	 */
	public boolean teLang(Feature feat, int maxLength){
		boolean teLang = false;
		Iterator it = listIterator();
		while (it.hasNext()){
			Feature f = (Feature) it.next();
			// Example: with starts 100 and 250 and maxLength 200, a feature at 320 is too long,
			// since 320 - 100 = 220. An empty instance is never too long.
			if (Math.abs(f.getStart() - feat.getStart()) > maxLength) teLang = true;
		}
		return teLang;
	}
	
	public String toGFF(int nr){
   	String modInGFF = "";		
   	Iterator it = listIterator();
   	while (it.hasNext()){
         Feature feat = (Feature) it.next();
       	// Writes one GFF line per feature: gene name, source, type, start, end, score, strand,
       	// frame "." and an id built from Mod, nr and the TF.
       	modInGFF += getGen().getName() 
       	           + "\tModuleSearcher\tmisc_feature\t" + feat.getStart() + "\t" + feat.getEnd() 
       	           + "\t" + feat.getScore() + "\t" + feat.getStrand() + "\t.\tid \"Mod" + nr + feat.getTF() + "\";\n";
		}
   	return modInGFF;
	}
	
	public String toGFF(){
   	String modInGFF = "";
   	Iterator it = listIterator();
   	while (it.hasNext()){
  		Feature feat = (Feature) it.next();
  		modInGFF += getGen().getName() 
    	           + "\tModuleSearcher\tmisc_feature\t" + feat.getStart() + "\t" + feat.getEnd() 
    	           + "\t" + feat.getScore() + "\t" + feat.getStrand() + "\t.\tid \"Mod" + feat.getTF() + "\";\n";
		}
   	return modInGFF;
	}

	public String toString(){
		String uit = "";
		Iterator it = listIterator();
		while (it.hasNext()) {
			Feature feat = (Feature) it.next();
			uit += feat.getTF() + ": " + feat.getStart();
			if (it.hasNext()) uit += "\n";
		}
		return uit;
	}

   /**
    * Kijkt of een Feature overlapt met een Feature in deze ModuleInstance.
    * 
    * @param feat het te toetsen Feature
    * @return of het Feature samenvalt
    */
   public boolean valtSamen(Feature feat){
       boolean samen = false;
       Iterator it = listIterator();
       while (it.hasNext()){
    	   Feature f = (Feature) it.next();
		   // Start and end are inclusive, so features that only touch, such as 10-20 and 20-30,
		   // count as overlapping. An empty instance never overlaps.
		   if (feat.getStart() >= f.getStart() && feat.getStart() <= f.getEnd() || feat.getEnd() <= f.getEnd() &&
		                                                                        feat.getEnd() >= f.getStart() ||
		                                                                        f.getStart() >= feat.getStart() &&
		                                                                        f.getStart() <= feat.getEnd() || 
		                                                                        f.getEnd() <= feat.getEnd() &&
		                                                                        f.getEnd() >= feat.getStart()) samen = true;
       }
       return samen;
   }
}
