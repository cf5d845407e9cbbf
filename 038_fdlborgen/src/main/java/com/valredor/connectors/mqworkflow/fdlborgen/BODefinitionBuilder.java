package com.valredor.connectors.mqworkflow.fdlborgen;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Generates business object definition text from an FDL structure and its nested structures. Each
 * definition is built in its own buffer; the used-name set and buffer list are never cleared, so
 * an instance serves one run.
 */
public class BODefinitionBuilder {

    private Set usedBONames = new java.util.HashSet();
    /**
     * Holds a parent's buffer ahead of its children's buffers, because each buffer is created
     * before the definition that fills it is recursed into.
     */
    private java.util.List definitionBufferList = new java.util.LinkedList();
    private Hashtable mappingTable = null;
	
    public void writeBusObjDefinitions(Writer writer, Hashtable mappingTable, 
        FdlStructureDefinition structureDef, Collection verbs,
        Map allStructureDefs, String boPrefix) 
        throws IOException, DefinitionBuilderException {
        // May be null; getMappedName then falls back to the unmapped name.
        this.mappingTable = mappingTable;
            
        // The prefix goes before the mapped name; for example, prefix "WF_" and name "Order" give
        // "WF_Order", or "WF_Order1" if that name is already used.
        String topLevelBOName = createUniqueBOName(boPrefix + getMappedName(structureDef.getName()));
        writeBusObjDefinition(
            createDefinitionPrintWriter(),
            // BOD name
            topLevelBOName,
            // "AppSpecificInfo" refers to the FDL structure definition.
            structureDef.getName(),
            // FDL structure definition. 
            structureDef,
            // Verbs to be defined
            verbs,
            // All of the FDL structure definitions.
            allStructureDefs
        );
        // Write the internal buffer that stores business object definitions in the reverse order 
        // so that contained definitions come before the definitions that contain them.
        java.util.ListIterator listIterator = definitionBufferList.listIterator(definitionBufferList.size());
        // Walking backwards emits every contained definition before any definition that refers to
        // it by type.
        while(listIterator.hasPrevious()) {
            CharArrayWriter arrayWriter = (CharArrayWriter) listIterator.previous();
            char[] definitionChars = arrayWriter.toCharArray();
            trace("Created business object definition:\n" + new String(definitionChars));
            writer.write(definitionChars);
        }
    }

    /**
     * Generates a business object definition from a specified FDL structure definition and 
     * writes it to the specified character output stream.
     * @param writer A character output stream to which the definition is written.
     * @param busObjName A name to be given to the definition.
     * @param wmAppInfo A workflow specific information for the definition. 
     * @param structureDef A FDL structure definition to be transformed.
     * @param verbs Verbs to be defined for the definition.
     * @param allStructureDefs All of the FDL structure definitions including the one to be transformed.
	 * @throws DefinitionBuilderException
    */
	private void writeBusObjDefinition(PrintWriter writer, String busObjName, String wmAppInfo, FdlStructureDefinition structureDef, Collection verbs, Map allStructureDefs) throws DefinitionBuilderException {
        // Recurses once for every structure-typed member, so each nested structure yields its own
        // definition with a name built from its parent's.
        trace("Transforming data structure \"" + structureDef.getName() + "\" to business object \"" + busObjName + "\".");
        writer.println();
        writer.println("[BusinessObjectDefinition]");
        writer.println("Name = " + busObjName);
        writer.println("Version = 1.0.0");
        writer.println("AppSpecificInfo = " + wmAppInfo);

        // Only the first member, primitive or structure, becomes the key attribute; the flag is
        // cleared after it.
        boolean keyAttribute = true;
		// Define attributes according to FDL members. 
		for (Iterator it = structureDef.members().iterator(); it.hasNext();) {
			FdlMemberDeclaration memberDec = (FdlMemberDeclaration) it.next();
			String memberName = getMappedName(memberDec.getName());
			// FDL primitive types
			if (memberDec.isPrimitive()) {
				trace("Writing primitive member \"" + memberDec.getName() + "\".");
				// FDL array type
				if (memberDec.isArray()) {
					// Automatically generate a BOD corresponding to this "ARRAY OF primitive member".
					String primitiveArrayBusObjName = createUniqueBOName(busObjName + "_" + memberName);
					// Write it to the stack.
					PrintWriter busObjWriter = createDefinitionPrintWriter();
					// The array definition goes into its own buffer, not this one, so it is
					// written out separately, ahead of this definition.
					writePrimitiveArrayAttr(busObjWriter, primitiveArrayBusObjName, memberName, verbs);
					// Container attribute that refers to the top-level business object.
					writeObjectAttr(
						writer, 
						// Member name of the top-level business object
						memberName, 
						// Business object type
						primitiveArrayBusObjName, 
						// Container for a primitive array is untagged.
						memberName + ";notag", 
						keyAttribute,
						true);
				}
				else {
					// LONG and FLOAT members become String attributes too. AppSpecificInfo keeps
					// the unmapped FDL name.
					writeStringAttr(writer, memberName, memberDec.getName(), keyAttribute);
				}
				keyAttribute = false;

			// FDL structure types
			} else {
				// Members that are not primitive are resolved by type name. BINARY is not counted
				// as primitive, so it is also looked up here.
				FdlStructureDefinition subStructureDef = (FdlStructureDefinition) allStructureDefs.get(memberDec.getType());
				if (subStructureDef == null) {
					throw new DefinitionBuilderException("Structure definition \"" + memberDec.getType() + "\" defined for member \"" + memberDec.getName() + "\" not found.");
				}
                // Automatically generate a BOD corresponding to the sub-structure member.
                String subBusObjName = createUniqueBOName(busObjName + "_" + memberName);
                // Write it to the stack.
                PrintWriter busObjWriter = createDefinitionPrintWriter();
                // The child buffer is created before this call, so the child's own sub-definitions
                // land after it in the list.
                writeBusObjDefinition(busObjWriter, subBusObjName, memberDec.getName(), subStructureDef, verbs, allStructureDefs);
                // Container attribute that refers to the sub-business object.
				writeObjectAttr(writer, memberName, subBusObjName, memberDec.getName(), keyAttribute, memberDec.isArray());
				keyAttribute = false;
			}
		}

		// Define the workflow specific ObjectEventId attribute in any way.
		writeStringAttr(writer, "ObjectEventId", null, false);

        // Generate verbs.
        for (Iterator it = verbs.iterator(); it.hasNext();) {
            writer.println();
            writer.println("\t[Verb]");
            writer.println("\tName = " + it.next());
            writer.println("\t[End]");
        }
        
        writer.println("[End]");
	}


    public PrintWriter createDefinitionPrintWriter() {
        java.io.CharArrayWriter writer = new java.io.CharArrayWriter();
        definitionBufferList.add(writer);
        return new PrintWriter(writer);
    }

	/**
	 * Appends the lowest free number. If "A_B" and "A_B1" are taken, the result is "A_B2". The
	 * name is reserved before it is returned.
	 */
	private String createUniqueBOName(String boName) {
        String newBOName = boName;
        int suffix = 0;
        while(usedBONames.contains(newBOName)) {
            newBOName = boName + ++suffix;
        }
        usedBONames.add(newBOName);
		return newBOName;
	}

	private void writeStringAttr(PrintWriter writer, String attrName, String wmAppInfo, boolean keyAttr) {
		writer.println();
		writer.println("\t[Attribute]");
		writer.println("\tName = " + attrName);
		writer.println("\tType = String");
		writer.println("\tCardinality = 1");
		writer.println("\tMaxLength = 255");
		writer.println("\tIsKey = " + keyAttr);
		writer.println("\tIsForeignKey = false");
		writer.println("\tIsRequired = false");
		// Gives "name;type=pcdata;" when info is present, and an empty value for null.
		writer.println("\tAppSpecificInfo = "
			+ (wmAppInfo != null ? wmAppInfo + ";type=pcdata;" : ""));
		writer.println("\tDefaultValue = ");
		writer.println("\t[End]");
	}

	private void writeObjectAttr(PrintWriter writer, String attrName, String objTypeName, String wmAppInfo, boolean keyAttr, boolean arrayAttr) {
		writer.println();
		writer.println("\t[Attribute]");
		writer.println("\tName = " + attrName);
		writer.println("\tType = " + objTypeName);
		writer.println("\tRelationship = Containment");
		writer.println("\tContainedObjectVersion = 1.0.0");
		writer.println("\tCardinality = " + (arrayAttr ? "n" : "1"));
		writer.println("\tMaxLength = 0");
		writer.println("\tIsKey = " + keyAttr);
		writer.println("\tIsForeignKey = false");
		writer.println("\tIsRequired = false");
		writer.println("\tAppSpecificInfo = "
			+ (wmAppInfo != null ? wmAppInfo + ";type=pcdata;" : ""));
		writer.println("\tDefaultValue = ");
		writer.println("\t[End]");
	}

    /**
    * Writes a primitive array BOD that corresponds to an FDL array type.
    * @param wmAppInfo An AppSpecificInfo value for a root attribute of the array type.
    */
	private void writePrimitiveArrayAttr(PrintWriter writer, String busObjName, String wmAppInfo, Collection verbs) throws DefinitionBuilderException {
		writer.println();
		writer.println("[BusinessObjectDefinition]");
		writer.println("Name = " + busObjName);
		writer.println("Version = 1.0.0");
		writer.println("AppSpecificInfo = " + wmAppInfo);
	
		writeStringAttr(writer, busObjName, wmAppInfo, true);

		// Define the workflow specific ObjectEventId attribute in any way.
		writeStringAttr(writer, "ObjectEventId", null, false);
	
		// Generate verbs.
	    for (Iterator it = verbs.iterator(); it.hasNext();) {
            writer.println();
            writer.println("\t[Verb]");
            writer.println("\tName = " + it.next());
            writer.println("\t[End]");
	    }
		writer.println("[End]");
	}
		
    /**
     * Returns the input name when there is no table, no entry, or a lookup failure. A null table
     * causes an exception that is caught here.
     */
    private String getMappedName(String name) {
        String mappedName = null;
        try {
            // Look the name up in the mapping table, if there is one.
            mappedName = (String) mappingTable.get(name);
        }
        catch (Exception e) {
        }
        if(mappedName == null) {
            mappedName = name;
        }
        return mappedName;
    }
    
    /**
     * Does nothing here; FdlBorgen overrides it to print in verbose mode.
     */
    public void trace(String s) {
    }
}
