/*
 * Exercises GenLijst end to end: GFF parsing into genes and features, scoring one fixed module per
 * gene, and each search method on small in-memory data whose best module can be worked out by
 * hand. Most tests build genes and Features directly, since a Feature built with a Gene is
 * attached to it, then compare scores with sums of feature scores. Only the parameterless genetic
 * search needs the MariaDB rows loaded through TestDatabank.
 */
package modulesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.ListIterator;

import org.junit.Test;

/**
 * De bibliotheek: een genlijst lezen, een module scoren en de zoekmethoden van GenLijst, op
 * gegevens waarvan de beste module gekend is.
 */
public class GenLijstTest {

    /**
     * Empty class set: with no groups, two elements count as the same group only when their names
     * are equal.
     */
    private static final PWMKlassen GEEN_KLASSEN = new PWMKlassen();

    /**
     * Drie genen met elk X, Y en Z dicht bij elkaar (10, 9 en 8), W ver weg (12) en 26 zwakke
     * vulmotieven. Met een maximale lengte van 100 is [X, Y, Z] de beste module: 3 * 27 = 81.
     */
    private static GenLijst zoekgegevens() {
        GenLijst gl = new GenLijst();
        for (int g = 1; g <= 3; g++) {
            // Gene names run from ENSG00000000001 to ENSG00000000003.
            Gen gen = new Gen("ENSG0000000000" + g);
            gl.add(gen);
            new Feature("W", 900, 909, 12.0, '+', gen);
            new Feature("X", 100, 109, 10.0, '+', gen);
            new Feature("Y", 120, 129, 9.0, '-', gen);
            new Feature("Z", 140, 149, 8.0, '+', gen);
            for (int i = 1; i <= 26; i++) {
                // Fillers F01 to F26 lie 20 bp apart from 320 on and score 1.01 to 1.26. All start
                // more than 100 bp past Z, so none can join X, Y and Z. The zero padding keeps
                // their names in numeric order when sorted.
                new Feature("F" + (i < 10 ? "0" : "") + i, 300 + 20 * i, 309 + 20 * i, 1.0 + 0.01 * i, '+', gen);
            }
        }
        return gl;
    }

    private static void assertIsXYZ(ModuleInstanceList mil) {
        assertEquals(81.0, mil.getScore(), 1e-9);
        // The alphabetic form is compared, so the check does not depend on the element order the
        // search built.
        assertEquals("[X, Y, Z]", mil.toStringAlphabetic());
    }

    @Test
    public void leestGenenUitGff() throws Exception {
        // Tabs separate the nine GFF columns: gene in column 1, start and end in 4 and 5, score in
        // 6, strand in 7, and the motif name from the id or type attribute. The line with both id
        // and a trailing type keeps the id name.
        String gff = "ENSG00000000001\tscan\tmisc_feature\t10\t19\t10.0\t+\t.\tid \"M00101-V$AP1_Q2\"\n"
            + "ENSG00000000002\tscan\tmisc_feature\t30\t39\t4.0\t-\t.\ttype \"M00103-V$SP1_01\"\n"
            // zonder id of type: deze regel wordt overgeslagen, de rest wordt gelezen
            + "ENSG00000000002\tscan\tmisc_feature\t60\t69\t3.0\t+\t.\tnaam \"M00104-V$E2F_01\"\n"
            + "ENSG00000000001\tscan\tmisc_feature\t50\t59\t2.5\t-\t.\tid \"M00102-V$CREB_01\"; type \"niet\"\n";
        GenLijst zoals = new GenLijst();
        // With true the raw column score is kept (4.0 below); with false it is stored as its
        // natural logarithm, as the last two checks show.
        zoals.readFromGff(new BufferedReader(new StringReader(gff)), true);
        assertEquals(2, zoals.size());
        // Genes appear in first-seen order, each followed by its features one per line with a
        // leading space; the line without id or type is absent.
        assertEquals("ENSG00000000001:\n M00101-V$AP1_Q2\n M00102-V$CREB_01\nENSG00000000002:\n M00103-V$SP1_01\n", zoals.toString());
        // get(1) is the second gene, whose only read feature is the SP1 hit from 30 to 39 on the
        // minus strand.
        Feature f = (Feature) zoals.get(1).listIterator().next();
        assertEquals(30, f.getStart());
        assertEquals(39, f.getEnd());
        assertEquals('-', f.getStrand());
        assertEquals(4.0, f.getScore(), 1e-9);
        GenLijst log = new GenLijst();
        log.readFromGff(new BufferedReader(new StringReader(gff)), false);
        assertEquals(Math.log(10.0), log.get(0).highestScoreOfModuleElement(new ModuleElement("M00101-V$AP1_Q2")), 1e-9);
        assertEquals(Math.log(2.5), log.get(0).highestScoreOfModuleElement(new ModuleElement("M00102-V$CREB_01")), 1e-9);
    }

    @Test
    public void scoortEenModulePerGen() throws Exception {
        GenLijst gl = new GenLijst();
        Gen gen = new Gen("ENSG00000000001");
        gl.add(gen);
        // A (100-109) and B (105-114) overlap by five bases; D starts 50 bp after A, C 300 bp
        // after A.
        new Feature("A", 100, 109, 2.0, '+', gen);
        new Feature("B", 105, 114, 3.0, '-', gen);
        new Feature("D", 150, 159, 1.0, '+', gen);
        new Feature("C", 400, 409, 4.0, '+', gen);
        // The second gene has no features, so it adds nothing to any score and later yields an
        // empty instance.
        gl.add(new Gen("ENSG00000000002"));
        Module ab = PWMKlassenTest.module(new String[] {"A", "B"});
        // A en B overlappen
        assertEquals(3.0, gl.scoreModule(ab, 200, false, false).getScore(), 1e-9);
        assertEquals(5.0, gl.scoreModule(ab, 200, false, true).getScore(), 1e-9);
        // C ligt 300 bp van A
        Module ac = PWMKlassenTest.module(new String[] {"A", "C"});
        // At a maximum length of 200, A and C cannot combine and the best single hit, C's 4.0, is
        // the score; at 300 they combine to 2 + 4 = 6.
        assertEquals(4.0, gl.scoreModule(ac, 200, false, false).getScore(), 1e-9);
        assertEquals(6.0, gl.scoreModule(ac, 300, false, false).getScore(), 1e-9);
        // With the third flag true the reported score drops to 2.0, while getNotPenalizedScore
        // keeps the unpenalized 4.0.
        ModuleInstanceList bestraft = gl.scoreModule(ac, 200, true, false);
        assertEquals(2.0, bestraft.getScore(), 1e-9);
        assertEquals(4.0, bestraft.getNotPenalizedScore(), 1e-9);
        // D ligt 50 bp na A; het venster rond een afstand d loopt van d-9 tot d+10
        int[] afstanden = {39, 40, 59, 60};
        // D is 50 bp after A. Distance 39 gives window 30 to 49 and 60 gives 51 to 70; both miss
        // 50, so only A's 2.0 counts. Distance 40 (31 to 50) and 59 (50 to 69) catch D for 2 + 1 =
        // 3.
        double[] scores = {2.0, 3.0, 3.0, 2.0};
        for (int i = 0; i < afstanden.length; i++) {
            Module ad = new Module();
            ad.add(new ModuleElement("A"));
            ad.add(new ModuleElement("D", afstanden[i]));
            assertEquals("afstand " + afstanden[i], scores[i], gl.scoreModule(ad, 200, false, false).getScore(), 1e-9);
        }
        // na een element met afstand, gevonden (D) of niet (E), mag C zonder afstand overal liggen
        String[] tussen = {"D", "E"};
        // With D found the score is 2 + 1 + 4 = 7; with the absent E, A and C still combine for 2
        // + 4 = 6.
        double[] metC = {7.0, 6.0};
        for (int i = 0; i < tussen.length; i++) {
            Module axc = new Module();
            axc.add(new ModuleElement("A"));
            axc.add(new ModuleElement(tussen[i], 50));
            axc.add(new ModuleElement("C"));
            assertEquals(tussen[i], metC[i], gl.scoreModule(axc, 300, false, false).getScore(), 1e-9);
        }
        // een instantie per gen, en een GFF-regel per Feature
        ModuleInstanceList mil = gl.scoreModule(ac, 300, false, false);
        ListIterator it = mil.moduleInstanceListIterator();
        // The first gene's instance holds A and C, the featureless second gene's is empty.
        assertEquals(2, ((ModuleInstance) it.next()).size());
        assertEquals(0, ((ModuleInstance) it.next()).size());
        assertFalse(it.hasNext());
        File gff = File.createTempFile("module", ".gff");
        gff.deleteOnExit();
        mil.writeToGFF(gff.getPath());
        // Each line holds the gene name, source ModuleSearcher, the feature's coordinates, score
        // and strand, and id "Mod" plus the element name; C's line comes before A's.
        assertEquals("ENSG00000000001\tModuleSearcher\tmisc_feature\t400\t409\t4.0\t+\t.\tid \"ModC\";\n"
            + "ENSG00000000001\tModuleSearcher\tmisc_feature\t100\t109\t2.0\t+\t.\tid \"ModA\";\n",
            new String(Files.readAllBytes(gff.toPath()), "UTF-8"));
    }

    @Test
    public void geneticAlgorithmSearchVindtDeBesteModule() {
        // Only the first entry of the returned list is checked against the hand-worked best
        // module.
        TreeList res = zoekgegevens().geneticAlgorithmSearch(GEEN_KLASSEN, 3, 100, false, false, false, null, 40, 20, 40, 0.1, 1);
        assertIsXYZ((ModuleInstanceList) res.first());
    }

    @Test
    public void loopSearchDoorzoektAlleCombinaties() {
        // loopSearch returns the best module directly, and it is itself a ModuleInstanceList,
        // hence the cast below.
        Module mod = zoekgegevens().loopSearch(3, new int[] {4, 4, 4}, GEEN_KLASSEN, 100, false, false, false, false);
        assertIsXYZ((ModuleInstanceList) mod);
    }

    @Test
    public void simpleSearchNeemtDeHoogsteGemiddeldeScores() {
        // The highest average scores are W 12, X 10 and Y 9 per gene; W is chosen even though it
        // lies 800 bp from X and could not join them under a length limit.
        assertEquals("[W, X, Y]", zoekgegevens().simpleSearch(GEEN_KLASSEN, 3).toString());
    }

    @Test
    public void ASterSearchVindtDeBesteModule() {
        GenLijst gl = zoekgegevens();
        // negatieve heuristiek: de heuristische factorenset
        assertIsXYZ((ModuleInstanceList) gl.ASterSearch(GEEN_KLASSEN, 3, 100, false, false, -1.0, false, 0, false, false, null, 1).first());
        // een vaste bonus per ontbrekend element
        assertIsXYZ((ModuleInstanceList) gl.ASterSearch(GEEN_KLASSEN, 3, 100, false, false, 36.0, false, 0, false, true, null, 1).first());
        // zonder X scoort Y en Z samen het best: 3 * 17
        ModuleInstanceList zonderX = (ModuleInstanceList) gl.ASterSearch(GEEN_KLASSEN, 3, 100, false, false, -1.0, false, 0, false, false,
            PWMKlassenTest.module(new String[] {"X"}), 1).first();
        assertEquals(51.0, zonderX.getScore(), 1e-9);
        // The exclusion holds for the returned module itself, not only for its score.
        assertFalse(zonderX.contains(new ModuleElement("X")));
        // de oplossingen [A, B] (20), [A, C] (28) en [A, D] (34) komen in die volgorde: [A, D]
        // verdringt enkel de laatste van de twee gevraagde
        GenLijst paren = new GenLijst();
        for (int g = 1; g <= 2; g++) {
            Gen gen = new Gen("ENSG0000000000" + g);
            paren.add(gen);
            new Feature("A", 100, 109, 10.0, '+', gen);
            new Feature("B", 900, 909, 9.0, '+', gen);
            // C sits next to A in the first gene but at 900 in the second, so it pairs with A only
            // there.
            new Feature("C", g == 1 ? 150 : 900, g == 1 ? 159 : 909, 8.0, '+', gen);
            new Feature("D", 170, 179, 7.0, '+', gen);
        }
        // Worked scores: [A, B] counts only A per gene, 10 * 2 = 20, as B is 800 bp away; [A, C]
        // gives 18 + 10 = 28; [A, D] gives 17 * 2 = 34. The last argument asks for two results, so
        // the list is [A, D] then [A, C].
        TreeList twee = paren.ASterSearch(GEEN_KLASSEN, 2, 100, false, false, 100.0, false, 0, false, false, null, 2);
        assertEquals(2, twee.size());
        assertEquals("[A, D]", twee.first().toString());
        assertEquals(28.0, ((ModuleInstanceList) twee.get(1)).getScore(), 1e-9);
    }

    @Test
    public void nthHighestScoreTeltElkeFeatureEenKeer() {
        Gen gen = new Gen("ENSG00000000001");
        new Feature("X", 10, 19, 5.0, '+', gen);
        new Feature("X", 20, 29, 5.0, '+', gen);
        new Feature("X", 30, 39, 4.0, '+', gen);
        ModuleElement x = new ModuleElement("X");
        // Both X hits of 5.0 count, so the second highest is 5.0, not 4.0; asking past the three
        // hits gives 0.0.
        assertEquals(5.0, gen.nthHighestScoreOfModuleElement(x, 2), 1e-9);
        assertEquals(4.0, gen.nthHighestScoreOfModuleElement(x, 3), 1e-9);
        assertEquals(0.0, gen.nthHighestScoreOfModuleElement(x, 4), 1e-9);
    }

    @Test
    public void ASterSearchWithDistancesVindtDeAfstand() {
        GenLijst gl = new GenLijst();
        for (int g = 1; g <= 2; g++) {
            Gen gen = new Gen("ENSG0000000000" + g);
            gl.add(gen);
            new Feature("X", 100, 109, 10.0, '+', gen);
            new Feature("Y", 160, 169, 9.0, '+', gen);
            new Feature("W", 500, 509, 4.0, '+', gen);
        }
        ModuleInstanceList best = gl.ASterSearchWithDistances(GEEN_KLASSEN, 2, 100, false, false, 0, false);
        // Per gene X and Y combine for 10 + 9 = 19, twice is 38; W lies 400 bp away and stays out.
        assertEquals(38.0, best.getScore(), 1e-9);
        assertEquals("[X, Y]", best.createSingular().toString());
        // Y ligt 60 bp na X: de afstand van het tweede element vangt dat in zijn venster
        int afstand = best.get(1).getDistance() * (best.get(0).getTF().equals("X") ? 1 : -1);
        assertTrue("afstand " + afstand, afstand >= 50 && afstand <= 69);
    }

    @Test
    public void parameterlessGeneticAlgorithmSearchScoortMetHits() throws Exception {
        // Loads the database rows this search reads through the URL, account and prefix passed
        // below.
        TestDatabank.laad();
        GenLijst gl = new GenLijst();
        gl.readFromGff("src/test/resources/motifhits.gff", false);
        // Six starting modules of motif codes, each given a maximum length of 100 below.
        String[][] start = {{"101", "102", "103"}, {"104", "105"}, {"101", "109", "110"}, {"111", "112", "113"}, {"106", "120"}, {"107", "108", "125"}};
        TreeList modules = new TreeList(new ModuleComparator());
        for (int i = 0; i < start.length; i++) {
            ModuleInstanceList mil = new ModuleInstanceList(gl);
            for (int j = 0; j < start[i].length; j++) mil.add(new ModuleElement(start[i][j]));
            mil.maxLength = 100;
            modules.add(mil);
        }
        // The result is expected in order of falling estimated score.
        TreeList res = gl.parameterlessGeneticAlgorithmSearch(GEEN_KLASSEN, null, 5, 3, 3, 0.1, 3, modules,
            TestDatabank.URL, TestDatabank.USER, TestDatabank.PASSWORD, TestDatabank.PREFIX);
        // de regio van elk gen uit de GFF heeft enkel hits van zijn eigen code, 101 tot 108
        double vorige = Double.MAX_VALUE;
        Iterator it = res.listIterator();
        while (it.hasNext()) {
            ModuleInstanceList mil = (ModuleInstanceList) it.next();
            int genen = 0;
            Iterator codes = mil.createSingular().iterator();
            while (codes.hasNext()) {
                int code = Integer.parseInt((String) codes.next());
                if (code >= 101 && code <= 108) genen++;
            }
            // Each module's estimated score must equal the number of its codes from 101 to 108,
            // one per gene region those codes hit.
            assertEquals(mil.toString(), genen, mil.getScoreSchatting(), 1e-9);
            // Estimates may not rise along the list.
            assertTrue(mil.getScoreSchatting() <= vorige);
            vorige = mil.getScoreSchatting();
        }
        assertTrue(((ModuleInstanceList) res.first()).getScoreSchatting() >= 3.0);
        // een beginpopulatie niet groter dan het aantal overlevers, en minder modules dan gevraagd
        TreeList twee = new TreeList(new ModuleComparator());
        twee.add(modules.get(0));
        twee.add(modules.get(1));
        res = gl.parameterlessGeneticAlgorithmSearch(GEEN_KLASSEN, null, 2, 3, 1, 0.1, 100, twee,
            TestDatabank.URL, TestDatabank.USER, TestDatabank.PASSWORD, TestDatabank.PREFIX);
        // Even with only two starting modules the result holds four modules.
        assertEquals(4, res.size());
    }
}
