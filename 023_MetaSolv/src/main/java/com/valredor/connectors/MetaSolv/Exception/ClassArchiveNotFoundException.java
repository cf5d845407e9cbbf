package com.valredor.connectors.MetaSolv.Exception;

/**
 *This class is for the case, where the the archive with metadata 
 *could not be found. 
 */
public class ClassArchiveNotFoundException extends AbstractException {

    public ClassArchiveNotFoundException(String szMetadataDirectory,
            String szClassCreationTable) {

        // Both values become message parameters; the message is built but not logged here.
        super(600003, szMetadataDirectory, szClassCreationTable);

    }
}
