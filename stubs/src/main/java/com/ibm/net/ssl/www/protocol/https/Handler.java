// Stand-in for the vendor JSSE's https URL stream handler, which the connectors' https handlers
// extend. It hands on to the JDK's https handler, whose connections are HttpsURLConnections.
package com.ibm.net.ssl.www.protocol.https;

public class Handler extends sun.net.www.protocol.https.Handler {
}
