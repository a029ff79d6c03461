/*
 * Scores a cis-regulatory module against matrix hits stored in MySQL tables whose names are the
 * database prefix plus "__matrix", "__hits" or "__seq". main reads the options, builds a Module
 * from a bracketed list and calls run. run loads the hits into one Gen per gene, scores them with
 * scoreModule, and keeps the best instances in a TreeMap keyed by score. It then writes gene ids,
 * region names and GFF to files and can return an XML string with FASTA and GFF. The second run
 * overload uses the module's own settings and counts how many genes of a given list reach the top
 * 100.
 */
package modulesearch;

import jargs.gnu.CmdLineParser;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/** Classe om de ModuleSearcher als een MySQL-database gebaseerde module aan te kunnen spreken. Deze module maakt gebruik van de opdrachtlijnparser uit het jargs-pakket.
 */

public class ModuleScanner {

    /**
     * Parseert de opdrachtlijn en voert de operatie-methode uit
     * @param args [-i,--input] (module); [-b,--database] (database); [-o,--output] (output filename); [-g,--gff] (gff output file); [-r,--regions] (promotor id output file); [-n,--cutoff] (aantal genen); [-s,--size] (maximale grootte); [-v,--overlap] (overlap toegelaten); [-p,--penalize] (onvolledige modules bestraffen)
     */     
    public static void main(String[] args) {
	// Each option is registered before parse; after parsing, getOptionValue returns null for an
	// absent option and is cast to the type that option was registered with.
	CmdLineParser parser = new CmdLineParser();
	CmdLineParser.Option input = parser.addStringOption('i', "input");
	CmdLineParser.Option db = parser.addStringOption('b', "database");
	CmdLineParser.Option output = parser.addStringOption('o', "output");
	CmdLineParser.Option gff = parser.addStringOption('g', "gff");
	CmdLineParser.Option regions = parser.addStringOption('r', "regions");
	CmdLineParser.Option cutoff = parser.addIntegerOption('n', "cutoff");
	CmdLineParser.Option size = parser.addIntegerOption('s', "size");
	CmdLineParser.Option overlap = parser.addBooleanOption('v', "overlap");
	CmdLineParser.Option penalize = parser.addBooleanOption('p', "penalize");
        try {
            parser.parse(args);
	}
	catch ( CmdLineParser.OptionException e ) {
	    // A malformed command line prints the parser message and the usage text, then exits with
	    // status 2.
	    System.err.println(e.getMessage());
	    printUsage();
	    System.exit(2);
	}
	String inputValue = (String)parser.getOptionValue(input);
	String dbValue = (String)parser.getOptionValue(db);
	String outputValue = (String)parser.getOptionValue(output);
	String gffValue = (String)parser.getOptionValue(gff);
	String regionsValue = (String)parser.getOptionValue(regions);	
	Integer sizeValue = (Integer)parser.getOptionValue(size);
	Boolean overlapValue = (Boolean)parser.getOptionValue(overlap);
	Boolean penalizeValue = (Boolean)parser.getOptionValue(penalize);
	Integer cutOffValue = (Integer)parser.getOptionValue(cutoff);
	// Input, database, output, gff and regions are required. Size defaults to 200 bp, cutoff to
	// 100, and overlap and penalize to false.
	if (inputValue==null  || dbValue==null || outputValue==null || gffValue==null ||regionsValue==null) {
	    printUsage();
	    System.exit(2);
	}
	if (sizeValue==null) sizeValue=Integer.valueOf(200);
	if (cutOffValue==null) cutOffValue=Integer.valueOf(100);
	if (overlapValue==null) overlapValue=Boolean.FALSE;
	if (penalizeValue==null) penalizeValue=Boolean.FALSE;
	try {
	    Module mod=new Module();
	    // The first and last characters are dropped, so the module must be bracketed; "[117, 472]"
	    // splits into "117" and " 472", each trimmed before it becomes a ModuleElement.
	    String[] modA=inputValue.substring(1,inputValue.length()-1).split(",");
	    for (int i=0;i<modA.length;i++){
		System.out.println(modA[i].trim());
		mod.add(new ModuleElement(modA[i].trim()));
	    }
	    // The URL ends in '/' because run appends the database name "modulescanner". The system
	    // properties modulescanner.url, .user and .password override the written values.
	    String dbURL = System.getProperty("modulescanner.url", "jdbc:mysql://203.0.113.10/");
	    String dbUser = System.getProperty("modulescanner.user", "DB_USER");
	    String dbPasswd = System.getProperty("modulescanner.password", "DB_PASSWORD");
	    ModuleScanner ms=new ModuleScanner();
	    // emblOutput is true here, so the printed value is the XML string, or "" if run failed.
	    System.out.println(ms.run(dbURL,dbUser,dbPasswd,dbValue,mod,sizeValue.intValue(),penalizeValue.booleanValue(),overlapValue.booleanValue(),cutOffValue.intValue(),outputValue,gffValue,regionsValue,true));
	}
	catch (Exception e) {e.printStackTrace();}
    }

    
    /**
     * Geeft de manier waarop deze klasse kan worden gebruikt
     */
    private static void printUsage() {
        System.out.println("usage: java modulesearch.ModuleScanner");
        System.out.println("[{-i,--input} module in this format: [117, 472, 33, 315, 321]]");	
        System.out.println("[{-b,--database} syntenic GFF SQL database");
        System.out.println("[{-g,--gff} GFF formatted output file of top scoring genes]");
        System.out.println("[{-o,--output} Ensembl id's of top n scoring genes]");
        System.out.println("[{-r,--regions} Region id's of top n scoring genes]");
        System.out.println("[{-n,--cutoff} number of top scoring genes to output (default = 100)]");
        System.out.println("[{-s,--size} maximum size in basepairs (default = 200bp)]");
        System.out.println("[{-v,--overlap} overlap allowed]");
        System.out.println("[{-p,--penalizeshort} penalize 'incomplete' cis-regulatory modules]");
    }

    /**
     * Geeft de tabelnaam voor de gegeven database-prefix als MySQL-identifier tussen backticks
     */
    private static String tableName(String db, String suffix) {
	// Any backtick inside the name is doubled so the whole prefix stays one quoted MySQL
	// identifier; db "ms" with "__hits" gives `ms__hits`.
	return "`" + (db + suffix).replace("`", "``") + "`";
    }

    /**
     * Geeft een lijst van n parameterplaatsen tussen haakjes
     */
    private static String placeholders(int n) {
	// Builds the IN list for a prepared statement: n = 3 gives "(?, ?, ?)" and n = 0 gives "()".
	StringBuffer sb = new StringBuffer("(");
	for (int i = 0; i < n; i++) {
	    if (i > 0) sb.append(", ");
	    sb.append("?");
	}
	return sb.append(")").toString();
    }
    
    /**
     * A null file name skips that output. The files are opened before the try, so
     * FileNotFoundException reaches the caller, while any later exception is printed and "" is
     * returned.
     */
    public String run(String dbURL, String dbUser, String dbPasswd, String db, Module mod,int size, boolean penalize, boolean overlap, int cutOff,String outputFile,String gffFile,String regionsFile,boolean emblOutput) throws FileNotFoundException {
	
	OutputStreamWriter out=null;
	if (outputFile!=null) out=new OutputStreamWriter(new FileOutputStream(outputFile));
	OutputStreamWriter gffOut=null;
	if (gffFile!=null) gffOut=new OutputStreamWriter(new FileOutputStream(gffFile));
	OutputStreamWriter regionsOut=null;
	if (regionsFile!=null) regionsOut=new OutputStreamWriter(new FileOutputStream(regionsFile));
	GenLijst PGL=new GenLijst();
	PGL.setMinimal(true);
	// scoreMap maps score to ModuleInstance and genMap maps the same score to the gene name; both
	// get the same puts and removals, so their keys stay equal.
	TreeMap scoreMap=new TreeMap();
	TreeMap genMap=new TreeMap();
	Connection conn=null;
	try {
	    // Loading the driver class registers it with DriverManager; the database name
	    // "modulescanner" is appended to dbURL on the next line.
	    Class.forName("org.gjt.mm.mysql.Driver").newInstance();
	    conn =DriverManager.getConnection(dbURL + "modulescanner",dbUser, dbPasswd);
	    Statement s = conn.createStatement();
	    try {
		// controleert of alle elementen al als numerieke matrixcodes gegeven zijn
		Iterator elementIt=mod.listIterator();
		while (elementIt.hasNext()){
		    ModuleElement me=(ModuleElement)elementIt.next();
		    // The name is parsed only to provoke NumberFormatException. One non-numeric element
		    // sends the whole module to name lookup.
		    Integer.parseInt(me.getTF());
		}
	    }catch (NumberFormatException exc){
		// anders worden de namen omgezet naar matrixcodes
		Module m=new Module();
		Iterator elementIt=mod.listIterator();
		while (elementIt.hasNext()){
		    ModuleElement me=(ModuleElement)elementIt.next();
		    // Each element name is looked up in the matrix table and its code taken from the first
		    // row; the converted module replaces mod, so the hit query and the GFF renaming below
		    // work on codes.
		    PreparedStatement codeStatement = conn.prepareStatement("select code from " + tableName(db, "__matrix") + " where name = ?");
		    codeStatement.setString(1, me.getTF());
		    ResultSet rs = codeStatement.executeQuery();
		    rs.first();
		    String tf=rs.getString("code");
		    m.add(new ModuleElement(tf));
		}
		mod=m;
	    }
	    // Ordering by gene puts all hits of one gene on consecutive rows, which the loop below
	    // needs to build one Gen per run of rows.
	    String queryString = "select * from " + tableName(db, "__hits") + " where matrix in " + placeholders(mod.size()) + " order by gene";
	    PreparedStatement hitsStatement = conn.prepareStatement(queryString);
	    for (int j=0;j<mod.size();j++) hitsStatement.setString(j+1, mod.get(j).getTF());
	    
	    ResultSet rs = hitsStatement.executeQuery();
	    rs.beforeFirst();
	    String gene="";
	    String prevgene="";
	    Gen g=new Gen("");
	    while (rs.next()){
		gene = rs.getString("gene");
		int startpos = rs.getInt("startpos");
		int endpos = rs.getInt("endpos");
		double score = rs.getFloat("score");
		String strand = rs.getString("strand");
		int matrix = rs.getInt("matrix");
		
		// A new Gen starts only when the name differs, ignoring case, from the previous row's
		// name; later rows of the same gene add features to the current g.
		if (!gene.equalsIgnoreCase(prevgene)){
		    g=new Gen(gene);
		    PGL.add(g);
		}
		// de Feature wordt aan het gen g gekoppeld
		new Feature(Integer.toString(matrix),startpos,endpos,score,strand.charAt(0),g);
		prevgene=gene;
	    }
	 	    
	    // The size limit, penalize and overlap settings from the command line are passed straight
	    // to the scoring.
	    ModuleInstanceList mil=PGL.scoreModule(mod,size,penalize,overlap);
	    Iterator it=mil.moduleInstanceListIterator();
	    while (it.hasNext()){
		ModuleInstance mi=(ModuleInstance)it.next();
		while ((mi.getScore()!=0) && (genMap.containsKey(new Double(mi.getScore())))) mi.setScore(mi.getScore()+0.000001);
		if (mi.getScore()!=0){
		    scoreMap.put(new Double(mi.getScore()),mi);
		    genMap.put(new Double(mi.getScore()), mi.getGen().getName());
		    // Once there are more than cutOff entries the lowest score is dropped from both maps;
		    // with cutOff 2 and scores 3, 7, 5 in that order, 3 is removed when 5 arrives.
		    if (scoreMap.size()>cutOff){
			scoreMap.remove(scoreMap.firstKey());
			genMap.remove(genMap.firstKey());
		    }
		}
	    }
	    // lastKey is the highest stored score, reported only when it is positive.
	    if (!(scoreMap.isEmpty()) && (((Double)(scoreMap.lastKey())).doubleValue()>0)){
		System.out.print("Maximal score of "+scoreMap.lastKey()+" for gen "+((ModuleInstance)scoreMap.get(scoreMap.lastKey())).getGen().getName()+" = ");
		System.out.println(((ModuleInstance)scoreMap.get(scoreMap.lastKey())).toGFF());
	    }
	    else {System.out.println("No module found...");}
	    System.out.println("Best n modules:");
	    Object[] scores=scoreMap.keySet().toArray();
	    // cutOff is clamped to the number of stored scores so the loop, running from the highest
	    // index down, stays in range; 3 scores with cutOff 100 visit indexes 2, 1, 0.
	    if (cutOff>scores.length) cutOff=scores.length;
	    HashSet seen=new HashSet();
	    for (int i=(scores.length)-1;i>=(scores.length)-cutOff;i--){	 	    
		ModuleInstance mi=(ModuleInstance)scoreMap.get(scores[i]);
		// When the name contains "ENSG", the 15 characters from there are written to the output
		// file and used for de-duplication, while the regions file still gets the full name; seen
		// keeps each name or id from being written twice.
		int ensg=mi.getGen().getName().indexOf("ENSG");
		if (ensg==-1){
		    System.out.println(mi.getGen().getName()+"\t"+scores[i]);
		    if (!seen.contains(mi.getGen().getName())){
			if (outputFile!=null) out.write(mi.getGen().getName()+"\n");
			if (regionsFile!=null) regionsOut.write(mi.getGen().getName()+"\n");
			if (gffFile!=null) gffOut.write(mi.toGFF());
			seen.add(mi.getGen().getName());
		    }
		    else{System.out.println("already seen this one: "+mi.getGen().getName());}
		}		
		else {
		    System.out.println(mi.getGen().getName()+"\t"+mi.getGen().getName().substring(ensg,ensg+15)+"\t"+scores[i]);
		    if (!seen.contains(mi.getGen().getName().substring(ensg,ensg+15))){
			if (outputFile!=null) out.write(mi.getGen().getName().substring(ensg,ensg+15)+"\n");
			if (regionsFile!=null) regionsOut.write(mi.getGen().getName()+"\n");
			if (gffFile!=null) gffOut.write(mi.toGFF());
			seen.add(mi.getGen().getName().substring(ensg,ensg+15));
		    }
		    else{System.out.println("already seen this one: "+mi.getGen().getName());}
		}
	    }
	    // The writers are closed here and closed again in the finally block.
	    if (outputFile!=null) out.close();
	    if (regionsFile!=null) regionsOut.close();
	    if (gffFile!=null) gffOut.close();
	    // Without emblOutput only the files are produced and "" is returned.
	    if (!emblOutput) return "";
	    String xmlString="";
	    String fastaString="";
	    String gffString="";
	    queryString = "select code, name from " + tableName(db, "__matrix");
	    // The code-to-name map from the matrix table is used below to put readable matrix names
	    // into the GFF.
	    ResultSet rsMatrix = s.executeQuery(queryString);
	    TreeMap matrixMap=new TreeMap();
	    rsMatrix.beforeFirst();
	    while (rsMatrix.next()){
		matrixMap.put(rsMatrix.getString("code"),rsMatrix.getString("name"));
	    }
	    // Visits the same top scores, highest first, fetching each gene's sequence for a FASTA
	    // record and relabelling its GFF with "ModuleScanner".
	    for (int i=(scores.length)-1;i>=(scores.length)-cutOff;i--){	 	    
		ModuleInstance topMi=(ModuleInstance)scoreMap.get(scores[i]);
		Gen topGen=topMi.getGen();
		PreparedStatement seqStatement = conn.prepareStatement("select sequence from " + tableName(db, "__seq") + " where gene = ?");
		seqStatement.setString(1, topGen.getName());
		rs = seqStatement.executeQuery();
		rs.first();
		String seq=rs.getString("sequence");
		fastaString=fastaString+">"+topGen.getName()+"\n"+seq+"\n";
		gffString=gffString+topMi.toGFF().replaceAll("ModuleSearcher","ModuleScanner");
	    }	    
	    // Each "Mod"+code label is replaced by "Mod"+matrix name; because exp2 is a replacement
	    // string, where "$" marks a group reference, every "$" in a name is first escaped to "\$"
	    // so it is inserted literally.
	    for (int j=0;j<mod.size();j++){
		String exp1="Mod"+mod.get(j).getTF();
		String exp2="Mod"+matrixMap.get(mod.get(j).getTF());
		exp2=exp2.replaceAll("\\$","\\\\\\$");
		gffString=gffString.replaceAll(exp1,exp2);
	    }
	    // The FASTA and GFF texts are wrapped in fixed XML tags without further escaping.
	    xmlString="<ModuleScannerOutput>\n<FASTA>\n"+fastaString+"</FASTA>\n<GFF>\n"+gffString+"</GFF>\n</ModuleScannerOutput>\n";
	    return xmlString;
	}catch(Exception exc){
	    exc.printStackTrace();
	}finally{
	    // de verbinding en de bestanden worden altijd gesloten, ook na een fout
	    try {if (conn!=null) conn.close();} catch (Exception exc) {exc.printStackTrace();}
	    try {if (out!=null) out.close(); if (gffOut!=null) gffOut.close(); if (regionsOut!=null) regionsOut.close();} catch (Exception exc) {exc.printStackTrace();}
	}
	// Reached only after an exception was caught and printed.
	return "";
    }

    /**
     * Returns how many genes of gl match the "ENSG" id of any of the 100 best-scoring instances,
     * or 0 after an error. The module's own TF values go into the query as given, without the
     * name-to-code lookup of the other run.
     */
    public int run(String dbURL, String dbUser, String dbPasswd, String db, Module mod,GenLijst gl) {
	GenLijst PGL=new GenLijst();
	PGL.setMinimal(true);
	TreeMap scoreMap=new TreeMap();
	TreeMap genMap=new TreeMap();
	Connection conn=null;
	try {
	    Class.forName("org.gjt.mm.mysql.Driver").newInstance();
	    conn =DriverManager.getConnection(dbURL + "modulescanner",dbUser, dbPasswd);
	    String queryString = "select * from " + tableName(db, "__hits") + " where matrix in " + placeholders(mod.size()) + " order by gene";
	    PreparedStatement hitsStatement = conn.prepareStatement(queryString);
	    for (int j=0;j<mod.size();j++) hitsStatement.setString(j+1, mod.get(j).getTF());
	    
	    ResultSet rs = hitsStatement.executeQuery();
	    rs.beforeFirst();
	    String gene="";
	    String prevgene="";
	    Gen g=new Gen("");
	    while (rs.next()){
		gene = rs.getString("gene");
		int startpos = rs.getInt("startpos");
		int endpos = rs.getInt("endpos");
		double score = rs.getFloat("score");
		String strand = rs.getString("strand");
		int matrix = rs.getInt("matrix");
		
		if (!gene.equalsIgnoreCase(prevgene)){
		    g=new Gen(gene);
		    PGL.add(g);
		}
		// de Feature wordt aan het gen g gekoppeld
		new Feature(Integer.toString(matrix),startpos,endpos,score,strand.charAt(0),g);
		prevgene=gene;
	    }
	    // Size limit, penalize and overlap are read from the module's own fields instead of from
	    // parameters.
	    ModuleInstanceList mil=PGL.scoreModule(mod,mod.maxLength,mod.penalize,mod.overlap);
	    Iterator it=mil.moduleInstanceListIterator();
	    while (it.hasNext()){
		ModuleInstance mi=(ModuleInstance)it.next();
		while ((mi.getScore()!=0) && (genMap.containsKey(new Double(mi.getScore())))) mi.setScore(mi.getScore()+0.000001);
		if (mi.getScore()!=0){
		    scoreMap.put(new Double(mi.getScore()),mi);
		    genMap.put(new Double(mi.getScore()), mi.getGen().getName());
		    // The map is capped at a fixed 100 entries, matching the fixed cutOff below.
		    if (scoreMap.size()>100){
			scoreMap.remove(scoreMap.firstKey());
			genMap.remove(genMap.firstKey());
		    }
		}
	    }
	    Object[] scores=scoreMap.keySet().toArray();
	    int cutOff=100;
	    if (cutOff>scores.length) cutOff=scores.length;
	    int nrOfHits=0;
	    Iterator genIt=gl.listIterator();
	    // Each gene of gl is compared with every top instance; found only records that some
	    // instance matched, so a gene counts at most once. A list of 3 genes with 2 matching gives
	    // 2.
	    while (genIt.hasNext()){
		String gennaam=((Gen)genIt.next()).getName();
		boolean found=false;
		for (int i=(scores.length)-1;i>=(scores.length)-cutOff;i--){	 	    
		    ModuleInstance mi=(ModuleInstance)scoreMap.get(scores[i]);
		    int ensg=mi.getGen().getName().indexOf("ENSG");
		    // a region whose name holds no ENSG has no Ensembl id to match
		    if (ensg!=-1 && mi.getGen().getName().substring(ensg,ensg+15).equals(gennaam)){
			found=true;
		    }
		}	    
		if (found) nrOfHits++;
	    }
	    // The count is bounded by the size of gl.
	    return nrOfHits;
	}catch(Exception exc){
	    exc.printStackTrace();
	}finally{
	    // de verbinding wordt altijd gesloten, ook na een fout
	    try {if (conn!=null) conn.close();} catch (Exception exc) {exc.printStackTrace();}
	}
	return 0;
    }      
}
