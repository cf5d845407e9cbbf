/*
 * Parses FDL text into structure definitions: createStructureDefinitions drives a StreamTokenizer
 * through nextToken, skips text until a STRUCTURE keyword, then builds one FdlStructureDefinition
 * from member declarations until END. nextToken turns tokenizer output into strings and reports
 * end of input as EOFException, while pushBackToken makes the next nextToken call return the last
 * token again. The pushback flag and last token are fields of the instance, shared by every parse
 * run on the same factory. The returned map is keyed by structure name, so a later structure with
 * the same name replaces an earlier one.
 */
package com.valredor.connectors.mqworkflow.fdlborgen;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Map;

/**
 * Constructs FDL/FDL_BASE structures from a stream source.
 *
 */
public class FdlStructureFactory {

    /**
     * When true, the next nextToken call returns lastToken instead of reading from the tokenizer;
     * it holds only one token.
     */
    private boolean pushBackFlag = false;
    private String lastToken = null;

    /**
     * Default constructor
     */
    public FdlStructureFactory() {
    }

    /**
     * Reads all STRUCTURE definitions from the source, keyed by structure name.
     */
    public Map createStructureDefinitions(Reader reader) throws IOException, FdlFormatException {
        FdlStructureDefinition data = null;
        Map definitions = new HashMap();

        // resetSyntax makes every character ordinary, so ':', ';', '[' and '"' each come back as
        // single-character tokens unless listed below.
        StreamTokenizer tokenizer = new StreamTokenizer(reader);
        tokenizer.resetSyntax();
        tokenizer.whitespaceChars(0, 32);
        tokenizer.wordChars('A', 'Z');
        tokenizer.wordChars('a', 'z');
        tokenizer.wordChars('0', '9');
        tokenizer.wordChars('_', '_');
        // Digits are word characters, so an array size such as 5 arrives as the word "5" and is
        // parsed by Integer.parseInt further down.
        tokenizer.wordChars(160, 255);
        tokenizer.quoteChar('\'');
        tokenizer.slashStarComments(true);
        tokenizer.eolIsSignificant(false);
        try {
            while (true) {
                String token = nextToken(reader, tokenizer);
                if ("STRUCTURE".equals(token)) {

                    // End of input right after STRUCTURE is turned into a format error rather than
                    // the silent end of parsing that the outer EOF handler allows.
                    try {
                        token = nextToken(reader, tokenizer);
                    } catch (EOFException eof) {
                        token = null;
                    }
                    if (token == null) {
                        throw new FdlFormatException("Failed to find structure name at line " + tokenizer.lineno());
                    }
                    data = new FdlStructureDefinition(token);
                    trace("Reading data structure \"" + data.getName() + "\".");

                    // Skip DESCRIPTION / DOCUMENTATION clauses together with their values
                    do {
                        // Each DESCRIPTION or DOCUMENTATION keyword consumes the value that
                        // follows it; the first other token ends the loop.
                        token = nextToken(reader, tokenizer);
                        if ("DESCRIPTION".equals(token)) {
                            token = nextToken(reader, tokenizer);
                        } else if ("DOCUMENTATION".equals(token)) {
                            token = nextToken(reader, tokenizer);
                        } else
                            break;
                    } while (true);

                    // The token that ended the skip loop is the first member name or END, so it is
                    // replayed for the member loop condition.
                    pushBackToken();

                    while (!("END".equals(token = nextToken(reader, tokenizer)))) {
                        String memberName = token;
                        trace("Reading member declaration \"" + memberName + "\".");
                        token = nextToken(reader, tokenizer);
                        if (":".equals(token)) {
                            String type = nextToken(reader, tokenizer);
                            FdlMemberDeclaration member;
                            // Looks ahead one token: "[" or "(" starts an array size, anything
                            // else is pushed back as the start of the member's trailing clauses.
                            String azstr = nextToken(reader, tokenizer);
                            if ("[".equals(azstr) || "(".equals(azstr)) {
                                try {
                                    int size = Integer.parseInt(nextToken(reader, tokenizer));
                                    member = new FdlMemberDeclaration(memberName, type, size);
                                    // Discards the token after the size, the closing bracket in
                                    // well-formed input, without inspecting it.
                                    nextToken(reader, tokenizer);
                                } catch (NumberFormatException nfe) {
                                    throw new FdlFormatException("Invalid array size declared for member \"" + memberName + "\".");
                                }
                            } else {
                                pushBackToken();
                                member = new FdlMemberDeclaration(memberName, type);
                            }
                            trace("Processed member declaration: " + member);
                            data.addMember(member);
                            read_one_more: do {
                                token = nextToken(reader, tokenizer);
                                if ("DESCRIPTION".equals(token)) {
                                    token = nextToken(reader, tokenizer);
                                } else if ("DOCUMENTATION".equals(token)) {
                                    token = nextToken(reader, tokenizer);
                                } else {
                                    break read_one_more;
                                }
                            } while (true);
                            pushBackToken();
                            // For "Amount : LONG [5] DESCRIPTION 'x';" the clause loop eats
                            // DESCRIPTION and 'x', pushes back ";" and this read then confirms the
                            // terminator.
                            if (!";".equals(nextToken(reader, tokenizer))) {
                                throw new FdlFormatException("Failed to find closing ';' for declaration of member \"" + memberName + "\".");
                            }
                        } else {
                            throw new FdlFormatException(
                                "Failed to locate ':' following member name \"" + memberName + "\".");
                        }
                    }
                    trace("Processed data structure: " + data.dump());
                    definitions.put(data.getName(), data);
                    // Reset so that end of input between structures is treated as a normal finish
                    // by the EOF handler below.
                    data = null;
                }
            }
        } catch (EOFException eofe) {
            // EOF inside a structure is an error; EOF while data is null simply ends the loop and
            // the collected map is returned.
            if (data != null) {
                throw new EOFException("Error line " + tokenizer.lineno() + ": Unexpected EOF.");
            }
        } catch (FdlFormatException efe) {
            // Rewraps format errors, including those thrown above, with the tokenizer's current
            // line number.
            throw new FdlFormatException(
                "Error line " + tokenizer.lineno() + ": " + efe.getMessage() + ".");
        } catch (IOException ioe) {
            throw new IOException("Error line " + tokenizer.lineno() + ": " + ioe.getMessage() + ".");
        }
        return definitions;
    }

    private String nextToken(Reader reader, StreamTokenizer tokenizer) throws IOException {

        if (pushBackFlag) {
            pushBackFlag = false;
            return lastToken;
        } else {
            String token = null;
            tokenizer.nextToken();
            if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                throw new EOFException();
            } else if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                token = tokenizer.sval;
            } else if ((char) tokenizer.ttype == '\'') {
                token = tokenizer.sval;
            } else if ((char) tokenizer.ttype == '"') {
                // Double quote is an ordinary character here, so the text up to the next '"' or
                // end of input is read straight from the reader.
                StringBuffer buffer = new StringBuffer();
                int ch;
                while ((ch = reader.read()) >= 0) {
                    if ((char) ch == '"') {
                        break;
                    } else {
                        buffer.append((char) ch);
                    }
                }
                token = buffer.toString();
            } else if (tokenizer.ttype > 0) {
                token = "" + (char) tokenizer.ttype;
            }
            lastToken = token;
            return token;
        }
    }

    private void pushBackToken() {
        pushBackFlag = true;
    }

    public void trace(String msg) {
    }

}
