package com.valredor.connectors.sap.jms;

import com.ibm.mq.jms.MQQueueConnectionFactory;

import javax.jms.QueueConnectionFactory;

/** 
 * Generates a MQQueueConnectionFactory object.
 * The connection parameters are optional:
 * -Pass null or empty "" to forgo them,
 * -Pass in the param value for Strings or,
 * -Pass in an Integer for port otherwise.
 */
public class MQConnectionFactory  {

    /**
     * Plain string constant; no code in this class reads it.
     */
    public static final String copyrights =
        "Licensed Material - Property of Example Corp. Example(R) Servers(R) Version 4.1, 5724-C10. (C) Copyright Example Corp. 1997-2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /** 
     * Generates a MQQueueConnectionFactory object required for MQ messaging. 
     * @param mgrName
     *            -the name of the MQ queue manager
     * @return QueueConnectionFactory instance
     * @throws Exception
     *             error caught when instantiating this object
     */
    public static QueueConnectionFactory getQueueConnectionFactory(
        String mgrName)
        throws Exception {
        
        // Only the queue manager name is set; every other connection field is left as the
        // MQQueueConnectionFactory constructor made it.
        QueueConnectionFactory qcf = null;
        //create an MQ object to begin with
        qcf = new MQQueueConnectionFactory();
        ((MQQueueConnectionFactory) qcf).setQueueManager(mgrName);
        return qcf;
    }
    
    /** 
     * Generates a MQQueueConnectionFactory object required for MQ messaging.
     * Individual connection fields optional, pass in either empty fields or
     * null to forgo setting them. 
     * @param mgrName
     *            -the name of the MQ queue manager
     * @return QueueConnectionFactory instance
     * @throws Exception
     *             error caught when instantiating this object
     */
    public static QueueConnectionFactory getQueueConnectionFactory(
        String mgrName,
        String serverName,
        String channelName,
        Integer port)
        throws Exception { 
            
        QueueConnectionFactory qcf = null;
        // Reuses the one-argument overload, so the queue manager name is always set before the
        // optional client settings.
        qcf = (com.ibm.mq.jms.MQQueueConnectionFactory)
                  getQueueConnectionFactory(mgrName);
       
        // A host name also switches the factory to client TCP/IP transport. Without one, channel
        // and port are still applied but the transport type is left unchanged.
        if (serverName != null && !serverName.equals(""))
        {
            ((MQQueueConnectionFactory) qcf).setHostName(serverName);
            ((MQQueueConnectionFactory) qcf).setTransportType(com.ibm.mq.jms.JMSC.MQJMS_TP_CLIENT_MQ_TCPIP);
        }
        
        if (channelName != null && !channelName.equals(""))
        {
            ((MQQueueConnectionFactory) qcf).setChannel(channelName);
        }
                
        // Only null skips the port. Any Integer, including zero or a negative value, is passed on
        // unchecked.
        if (port != null) {
            ((MQQueueConnectionFactory) qcf)
                .setPort(port.intValue());
        }   
        
        return qcf;
    }
    
}
