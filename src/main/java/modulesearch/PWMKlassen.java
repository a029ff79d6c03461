package modulesearch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * De klassen van gelijkaardige motieven (PWM's), elk een PWMGroep. Twee ModuleElementen
 * horen bij dezelfde groep als hun transcriptiefactoren gelijk zijn, of als een klasse
 * ze allebei bevat.
 */
public class PWMKlassen {

    /** De lijst van PWMGroepen, in de volgorde van het bestand */
    private ArrayList list = new ArrayList();

    /**
     * Geeft de groep op plaats index
     * @throws IndexOutOfBoundsException als er geen groep op die plaats is, ook voor -1
     */
    public PWMGroep get(int index) {
        return (PWMGroep) list.get(index);
    }

    /**
     * Leest de klassen uit een motiefvergelijkingsbestand: per regel een klasse, de
     * motiefnamen gescheiden door tabs. Lege regels worden overgeslagen.
     * @param path het pad naar het motiefvergelijkingsbestand
     * @throws IOException als het bestand niet gelezen kan worden
     */
    public void readFromMotifComparisonFile(String path) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(path));
        try {
            String regel;
            while ((regel = br.readLine()) != null) {
                if (regel.trim().equals("")) continue;
                PWMGroep groep = new PWMGroep();
                String[] namen = regel.trim().split("\t");
                for (int i = 0; i < namen.length; i++) {
                    groep.add(new ModuleElement(namen[i].trim()));
                }
                list.add(groep);
            }
        } finally {
            br.close();
        }
    }

    /**
     * Geeft de index van de eerste groep die het ModuleElement bevat, of -1
     */
    public int indexOfGroupOfModuleElement(ModuleElement el) {
        for (int i = 0; i < list.size(); i++) {
            if (get(i).contains(el)) return i;
        }
        return -1;
    }

    /**
     * Horen twee ModuleElementen bij dezelfde groep? Dat is zo als hun transcriptiefactoren
     * gelijk zijn, of als een groep ze allebei bevat.
     */
    public boolean areInSameGroup(ModuleElement el1, ModuleElement el2) {
        if (el1.equals(el2)) return true;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            PWMGroep groep = (PWMGroep) it.next();
            if (groep.contains(el1) && groep.contains(el2)) return true;
        }
        return false;
    }

    /**
     * Bevat de Module een element van dezelfde groep als el?
     */
    public boolean containsModuleElementOfSameGroup(Module mod, ModuleElement el) {
        ListIterator it = mod.listIterator();
        while (it.hasNext()) {
            if (areInSameGroup((ModuleElement) it.next(), el)) return true;
        }
        return false;
    }
}
