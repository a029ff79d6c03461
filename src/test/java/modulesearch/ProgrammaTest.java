/*
 * Starts the two command-line programs in separate JVMs with the test class path and checks their
 * exit codes and console output. The child's standard error is merged into standard output, so
 * usage text and messages are read as one stream.
 */
package modulesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * De twee programma's, gestart zoals de README het doet.
 */
public class ProgrammaTest {

    @Rule
    public TemporaryFolder map = new TemporaryFolder();

    private String uitvoer;

    private int start(String[] woorden) throws Exception {
        ArrayList opdracht = new ArrayList(Arrays.asList(new String[] {"java", "-cp", System.getProperty("java.class.path")}));
        opdracht.addAll(Arrays.asList(woorden));
        Process p = new ProcessBuilder(opdracht).redirectErrorStream(true).start();
        // Reading the whole output before waitFor keeps the child from blocking on a full pipe.
        uitvoer = new String(p.getInputStream().readAllBytes(), "UTF-8");
        return p.waitFor();
    }

    @Test
    public void zonderVerplichteOptiesVolgtHetGebruik() throws Exception {
        // Missing required options give exit code 2 and usage text; ParameterlessModuleSearcher
        // prints the ModuleSearcher usage line.
        assertEquals(2, start(new String[] {"modulesearch.ModuleScanner", "-i", "[101]", "-o", "genes.txt"}));
        assertTrue(uitvoer.startsWith("usage: java modulesearch.ModuleScanner\n"));
        assertEquals(2, start(new String[] {"modulesearch.ParameterlessModuleSearcher", "-f", "hits.gff", "-c", "klassen.txt"}));
        assertTrue(uitvoer.startsWith("usage: java modulesearch.ModuleSearcher\n"));
    }

    @Test
    public void moduleScannerNeemtHetAdresUitDeSysteemeigenschappen() throws Exception {
        TestDatabank.laad();
        String genen = new File(map.getRoot(), "genes.txt").getPath();
        // The -D options come before the class name, so they become system properties of the child
        // JVM, which is how the program gets the database address and account here.
        assertEquals(0, start(new String[] {"-Dmodulescanner.url=" + TestDatabank.URL, "-Dmodulescanner.user=" + TestDatabank.USER,
            "-Dmodulescanner.password=" + TestDatabank.PASSWORD, "modulesearch.ModuleScanner", "-i", "[101, 103]",
            "-b", TestDatabank.PREFIX, "-o", genen, "-r", new File(map.getRoot(), "regions.txt").getPath(),
            "-g", new File(map.getRoot(), "module.gff").getPath(), "-n", "2"}));
        // 17.5 is the sum of the 9.5 and 8.0 hits in that region.
        assertTrue(uitvoer, uitvoer.contains("Maximal score of 17.5 for gen chr2_ENSG00000000050_up"));
        // With -n 2 both best regions belong to ENSG00000000050, so one gene is written.
        assertEquals("ENSG00000000050\n", new String(Files.readAllBytes(new File(genen).toPath()), "UTF-8"));
    }
}
