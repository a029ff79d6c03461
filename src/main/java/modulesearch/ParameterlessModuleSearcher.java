package modulesearch;

import jargs.gnu.CmdLineParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.biojava.bio.BioException;
import org.biojava.utils.ParserException;

/**
 * ParameterlessModuleSearcher reads the needed input files, runs the genetic
 * algorithm search for a fixed range of parameter combinations and passes the
 * collected modules on to the parameterless genetic algorithm search.
 */

//TODO:give an improved usage
public class ParameterlessModuleSearcher {
	public static void main(String[] args) {
		CmdLineParser parser = new CmdLineParser();

		// flags
		CmdLineParser.Option inputOption = parser.addStringOption('f', "input");
		CmdLineParser.Option classesOption = parser.addStringOption('c', "classes");
		CmdLineParser.Option outputOption = parser.addStringOption('o', "output");
		parser.addIntegerOption('n', "nrofelements");
		CmdLineParser.Option excludeOption = parser.addStringOption('e', "exclude");
		CmdLineParser.Option nrModsOption = parser.addIntegerOption('y', "nrmods");

		// parse the options
		String input   = null;
		String output  = null;
		String classes    = null;
		String excludePWMs = null;
		Integer nrOfModulesReturned = null;

		try {
			parser.parse(args);
		}
		catch (CmdLineParser.OptionException e) {
			System.err.println(e.getMessage());
			printUsage();
			// Exit code 2 is used both for unparsable options and for missing required options.
			System.exit(2);
		}

		input   = (String) parser.getOptionValue(inputOption);
		output  = (String) parser.getOptionValue(outputOption);
		classes    = (String) parser.getOptionValue(classesOption);
		excludePWMs = (String) parser.getOptionValue(excludeOption);
		nrOfModulesReturned = (Integer) parser.getOptionValue(nrModsOption);

		// were input, output and classes defined?
		if (input  == null ||
				output == null ||
				classes    == null) {
			printUsage();
			System.exit(2);
		}

		if (nrOfModulesReturned == null ) {
			nrOfModulesReturned = Integer.valueOf(1);
		}

		// try to run the module search
		try {
			ParameterlessModuleSearcher ms =new ParameterlessModuleSearcher();
			ms.run(classes, input, excludePWMs, output, nrOfModulesReturned);
		}
		catch (Exception e) {
			// Exceptions from run are printed, and the program exits with 1.
			e.printStackTrace();
			System.exit(1);
		}
	}


	private static void printUsage() {
		System.out.println ("usage: java modulesearch.ModuleSearcher");
		System.out.println ("[{-f,--input} GFF formatted input file]");
		System.out.println ("[{-c,--classes} MotifComparison output file]");
		System.out.println ("[{-o,--output} GFF formatted output file]");
		System.out.println ("[{-e,--exclude} comma separated string of motifs to exclude, e.g. \"M00173-V$AP1_Q2,M00158-V$COUP_01\"]");
	}


	/**
	 * Execute the genetic algorithm search for all combinations of the parameters
	 * nrOfElements, size, overlap and penalisation.
	 */
	public ModuleInstanceList run(String classesFile, String inputFile, String excludePWMs, String outputFile, int nrOfModulesReturned) throws   FileNotFoundException, IOException, ParserException, BioException  {
		// create PWMClasses object
		PWMKlassen PWMK = new PWMKlassen();
		System.out.print("Reading Motif Comparison file...");
		PWMK.readFromMotifComparisonFile(classesFile);
		System.out.println("done");

		// create gene list
		GenLijst PGL = new GenLijst();
		System.out.print("Reading GFF file...");
		PGL.readFromGff(inputFile, false);
		System.out.println("done, read " + PGL.size() + " genes.");

		// exclMod stays null when no exclusions are given, and null is then passed to both
		// searches.
		Module exclMod = null;
		// add exclude factors
		if (excludePWMs != null && !excludePWMs.equals("")) {
			// Names are trimmed, so "a, b" excludes "a" and "b".
			String[] exclArr = excludePWMs.split(",");
			exclMod = new Module();
			System.out.println("We are excluding the following factors:");
			for (int i = 0; i < exclArr.length; i++) {
				System.out.println(exclArr[i]);
				exclMod.add(new ModuleElement(exclArr[i].trim()));
			}
		}

		// The four arrays span 5 * 5 * 2 * 2 = 100 runs of geneticAlgorithmSearch. Each run's
		// modules are tagged with the size, overlap and penalisation that produced them.
		int[] nrOfElements = {3,4,5,6,7};
		int[] size = {50,100,150,200,400};
		boolean[] overlap = {false,true};
		boolean[] penalisation = {false,true};

		TreeList modules = new TreeList(new ModuleComparator());
		for (int i=0; i<nrOfElements.length; i++) {
			for (int j=0; j<size.length; j++) {
				for (int k=0; k<overlap.length; k++) {
					for (int l=0; l<penalisation.length; l++) {
						System.out.println();
						System.out.println("Executing geneticAlgorithmSearch with parameters [" + nrOfElements[i] + ", " + size[j] + ", "  + overlap[k] + ", " + penalisation[l] + "] :");
						TreeList res = PGL.geneticAlgorithmSearch(PWMK, nrOfElements[i], size[j], penalisation[l],true,overlap[k], exclMod,  200,100,100,0.1,100);
						// Iterate over result
						Iterator it = res.listIterator();
						while (it.hasNext()) {
							ModuleInstanceList m = (ModuleInstanceList)it.next();
							// The parameters are set on m before they are copied, so mnew carries
							// the same size, overlap and penalisation.
							m.maxLength = size[j];
							m.overlap = overlap[k];
							m.penalize = penalisation[l];
							ModuleInstanceList mnew = new ModuleInstanceList(PGL);
							Iterator itm = m.listIterator();

							while (itm.hasNext()) {
								// Every factor name needs at least six characters, with digits at
								// positions 3 to 5. Otherwise the substring or Integer parsing
								// throws and ends the whole run. For example, "M00173-V$AP1_Q2"
								// becomes "173".
								ModuleElement mel = (ModuleElement) itm.next();
								// Use characters 3 to 5 of the factor name as a number (leading zeros dropped)
								mnew.add(new ModuleElement(String.valueOf(Integer.parseInt(mel.getTF().substring(3,6)))));
							}
							mnew.setScore(m.getScore());
							mnew.maxLength=m.maxLength;
							mnew.overlap=m.overlap;
							mnew.penalize=m.penalize;

							// only keep modules that differ enough from the ones already collected
							boolean insert = true;
							Iterator it2 = modules.listIterator();
							while (it2.hasNext()) {
								Module m2 = (Module) it2.next();
								if (mnew.distance(m2) < 2) {
									insert = false;
								}
							}
							if (insert) {
								System.out.println(mnew);
								modules.add(mnew);
							}

						}
					}
				}
			}
		}

		System.out.println("total nr of modules: " + modules.size());

		System.out.println();
		System.out.println("Executing ModuleScanner");

		// The modules collected from all 100 runs are the input for the parameterless search.
		PGL.parameterlessGeneticAlgorithmSearch(PWMK, exclMod, 100, 100, 1000, 0.1, 100, modules, "jdbc:mysql://localhost/", "root", "", "humanmouse18_human");


		// Always returns null, whatever was found.
		return null;

	}

}
