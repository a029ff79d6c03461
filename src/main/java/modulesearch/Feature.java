package modulesearch;

/**
 * Een transcriptiebindingsplaats (Feature) van een gen.
 * 
 */
public class Feature extends ScoredModuleElement {

   private int start;
   private int end;
   private Gen gen;

   /**
    * Een Feature van een gen wordt opgeslagen door zijn transcriptiebindingsplaats, zijn score,
    * zijn startpositie, zijn eindpositie, zijn strand en zijn gen.
    *
    * @param TF transcriptiebindingsplaats van de feature
    * @param strand strand van de feature
    * @param start startpositie van de feature
    * @param end eindpositie van de feature
    * @param score score van de feature
    * @param gen waartoe de feature behoort
    */
   public Feature(String TF, int start, int end, double score, char strand, Gen gen){
      super(TF, strand, score);
      this.start = start;
      this.end = end;
      this.gen = gen;
      // Every new Feature adds itself to the given gen's list and TF map here, so gen must not be
      // null. Gen.selectElements relies on this to fill its copy.
      gen.add(this);
   }

   /**
    * Geeft het eindpunt van een feature.
    * 
    * @return eindpunt van een feature
    */
   public int getEnd() {
      return end;
   }

   /**
    * Geeft het gen waartoe de feature behoort.
    * 
    * @return gen waartoe de feature behoort
    */
   public Gen getGen() {
      return gen;
   }

   /**
    * Geeft het beginpunt van een feature.
    * 
    * @return beginpunt van een feature
    */
   public int getStart() {
      return start;
   }

   /**
    * Only the TF name is printed. Gen.toString lists its features this way.
    */
   public String toString(){
      return getTF();
   }

}
