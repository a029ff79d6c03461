import modulesearch.*;
import modulesearch.Module;

/**
 * Voorbeeld van de bibliotheek: zoekt met ASterSearch de beste module van 3 motieven in een
 * GFF-bestand van motiefhits, scoort die op de genlijst en schrijft haar instanties weg.
 * Argumenten: GFF-bestand, motief-vergelijkingsbestand, uitvoerbestand (GFF).
 */
public class LibraryExample {

    /**
     * Start het voorbeeld.
     * @param args het GFF-bestand, het motief-vergelijkingsbestand en het uitvoerbestand
     * @throws Exception indien het lezen, zoeken of schrijven fout gaat
     */
    public static void main(String[] args) throws Exception {
        GenLijst genen = new GenLijst();
        genen.readFromGff(args[0], false);
        PWMKlassen klassen = new PWMKlassen();
        klassen.readFromMotifComparisonFile(args[1]);

        // 3 motieven, negatieve heuristiek, geen uitsluitingen, 1 module terug; het scoren
        // hieronder gebruikt dezelfde maximale lengte
        int maxLengte = 200;
        TreeList besten = genen.ASterSearch(klassen, 3, maxLengte, false, false, -1.0, false, 0, false, false, null, 1);
        ModuleInstanceList beste = (ModuleInstanceList) besten.first();
        System.out.println("Beste module: " + beste + " score " + beste.getScore());
        System.out.println("Klassen: " + beste.toStringWithPWMGroups(klassen));

        ModuleInstanceList instanties = genen.scoreModule(beste, maxLengte, false, false);
        System.out.println("Score op " + genen.size() + " genen: " + instanties.getScore());
        instanties.writeToGFF(args[2]);
        System.out.println("Instanties geschreven naar " + args[2]);
    }
}
