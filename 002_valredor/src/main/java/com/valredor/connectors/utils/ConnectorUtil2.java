package com.valredor.connectors.utils;

import CxCommon.CxListBuffer;

import java.io.IOException;
import java.io.Reader;

/**
 * Token readers that append to a buffer or discard the token, for callers that only need to know
 * whether the stream had more to read.
 */
public class ConnectorUtil2 {

    /**
     * Appends the rest of the stream to the buffer.
     * @return true when something was read, false when the stream was already at its end
     */
    public static boolean readNextTokenInto(CxListBuffer buffer, Reader reader) throws IOException {
        return readNextTokenInto(buffer, reader, null, false);
    }

    /**
     * Appends the next token to the buffer, as ConnectorUtil.readNextToken reads it: up to the
     * first delimiter or the end of the stream, the delimiter consumed but never appended, so a
     * record read up to a line break holds the line's text; as in skipNextToken, includeDelimiter
     * has no effect on what is consumed or appended.
     * @return true when something was read (a token, a delimiter, or text that the end of the
     *         stream cut off), false when the stream was already at its end
     */
    public static boolean readNextTokenInto(CxListBuffer buffer, Reader reader, String delimiter,
            boolean includeDelimiter) throws IOException {
        String token = ConnectorUtil.readNextToken(reader, delimiter, false);
        if (token == null) {
            return false;
        }
        buffer.append(token);
        return true;
    }

    /**
     * Reads past the next token and its delimiter; includeDelimiter has no effect on what is
     * consumed.
     * @return true when something was read, false when the stream was already at its end
     */
    public static boolean skipNextToken(Reader reader, String delimiter, boolean includeDelimiter)
            throws IOException {
        return ConnectorUtil.readNextToken(reader, delimiter, includeDelimiter) != null;
    }
}
