package com.valredor.connectors.mqworkflow.fdlborgen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Implements a FDL/FDL_BASE (workflow) structure
 *
 */
public class FdlStructureDefinition {

    /**
     * Members keep insertion order, which is their declaration order in the FDL source.
     */
    private List memberList = new ArrayList();
    private String name;

    /**
     * Public constructor.
     */
    public FdlStructureDefinition(String name) {
        this.name = name;
    }

    /**
     * Adds a member to a structure.
     *
     * @param member member being added to a structure.
     */
    public void addMember(FdlMemberDeclaration member) {
        memberList.add(member);
    }

    /**
     * Returns the name of a structure.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns a collection of member declarations.
     */
    public Collection members() {
        // Returns the live list, not a copy, so changes made through it change this structure.
        return memberList;
    }

    /**
     * Utility method for dumping a Structure definition to String.
     */
    public String dump() {
        // Gives the name and a colon, then one tab-indented line per member from its toString; an
        // empty structure prints "(no members)".
        StringBuffer buffer = new StringBuffer();
        buffer.append(getName()).append(':');
        if (!members().isEmpty()) {
            for (Iterator iter = members().iterator(); iter.hasNext();) {
                buffer.append("\n\t").append(iter.next());
            }
        } else {
            buffer.append("\n\t(no members)");
        }
        return buffer.toString();
    }

}
