package com.valredor.connectors.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import CxCommon.CxListBuffer;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

/** The token rules that the text-file connector splits its event files by. */
public class ConnectorUtilTest {

    @Test
    public void readsBOsUpToDelimiterThenEOF() throws Exception {
        BufferedReader in = new BufferedReader(new StringReader("A<End>B<Ex"));
        CxListBuffer bo = new CxListBuffer(8);
        // delimiter found: consumed, left out of the BO
        assertTrue(ConnectorUtil2.readNextTokenInto(bo, in, "<End>", false));
        assertEquals("A", bo.toString());
        // end of stream without a delimiter: the text read so far still counts as a BO
        bo = new CxListBuffer(8);
        assertTrue(ConnectorUtil2.readNextTokenInto(bo, in, "<End>", false));
        assertEquals("B<Ex", bo.toString());
        // nothing left
        assertFalse(ConnectorUtil2.readNextTokenInto(new CxListBuffer(8), in, "<End>", false));
    }

    @Test
    public void keptDelimiterEndsTheToken() throws Exception {
        BufferedReader in = new BufferedReader(new StringReader("l1\n\n"));
        assertEquals("l1\n", ConnectorUtil.readNextToken(in, "\n", true));
        assertEquals("\n", ConnectorUtil.readNextToken(in, "\n", true));
        assertNull(ConnectorUtil.readNextToken(in, "\n", true));
    }
}
