/*
 * Opens an FDL file for reading in the character encoding named by its CODEPAGE statement. The
 * constructor calls createReader, which calls createEncoding, which calls createCodepage. The file
 * is first scanned with the platform default encoding for the word CODEPAGE and the token after
 * it. That value is mapped to a Java encoding name through the FdlEncoding resource bundle, or
 * prefixed with Cp, and the file is reopened in that encoding. getReader and getEncoding return
 * the results, and the returned reader is left open for the caller.
 */
package com.valredor.connectors.mqworkflow.fdlborgen;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class FdlReader {
    /**
     * Set by pushBackToken so that the next nextToken call returns lastToken again instead of
     * reading.
     */
    private boolean pushBackFlag = false;
    private String lastToken = null;
    private File fdlFile = null;
    private Reader fdlReader = null;
    private String fdlEncoding = null;
    private String fdlCodepage = null;

    public FdlReader(File fdlFile) throws IOException, FdlFormatException {
        this.fdlFile = fdlFile;
        // All the work happens during construction, so an IO error or a missing CODEPAGE surfaces
        // from the constructor.
        createReader();
    }
    
    public Reader getReader() {
        return fdlReader;
    }
    
    public String getEncoding() {
        return fdlEncoding;
    }
    
    public String getCodepage() {
        return fdlCodepage;
    }

    private void createReader() throws IOException, FdlFormatException {
        createEncoding();
        FileInputStream fdlFileStream = new FileInputStream(fdlFile);
        BufferedInputStream fdlBuffer = new BufferedInputStream(fdlFileStream);
        try {
            // This is a second, separate open of the file; createCodepage has already closed the
            // stream it scanned.
            fdlReader = new InputStreamReader(fdlBuffer, fdlEncoding);
        }
        catch (UnsupportedEncodingException e) {
            trace("This Java VM does not support \"" + fdlEncoding + "\".");
            // The platform default replaces the unsupported encoding, and fdlEncoding is updated
            // so that callers see the encoding actually in use.
            fdlReader = new InputStreamReader(fdlBuffer);
            fdlEncoding = ((InputStreamReader) fdlReader).getEncoding();
            trace("Continuing with the default encoding \"" + fdlEncoding + "\".");
        }
    }
    
    private void createEncoding() throws IOException, FdlFormatException {
        createCodepage();

        try {
            // Load a Java encoding depending on the CODEPAGE value by using ResourceBundle.
            // Bundle name should be qualified by the package name of this class.
            String bundleName = "FdlEncoding";
            // getPackage may return null, in which case the unqualified bundle name is used.
            if(getClass().getPackage() != null) {
                bundleName = getClass().getPackage().getName() + "." + bundleName;
            }
            // The codepage string is the lookup key; a missing bundle or key throws and falls into
            // the catch below.
            fdlEncoding = ResourceBundle.getBundle(bundleName).getString(fdlCodepage);
            if(fdlEncoding == null || fdlEncoding.length() <= 0) {
                // An empty bundle value falls back the same way as a missing one, e.g. codepage
                // 437 becomes Cp437.
                fdlEncoding = "Cp" + fdlCodepage;                
            }
        }
        catch(Exception e) {
            // Fall back to a Cp-prefixed encoding, which may be a near equivalent.
            fdlEncoding = "Cp" + fdlCodepage;
        }
        trace("Regarding CODEPAGE \"" + fdlCodepage + "\" as JavaEncoding \"" + fdlEncoding + "\".");
    }

    /**
    * Parse the first 'CODEPAGE xxx' entry from a fdl file.
    **/
    private void createCodepage() throws IOException, FdlFormatException {
        FileInputStream fdlFileStream = new FileInputStream(fdlFile);
        BufferedInputStream fdlBuffer = new BufferedInputStream(fdlFileStream);
        // Read with the platform default encoding, because the real encoding is not known until
        // CODEPAGE is found.
        InputStreamReader fdlFileReader = new InputStreamReader(fdlBuffer);
        
        trace("Reading CODEPAGE value of the FDL file \"" + fdlFile + "\".");

        // Read the stream from the beginning up to the CODEPAGE statement.
        // The codepage must be known before the encoding-aware reader can be constructed.
        // Create a tokenizer and use it to find the codepage setting
        StreamTokenizer stok = new StreamTokenizer(fdlFileReader);
        // Starting from an empty syntax means only the characters configured below form words;
        // every other character comes back as a single-character token.
        stok.resetSyntax();
        // This limited number of tokens are sufficient for finding the CODEPAGE setting.
        stok.whitespaceChars(0, 32);
        stok.wordChars('A', 'Z');
        stok.wordChars('a', 'z');
        stok.wordChars('0', '9');
        stok.wordChars('_', '_');
        stok.wordChars(160, 255);
        // Single-quoted text becomes one token; double quotes are not configured, so nextToken
        // handles them itself.
        stok.quoteChar('\'');
        // C-style comments are skipped, so a CODEPAGE written inside one is ignored.
        stok.slashStarComments(true);
        stok.eolIsSignificant(false);

        try {
            String token = null;
            // Loops until a token equals CODEPAGE exactly, case-sensitive; reaching end of file
            // throws EOFException, which is reported below as a missing CODEPAGE keyword.
            while(true){
                token = nextToken(fdlFileReader, stok);
                if("CODEPAGE".equals(token)){
                    break;
                }
            }
            // The token right after the keyword is taken as the codepage; end of file here also
            // ends up in the EOFException catch.
            fdlCodepage = nextToken(fdlFileReader, stok);
            if (fdlCodepage == null) {
                throw new FdlFormatException("Failed to find CODEPAGE value at line " + stok.lineno());
            }
            trace("Found CODEPAGE: \"" + fdlCodepage + "\".");
        }
        catch (EOFException e){
            // Each catch rethrows with the tokenizer's current line number added to the message.
            throw new FdlFormatException("Error line " + stok.lineno() + "(No CODEPAGE keyword): " + e.getMessage() + ".");
        }
        catch (FdlFormatException e) {
            throw new FdlFormatException("Error line " + stok.lineno() + ": " + e.getMessage() + ".");
        }
        catch (IOException e) {
            throw new IOException("Error line " + stok.lineno() + ": " + e.getMessage() + ".");
        }
        finally {
            try {
                // The scanning reader is closed whether or not the codepage was found.
                fdlFileReader.close();
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Returns words and single-quoted text as read, double-quoted text without its quotes, and any
     * other character as a one-character string; end of file throws EOFException.
     */
    private String nextToken(Reader fdlReader, StreamTokenizer stok) throws IOException {
        if (pushBackFlag) {
            pushBackFlag = false;
            return lastToken;
        }
    
        String token = null;
        stok.nextToken();
        if (stok.ttype == StreamTokenizer.TT_EOF) {
            throw new EOFException();
        }
        else if (stok.ttype == StreamTokenizer.TT_WORD) {
            token = stok.sval;
        }
        else if ((char) stok.ttype == '\'') {
            token = stok.sval;
        }
        else if ((char) stok.ttype == '"') {
            // Characters are collected from the reader up to the next double quote or end of
            // input, and the quotes are dropped.
            StringBuffer buf = new StringBuffer();
            int c = -1;
            while ((c = fdlReader.read()) >= 0 && (char) c != '"') {
                buf.append((char) c);
            }
            token = buf.toString();
        }
        else if (stok.ttype > 0) {
            token = "" + ((char) stok.ttype);
        }
    
        // Remembered so that a pushed-back token can be returned again.
        lastToken = token;
        return token;
    }

    private void pushBackToken() {
        pushBackFlag = true;
    }

    public void trace(String s) {
    }
}
