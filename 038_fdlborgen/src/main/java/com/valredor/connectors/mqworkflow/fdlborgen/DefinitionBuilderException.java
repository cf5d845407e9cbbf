/*
 * Checked exception thrown when business object definitions cannot be built from the FDL
 * structures.
 */
package com.valredor.connectors.mqworkflow.fdlborgen;

public class DefinitionBuilderException extends Exception {

    public DefinitionBuilderException() {
        super();
    }

    public DefinitionBuilderException(String message) {
        super(message);
    }
}
