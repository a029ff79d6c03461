/*
 * Runs ModuleScanner against sample rows in MariaDB in its two forms. The file-writing run writes
 * gene, region and module-GFF files and returns an XML string of sequences and hits; the counting
 * run takes a GenLijst and returns a number. All files go to a fresh temporary folder per test, so
 * the asserted contents come only from that test's run.
 */
package modulesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ModuleScanner tegen de voorbeeldrijen in MariaDB, opgeroepen zoals main en GenLijst het doen.
 */
public class ModuleScannerTest {

    @Rule
    public TemporaryFolder map = new TemporaryFolder();

    @BeforeClass
    public static void laadVoorbeeldrijen() throws Exception {
        // Loaded once per class; every test reads the same rows.
        TestDatabank.laad();
    }

    private String scan(String[] elementen, int cutOff) throws Exception {
        // Fixed arguments are maximum length 200, two false flags and the three output files; only
        // the elements and the cutoff vary, and the returned XML is what gets asserted.
        return new ModuleScanner().run(TestDatabank.URL, TestDatabank.USER, TestDatabank.PASSWORD, TestDatabank.PREFIX,
            PWMKlassenTest.module(elementen), 200, false, false, cutOff, bestand("genes"), bestand("mod.gff"), bestand("regions"), true);
    }

    private String bestand(String naam) {
        return new File(map.getRoot(), naam).getPath();
    }

    private String lees(String naam) throws Exception {
        return new String(Files.readAllBytes(new File(bestand(naam)).toPath()), "UTF-8");
    }

    @Test
    public void schrijftDeBesteGenenEnGeeftXml() throws Exception {
        String xml = scan(new String[] {"101", "103"}, 3);
        // de tweede regio van ENSG00000000050 is al gezien, en -n 3 houdt de vierde weg
        assertEquals("ENSG00000000050\nENSG00000000051\n", lees("genes"));
        assertEquals("chr2_ENSG00000000050_up\nchr2_ENSG00000000051_up\n", lees("regions"));
        // mod.gff lists regions best first, with source ModuleSearcher and the motif codes in the
        // ids.
        assertEquals("chr2_ENSG00000000050_up\tModuleSearcher\tmisc_feature\t30\t39\t8.0\t-\t.\tid \"Mod103\";\n"
            + "chr2_ENSG00000000050_up\tModuleSearcher\tmisc_feature\t10\t19\t9.5\t+\t.\tid \"Mod101\";\n"
            + "chr2_ENSG00000000051_up\tModuleSearcher\tmisc_feature\t35\t44\t5.5\t+\t.\tid \"Mod103\";\n"
            + "chr2_ENSG00000000051_up\tModuleSearcher\tmisc_feature\t20\t29\t6.0\t-\t.\tid \"Mod101\";\n", lees("mod.gff"));
        assertTrue(xml.startsWith("<ModuleScannerOutput>\n<FASTA>\n>chr2_ENSG00000000050_up\nTTTACGGTGTACCGCGCCATACTAGGGAAGCTCCCCGTGGTGGTCCGGCC\n"
            + ">chr2_ENSG00000000050_down\n"));
        assertTrue(xml.contains(">chr2_ENSG00000000051_up\n"));
        // The XML's GFF part names the same hits with source ModuleScanner and matrix names such
        // as V$SP1_01 instead of codes.
        assertTrue(xml.contains("</FASTA>\n<GFF>\nchr2_ENSG00000000050_up\tModuleScanner\tmisc_feature\t30\t39\t8.0\t-\t.\tid \"ModV$SP1_01\";\n"
            + "chr2_ENSG00000000050_up\tModuleScanner\tmisc_feature\t10\t19\t9.5\t+\t.\tid \"ModV$AP1_Q2\";\n"
            + "chr2_ENSG00000000050_down\tModuleScanner"));
        assertTrue(xml.endsWith("id \"ModV$AP1_Q2\";\n</GFF>\n</ModuleScannerOutput>\n"));
    }

    @Test
    public void namenWordenMatrixcodes() throws Exception {
        String metCodes = scan(new String[] {"101", "103"}, 100);
        String genen = lees("genes");
        // Codes and matrix names must give identical XML and gene files; with cutoff 100 five
        // genes come out, best first.
        assertEquals(metCodes, scan(new String[] {"V$AP1_Q2", "V$SP1_01"}, 100));
        assertEquals(genen, lees("genes"));
        assertEquals("ENSG00000000050\nENSG00000000051\nENSG00000000003\nENSG00000000001\nENSG00000000052\n", genen);
        // een onbekende naam geeft de SQL-fout, een lege uitvoer en lege bestanden
        assertEquals("", scan(new String[] {"V$AP1_Q2", "V$BESTAAT_NIET"}, 100));
        assertEquals("", lees("genes"));
        assertEquals("", lees("mod.gff"));
    }

    @Test
    public void regioZonderEnsemblIdKomtVoluitInDeBestanden() throws Exception {
        String xml = scan(new String[] {"201", "203"}, 100);
        // A region name without an Ensembl gene id is written as it stands to both files.
        assertEquals("chrX_region_12\n", lees("genes"));
        assertEquals("chrX_region_12\n", lees("regions"));
        assertTrue(xml.contains("id \"ModV$ZIC1_01\";\n"));
        // run met een genlijst telt het gen ook als een regio zonder ENSG bij de besten staat
        GenLijst gl = new GenLijst();
        gl.add(new Gen("ENSG00000000001"));
        assertEquals(1, new ModuleScanner().run(TestDatabank.URL, TestDatabank.USER, TestDatabank.PASSWORD, TestDatabank.PREFIX,
            PWMKlassenTest.module(new String[] {"101", "201"}), gl));
    }

    @Test
    public void teltDeGenenVanEenGenlijstBijDeBesteRegiosOokNaVeleOproepen() throws Exception {
        // een account die hoogstens 10 verbindingen tegelijk mag hebben
        TestDatabank.voerUit("CREATE USER IF NOT EXISTS 'modulescantest'@'%' IDENTIFIED BY 'modulescantest' WITH MAX_USER_CONNECTIONS 10;"
            + "GRANT SELECT ON modulescanner.* TO 'modulescantest'@'%'");
        GenLijst gl = new GenLijst();
        gl.add(new Gen("ENSG00000000001"));
        gl.add(new Gen("ENSG00000000003"));
        gl.add(new Gen("ENSG00000000004"));
        Module mod = PWMKlassenTest.module(new String[] {"101", "103"});
        // The counting form takes no length argument, so the limit is set on the module.
        mod.maxLength = 200;
        ModuleScanner ms = new ModuleScanner();
        // meer oproepen dan de account verbindingen mag hebben
        for (int i = 0; i < 30; i++) {
            // Calls past the tenth succeed only if earlier calls no longer hold their connections;
            // each call counts 2 of the three genes.
            assertEquals("oproep " + i, 2, ms.run(TestDatabank.URL, "modulescantest", "modulescantest", TestDatabank.PREFIX, mod, gl));
        }
    }
}
