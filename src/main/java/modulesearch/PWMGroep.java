package modulesearch;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Een groep (klasse) van gelijkaardige motieven, gelezen uit een regel van een
 * motiefvergelijkingsbestand.
 */
public class PWMGroep {

    /** De ModuleElementen van deze groep, in de volgorde van het bestand */
    private ArrayList list = new ArrayList();

    /**
     * Voegt een ModuleElement toe aan deze groep
     */
    public void add(ModuleElement el) {
        list.add(el);
    }

    /**
     * Zit een ModuleElement met dezelfde transcriptiefactor in deze groep?
     * @param el het te zoeken ModuleElement
     * @return of de groep het ModuleElement bevat
     */
    public boolean contains(ModuleElement el) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (((ModuleElement) it.next()).equals(el)) return true;
        }
        return false;
    }

    /**
     * Geeft het eerste ModuleElement van deze groep, de eerste naam op zijn regel
     */
    public ModuleElement firstModuleElement() {
        return (ModuleElement) list.get(0);
    }

    /**
     * Zet deze groep om in een String, met een naam per regel
     */
    public String toString() {
        String uit = "";
        Iterator it = list.iterator();
        while (it.hasNext()) {
            uit = uit + it.next().toString() + "\n";
        }
        return uit;
    }
}
