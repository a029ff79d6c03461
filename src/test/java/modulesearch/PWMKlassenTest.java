/*
 * Reads the motif class file from test resources before each test and checks class indices, the
 * group rules for module validity, the display of modules with their classes, and how simpleSearch
 * skips a second member of a class. The static module helper is also used by the other test
 * classes.
 */
package modulesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/**
 * De motiefklassen: het lezen van het motiefvergelijkingsbestand en de groepsregels zoals de
 * zoekmethoden ze gebruiken.
 */
public class PWMKlassenTest {

    private PWMKlassen PWMK;

    @Before
    public void leesKlassen() throws Exception {
        // A fresh instance per test, so no test sees classes read by another.
        PWMK = new PWMKlassen();
        PWMK.readFromMotifComparisonFile("src/test/resources/motifclasses.txt");
    }

    /**
     * Een Module met een element per naam, zonder afstanden
     */
    static Module module(String[] namen) {
        Module mod = new Module();
        for (int i = 0; i < namen.length; i++) mod.add(new ModuleElement(namen[i]));
        return mod;
    }

    @Test
    public void leestEenKlassePerRegelEnSlaatLegeRegelsOver() {
        assertEquals("M00101-V$AP1_Q2", PWMK.get(0).firstModuleElement().getTF());
        // Class 1 has two names, each printed on its own line with a trailing newline.
        assertEquals("M00110-V$ETS1_B\nM00121-V$ELK1_01\n", PWMK.get(1).toString());
        // de regel na de lege regel is de derde klasse
        assertEquals(2, PWMK.indexOfGroupOfModuleElement(new ModuleElement("M00129-V$ER_Q6")));
        assertEquals(3, PWMK.indexOfGroupOfModuleElement(new ModuleElement("M00122-V$IRF1_01")));
        try {
            PWMK.get(4);
            fail("er zijn maar vier klassen");
        } catch (IndexOutOfBoundsException e) {
            // verwacht
        }
    }

    @Test
    public void groepsregelsBepalenOfEenModuleGeldigIs() {
        Module zelfdeNaam = module(new String[] {"M00105-V$E2F_02", "M00105-V$E2F_02"});
        // The flag decides whether a repeated name makes the module valid.
        assertFalse(zelfdeNaam.isValid(PWMK, false));
        assertTrue(zelfdeNaam.isValid(PWMK, true));
        // AP1_Q2 and CEBPB_01 share class 0, so this stays invalid even with the flag true: a
        // repeated name can pass, two members of one class cannot.
        assertFalse(module(new String[] {"M00101-V$AP1_Q2", "M00111-V$CEBPB_01"}).isValid(PWMK, true));
        assertTrue(module(new String[] {"M00101-V$AP1_Q2", "M00110-V$ETS1_B", "M00105-V$E2F_02"}).isValid(PWMK, false));
    }

    @Test
    public void motiefZonderKlasseStaatAlleen() {
        assertEquals(-1, PWMK.indexOfGroupOfModuleElement(new ModuleElement("M00105-V$E2F_02")));
        try {
            PWMK.get(-1);
            fail("get(-1) moet een IndexOutOfBoundsException geven");
        } catch (IndexOutOfBoundsException e) {
            // verwacht
        }
        Module mod = module(new String[] {"M00111-V$CEBPB_01", "M00105-V$E2F_02"});
        // An element in a class prints its whole class, one name per line after the header; an
        // element without a class prints only its name.
        assertEquals("Element 1: \nM00101-V$AP1_Q2\nM00102-V$CREB_01\nM00111-V$CEBPB_01\nElement 2: M00105-V$E2F_02\n",
            mod.toStringWithPWMGroups(PWMK));
        // CEBPB_01 is shown as the first name of its class, AP1_Q2.
        assertEquals("[M00101-V$AP1_Q2, M00105-V$E2F_02]", mod.toStringFamilyAlphabetic(PWMK));
    }

    @Test
    public void simpleSearchSlaatTweedeLidVanEenKlasseOver() {
        GenLijst gl = new GenLijst();
        Gen g = new Gen("ENSG00000000001");
        gl.add(g);
        new Feature("M00101-V$AP1_Q2", 10, 19, 9.0, '+', g);
        new Feature("M00102-V$CREB_01", 30, 39, 8.0, '+', g);
        new Feature("M00105-V$E2F_02", 50, 59, 7.0, '-', g);
        new Feature("M00110-V$ETS1_B", 70, 79, 6.0, '+', g);
        // CREB_01 shares AP1_Q2's class and scores lower, so it is skipped and E2F_02 (7.0) and
        // ETS1_B (6.0) fill the module.
        assertEquals("[M00101-V$AP1_Q2, M00105-V$E2F_02, M00110-V$ETS1_B]", gl.simpleSearch(PWMK, 3).toString());
    }
}
