package com.valredor.connectors.MetaSolv.Exception;

/**
 *This class is for the case, where anomalies in the
 *business object happen. 
 */
public class MetaBOException extends AbstractException {

    public MetaBOException(int msg, String szBOType, String szPropertyType) {
        // The three- and four-argument forms map to the two- and three-parameter messages.
        super(msg, szBOType, szPropertyType);
    }

    public MetaBOException(int msg, String szMBO, String szRootMBO,
            String message) {
        super(msg, szMBO, szRootMBO, message);
    }

}
