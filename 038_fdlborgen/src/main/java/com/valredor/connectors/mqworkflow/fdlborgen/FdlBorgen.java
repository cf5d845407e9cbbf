/*
 * Command-line tool that turns an FDL file into a business object definition file. main reads
 * single-letter options and checks that -i, -n and -o were all given. It reads the FDL through
 * FdlReader and FdlStructureFactory, finds the structure named by -n, and optionally loads a name
 * mapping table decoded with the FDL file's encoding. It then hands everything to
 * BODefinitionBuilder, which writes UTF8 output after an optional ReposCopy header. The factory
 * and the builder are anonymous subclasses whose trace methods print only while the static
 * verboseMode flag is set. Each reported error prints a message and exits with status -1.
 */
package com.valredor.connectors.mqworkflow.fdlborgen;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class FdlBorgen {
    /**
     * Static flag read by main's trace and by every anonymous trace override, so setVerbose on any
     * instance changes tracing everywhere.
     */
    private static boolean verboseMode = false;

    public static final String COPYRIGHT =
        "\n\n"
            + "Licensed Materials - Property of Example Vendor\n"
            + "5724H36\n"
            + "(C) Copyright Example Vendor 2003. All Rights Reserved.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    /**
     * Generates the usage of this program.
     */
    public static String getUsage() {
        StringBuffer usageBuffer = new StringBuffer();
        // Each value is glued to its option letter with no space, e.g. -iorders.fdl, because main
        // takes the value with substring(2).
        usageBuffer.append("Usage:\nFldBorgen -i<input file> -o<output file>");
        usageBuffer.append(" -n<top level object name>");
        usageBuffer.append("\n\t [-m<mapping file>] [-p<bo prefix>] [-v<verbX,verbY,...>] [-r<repos version]> [-V]");
        return usageBuffer.toString();
    }
    /**
    * Generates BOD from FDL and writes it to a specified output stream.
    */
    public static void main(String[] args) {
        // The instance exists only so that -V can call the instance method setVerbose, which sets
        // the static flag.
        FdlBorgen programInstance = new FdlBorgen();
        // All arguments
        File fdlFile = null;
        File borFile = null;
        File mappingFile = null;
        FileInputStream mappingFileStream = null;
        Reader mappingFileReader = null;
        Reader fdlReaderStream = null;
        // Set when -i is handled and reused later to decode the mapping file, so both files are
        // read with the same encoding.
        String fdlEncoding = "";
        FileOutputStream borFileStream = null;
        PrintWriter borFileWriter = null;
        // The output encoding is fixed; no option changes it.
        String borEncoding = "UTF8";
        // Holds the -p value, which BODefinitionBuilder puts in front of the top-level business
        // object name; an empty string adds nothing.
        String topLevelBONameSuffix = "";
        String topStructureDefName = null;
        String reposVersion = null;
        // Default verbs, kept unless -v replaces the whole collection.
        Collection verbCol = Arrays.asList(new String[] {
            "Create",
            "Retrieve",
            "Update",
            "Delete" });

        // With no arguments, usage is printed and the program exits with status 0.
        if (args.length == 0) {
            System.out.println(getUsage());
            System.exit(0);
        }

        // Every one of these options must appear; after the loop, each option seen is removed from
        // a copy of this set and anything left is reported.
        Character[] mandatoryOptionArray = { new Character('i'), new Character('n'), new Character('o')};
        Collection usedOptions = new java.util.HashSet();
        for (int i = 0; i < args.length; i++) {
            try {
                // charAt throws for an empty argument or a bare '-', and the catch below reports
                // that like any other bad argument.
                if (args[i].charAt(0) == '-') {
                    char option = args[i].charAt(1);
                    switch (option) {
                        case 'i' :
                            // Input FDL file name.
                            fdlFile = new File(args[i].substring(2));
                            // The input is opened while arguments are still being parsed.
                            // FdlReader scans for CODEPAGE and opens a reader in the matching
                            // encoding, so a missing file or a missing CODEPAGE stops parsing
                            // here.
                            FdlReader fdlReader = new FdlReader(fdlFile);
                            fdlReaderStream = fdlReader.getReader();
                            fdlEncoding = fdlReader.getEncoding();
                            trace("Reading file \"" + fdlFile + "\" with \"" + fdlEncoding + "\".");
                            break;

                        case 'o' :
                            // Output BOD file name.
                            borFile = new File(args[i].substring(2));
                            // The output file is created, and truncated if it exists, as soon as
                            // this option is seen, before the remaining arguments are checked.
                            borFileStream = new FileOutputStream(borFile);
                            trace("Writing file \"" + borFile + "\".");
                            break;

                        case 'n' :
                            // Top level FDL structure name.
                            topStructureDefName = args[i].substring(2);
                            break;

                        case 'm' :
                            // Mapping table file name.
                            mappingFile = new File(args[i].substring(2));
                            // The mapping file is only opened here and decoded later, once the FDL
                            // encoding is known, so -m may come before -i.
                            mappingFileStream = new FileInputStream(mappingFile);
                            break;

                        case 'v' :
                            // Verb list, ex. Create,Retrieve,Update,Delete
                            verbCol = new HashSet();
                            StringTokenizer verbTokenizer = new StringTokenizer(args[i].substring(2), ",");
                            while(verbTokenizer.hasMoreTokens()) {
                                verbCol.add(verbTokenizer.nextToken());
                            }
                            trace("Overriding default verb(s): " + verbCol);
                            break;
                            
                        case 'p' :
                            // Prefix for the top-level business object definition.
                            topLevelBONameSuffix = args[i].substring(2);
                            break;
                            
                        case 'r' :
                            // Repository version.
                            reposVersion = args[i].substring(2);
                            break;
                            
                        // Uppercase V turns on verbose output; lowercase v is the verb list.
                        case 'V' :
                            // Verbose.
                            programInstance.setVerbose(true);
                            break;
                            
                        default :
                            throw new IllegalArgumentException(
                                "Unrecognized option '"
                                    + option
                                    + "'");
                    }
                    // An option may be repeated: later values overwrite earlier ones, and the set
                    // keeps one entry per letter.
                    usedOptions.add(new Character(option));
                }
                else {
                    throw new IllegalArgumentException(
                        "Argument \""
                            + args[i]
                            + "\" must begin with a '-'");
                }
            }
            catch (Exception e) {
                System.err.println(
                    "An error occurred while processing argument \""
                        + args[i]
                        + "\": "
                        + e.getMessage());
                System.out.println(getUsage());
                System.exit(-1);
            }
        }

        // A copy is used so that removeAll leaves exactly the missing options; e.g. with only -i
        // and -o given, the message lists [n].
        Collection mandatoryOptionCol = new java.util.HashSet(java.util.Arrays.asList(mandatoryOptionArray));
        mandatoryOptionCol.removeAll(usedOptions);
        if(!mandatoryOptionCol.isEmpty()) {
            System.err.println("You must specify the following required option(s): " + mandatoryOptionCol);
            System.exit(-1);
        }

        try {
            // Create all the structure definitions described in the FDL file.

            FdlStructureFactory structFactory = new FdlStructureFactory() {
                public void trace(String traceString) {
                    if(verboseMode) {
                        System.out.println(traceString);
                    }
                }
            };
    
            // The whole FDL stream is parsed into a map keyed by structure name, with an
            // FdlStructureDefinition as each value.
            Map allDataStructureDefs = structFactory.createStructureDefinitions(fdlReaderStream);
    
            trace("Found " + allDataStructureDefs.size() + " data structure(s): " + allDataStructureDefs.keySet() + ".");
            
            // Find the top level structure definition.
            FdlStructureDefinition topStructureDef = (FdlStructureDefinition) allDataStructureDefs.get(topStructureDefName);
            // The -n value must match a structure name in the map exactly.
            if (topStructureDef == null) {
                throw new DefinitionBuilderException("Failed to find definition for data structure \""+ topStructureDefName + "\".");
            }
    
            // Create the mapping table, if the converter file is specified.
    
            MappingTableFactory mappingReader = new MappingTableFactory() {
                public void trace(String traceString) {
                    if(verboseMode) {
                        System.out.println(traceString);
                    }
                }
            };
            Hashtable mappingTable = null;
            // Without -m the table stays null, and BODefinitionBuilder then keeps every FDL name
            // unchanged.
            if (mappingFileStream != null) {
                BufferedInputStream mappingBuffer = new BufferedInputStream(mappingFileStream);
                try {
                    // The mapping file is decoded with the FDL file's encoding; if this VM lacks
                    // that encoding, the platform default is used instead.
                    mappingFileReader = new InputStreamReader(mappingBuffer, fdlEncoding);
                    trace("Reading the mapping file with \"" + fdlEncoding + "\".");
                }
                catch (UnsupportedEncodingException e) {
                    trace("This Java VM does not support \"" + fdlEncoding + "\".");
                    mappingFileReader = new InputStreamReader(mappingBuffer);
                    trace("Reading the mapping file with default encoding \"" + ((InputStreamReader) mappingFileReader).getEncoding() + "\".");
                }
                mappingTable = mappingReader.createMappingTable(mappingFileReader);
                trace("Found the mapping: " + mappingTable);
            }
    
            try {
                // Output is buffered and reaches the file when the buffer fills or when the writer
                // is closed in the finally block.
                borFileWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(borFileStream, borEncoding)));
            }
            catch (UnsupportedEncodingException e) {
                // Cannot happen, as Java VM always supports this encoding.
            }
            
            // The ReposCopy header is written only with -r, and always before any definition.
            if(reposVersion != null) {
                borFileWriter.println("[ReposCopy] ");
                borFileWriter.println("Version = " + reposVersion);
                borFileWriter.println("[End]");
            }

            // Anonymous subclass so that the builder's otherwise silent trace prints in verbose
            // mode.
            BODefinitionBuilder defBuilder = new BODefinitionBuilder(){
                public void trace(String traceString) {
                    if(verboseMode) {
                        System.out.println(traceString);
                    }
                }
            };
            // Writes the top-level definition and every nested definition generated for its
            // structure members, with contained definitions placed before the ones that contain
            // them.
            defBuilder.writeBusObjDefinitions(
                borFileWriter,
                mappingTable,
                topStructureDef,
                verbCol,
                allDataStructureDefs,
                topLevelBONameSuffix);
            trace("Done.");

        }
        catch (java.io.IOException e) {
            System.err.println("An IO error occurred: " + e.getMessage());
            System.exit(-1);
        }
        catch (FdlFormatException e) {
            System.err.println("An error occurred while reading the FDL document: " + e.getMessage());
            System.exit(-1);
        }            
        catch (DefinitionBuilderException e) {
            System.err.println("An error occurred while writing the business object definition(s): " + e.getMessage());
            System.exit(-1);
        }            
        finally {
            // Each close has its own try, so a null or failing resource does not stop the others
            // from closing; the mapping reader is null when -m was not given.
            try {
                mappingFileReader.close();
            }
            catch(Exception e) {
            }
            try {
                fdlReaderStream.close();
            }
            catch(Exception e) {
            }
            try {
                borFileWriter.close();
                // PrintWriter does not throw on write errors, so checkError after close is what
                // detects a failed write; the program then exits with status -1.
                if (borFileWriter.checkError()) {
                    System.err.println("An IO error occurred while writing \"" + borFile + "\".");
                    System.exit(-1);
                }
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Instance method that writes the static flag, so it affects all tracing in the program.
     */
    public void setVerbose(boolean verbose) {
        verboseMode = verbose;
    }
    
    /**
     * Static trace used by main; it prints only in verbose mode.
     */
    static void trace(String s) {
        if(verboseMode) {
            System.out.println(s);
        }
    }
}
