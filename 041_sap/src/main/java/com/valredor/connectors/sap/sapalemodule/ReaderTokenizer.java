/*
 * Splits text from a Reader into tokens at any of a fixed set of delimiter chars, reading input
 * into a growing buffer on demand instead of requiring the whole string up front. scanToken and
 * skipDelimiters walk a shared window of the buffer, running from curPos to lstPos, and refill it
 * when they reach its end. hasMoreTokens caches the next token start in newPos, which nextToken
 * then consumes. Calling nextToken alone also works, since it skips delimiters itself when nothing
 * is cached.
 */
package com.valredor.connectors.sap.sapalemodule;

import java.io.IOException;
import java.io.Reader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ReaderTokenizer extends StringTokenizer {

  private Reader rdr;
  private char[] buf;
  private int curPos;
  private int lstPos;
  /**
   * newPos is -1 when no token start is cached. endPos stays -1 until the reader reports end of
   * input, and then holds the index just past the last char read.
   */
  private int newPos = -1;
  private int endPos = -1;
  private char[] delimiters;
  private boolean includeDelimeterFlag = false;
  private char maxDelimChar;

  public ReaderTokenizer(final Reader rdr, final String delim) {
    // The superclass gets an empty string, so its own token state is never used, and the
    // tokenizing methods it exposes are overridden here.
    super("", delim);
    this.rdr = rdr;
    this.delimiters = delim.toCharArray();
    for (int i = 0; i < delimiters.length; i++) {
      // Tracking the largest delimiter lets isCharDelimiter reject any higher char without
      // scanning the array.
      if (this.maxDelimChar < delimiters[i]) {
        maxDelimChar = delimiters[i];
      }
    }
    buf = new char[2048];
    curPos = 0;
    lstPos = 0;
  }

  private boolean isCharDelimiter(char ch) {
    if (ch <= maxDelimChar) {
      for (int i = 0; i < delimiters.length; i++) {
        if (ch == delimiters[i]) {
          return true;
        }
      }
    }
    return false;
  }

  private int scanToken(int pos) {
    while (true) {
      if (pos == this.lstPos) {
        if (this.endPos >= 0) {
          return this.endPos;
        }
        char[] cbuf;
        // Unconsumed chars are kept at the buffer front. With 2048 slots, curPos 1500 and lstPos
        // 2048, the 548 chars are shifted down, and pos 2048 becomes 548. With curPos 500, the
        // 1548 chars exceed half the buffer, so they go into a new 4096-char array.
        if (lstPos - curPos > buf.length / 2) {
          cbuf = new char[buf.length * 2];
          System.arraycopy(buf, curPos, cbuf, 0, lstPos - curPos);
          buf = cbuf;
        } else {
          System.arraycopy(buf, curPos, buf, 0, lstPos - curPos);
        }
        pos -= curPos;
        lstPos -= curPos;
        curPos = 0;
        int len = 0;
        try {
          len = rdr.read(buf, lstPos, buf.length - lstPos);
        } catch (IOException ie) {
          throw new NoSuchElementException();
        }
        // Recording endPos here means later scans at the data end return it without reading again.
        if (len <= 0) {
          this.endPos = lstPos;
          return pos;
        } else {
          lstPos += len;
        }
      }
      if (isCharDelimiter(this.buf[pos])) {
        return pos;
      }
      pos++;
    }
  }

  private int skipDelimiters(int pos) {
    while (true) {
      if (pos == this.lstPos) {
        if (this.endPos >= 0) {
          return this.endPos;
        }
        char[] cbuf;
        // This refill mirrors scanToken, so pos stays valid after the window is rebased.
        if (lstPos - curPos > buf.length / 2) {
          cbuf = new char[buf.length * 2];
          System.arraycopy(buf, curPos, cbuf, 0, lstPos - curPos);
          buf = cbuf;
        } else {
          System.arraycopy(buf, curPos, buf, 0, lstPos - curPos);
        }
        pos -= curPos;
        lstPos -= curPos;
        curPos = 0;
        int len = 0;
        try {
          len = rdr.read(buf, lstPos, buf.length - lstPos);
        } catch (IOException ie) {
          throw new NoSuchElementException();
        }
        if (len <= 0) {
          this.endPos = lstPos;
          return pos;
        } else {
          lstPos += len;
        }
      }
      if (isCharDelimiter(this.buf[pos])) {
        pos++;
      } else {
        return pos;
      }
    }
  }

  public boolean hasMoreTokens() {
    this.newPos = skipDelimiters(this.curPos);
    if (this.endPos < 0 || this.newPos < this.endPos) {
      return true;
    }
    return false;
  }

  public String nextToken() {
    /*
     * If next position already computed in hasMoreTokens() and newPos is a valid position, then return the token found there and erase the newPos.
     */
    if (newPos >= 0) {
      this.curPos = newPos;
    } else {
      this.curPos = skipDelimiters(this.curPos);
    }
    this.newPos = -1;

    // This throws when only delimiters remain before end of input.
    if (this.endPos >= 0 && this.curPos >= this.endPos) {
      throw new NoSuchElementException();
    }
    int tokenPos = scanToken(this.curPos);
    String ret = new String(buf, this.curPos, tokenPos - this.curPos);
    // curPos is left on the delimiter that ended the token, and the next skipDelimiters call
    // passes over it.
    this.curPos = tokenPos;
    return ret;
  }

  public boolean hasMoreElements() {
    return hasMoreTokens();
  }

  public Object nextElement() {
    return nextToken();
  }

  /**
   * @exception NoSuchElementException always, changing the delimiters is not supported by this class.
   */
  public String nextToken(String delim) {
    throw new NoSuchElementException();
  }

  /**
   * Returns -1 because we do not know the number in advance.
   */
  public int countTokens() {
    return -1;
  }
}
