package modulesearch;

/**
 * Een ModuleElement bestaat uit drie gegevens: transcriptiebindingsplaats, afstand tot het vorige element
 * en gen-strand.
 */
public class ModuleElement {

   private String transcriptionFactor;
   private int distance;
   private char strand;
   
   /**
    * Integer.MAX_VALUE marks a distance that does not matter. Code compares against it by value,
    * so it cannot serve as a real distance.
    */
   protected static int DOES_NOT_MATTER = Integer.MAX_VALUE;

   /**
    * Een ModuleElement toevoegen, zonder positie (het vorige element maakt niet uit).
    * 
    * @param TF transcriptiebindingsplaats
    * @param strand strand waar de transcriptiebindingsplaats staat gepaard aan het gen
    */
   public ModuleElement(String TF, char strand) {
      transcriptionFactor = TF;
      distance = ModuleElement.DOES_NOT_MATTER; // vorige maakt niet uit
      this.strand = strand;
   }
   
	/**
    * Een ModuleElement toevoegen, met positie (afstand tot het vorige element).
    * 
    * @param TF transcriptiebindingsplaats
    * @param strand strand waar de transcriptiebindingsplaats staat gepaard aan het gen
    * @param distance Afstand tot het vorige element van de Module.
    */
   public ModuleElement(String TF, int distance, char strand){
      transcriptionFactor = TF;
      this.distance = distance;
      this.strand = strand;
   }

   /**
    * Een ModuleElement toevoegen, met positie (afstand tot het vorige element).
    * 
    * @param TF transcriptiebindingsplaats
    * @param distance Afstand tot het vorige element van de Module.
    */
   public ModuleElement(String TF, int distance){
      // In this constructor and the one-argument one, strand stays the char value 0.
      transcriptionFactor = TF;
      this.distance = distance;
   }

   /**
    * Een ModuleElement toevoegen, zonder positie (het vorige element maakt niet uit).
    * 
    * @param TF TF transcriptiebindingsplaats
    */ 
   public ModuleElement(String TF){
      transcriptionFactor = TF;
      distance = DOES_NOT_MATTER;
   }
   
   /** 
   * Controleer of een bepaald ModuleElement identiek is aan een ander ModuleElement;
   * enkel de transcriptiebindingsplaatsen worden vergeleken.
   * 
   * @param other de andere ModuleElement
   * @return of deze ModuleElement identiek is aan een meegegeven ModuleElement
   */
   public boolean equals(ModuleElement other){
      // This overloads rather than overrides Object.equals, so it is chosen only when the
      // argument's static type is ModuleElement. Collection methods such as contains still use
      // Object.equals. A null TF on this side throws NullPointerException.
      return (this.getTF().equals(other.getTF()));
   }

   /**
    * Geeft de afstand tussen dit element en het vorige.
    * 
    * @return de afstand tussen dit element en het vorige
    */
   public int getDistance(){
      return distance;
   }

   /**
   * Geeft het strand van deze ModuleElement.
   * 
   * @return het strand van deze ModuleElement
   */
   public char getStrand(){
      return strand;
   }

   /**
    * Geeft de transcriptiebindingsplaats.
    * 
    * @return de transcriptiebindingsplaats
    */
	public String getTF(){
		return transcriptionFactor;
	}
	
	/**
    * Stelt de transcriptiebindingsplaats in.
    * 
    * @param TF transcriptiebindingsplaats
    */
	private void setTF(String TF){
		transcriptionFactor = TF;
	}
   
   /**
   * Zet deze ModuleElement om in een String.
   * 
   * @return de String die correspondeert met deze ModuleElement
   */
   public String toString(){
   	// Example: TF X with distance 5 prints as "X: 5", and without a distance just as "X".
   	if (distance == ModuleElement.DOES_NOT_MATTER) return getTF();
   	else return (getTF() + ": " + distance);
   }
}
