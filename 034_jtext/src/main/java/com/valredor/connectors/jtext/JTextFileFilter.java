/*
 * Filters file names in a directory listing by extension, counting each accepted name and
 * rejecting all names once that count passes a cap derived from the poll quantity. The count and
 * cap are static, so every instance shares them, and each new filter resets the count.
 */
package com.valredor.connectors.jtext;

import com.valredor.connectors.utils.ConnectorUtil;

import java.io.File;
import java.io.FilenameFilter;

public class JTextFileFilter implements FilenameFilter
{
    public static final String COPYRIGHT =
      "(C) Copyright IBM Corporation 2003.";

    private static final int PQ_MULTIPLIER = 10;

    private String extension;
    /**
     * The one-argument constructor resets this count but keeps any cap set earlier.
     */
    private static int acceptAmount;
    private static int pollQuantity;
    private static int pollMultiplier;
    
    public JTextFileFilter(String extension, int pollQuantity)
    {
        this.extension = extension;
        this.acceptAmount = 0;
        this.pollQuantity = pollQuantity;
        // With pollQuantity 5 the cap is 50; a cap of 0 disables the limit.
        this.pollMultiplier = (this.pollQuantity * PQ_MULTIPLIER);
    }

    public JTextFileFilter(String extension)
    {
        this.extension = extension;
        this.acceptAmount = 0;
    }
    
    public boolean accept(File dir, String filename)
    {
        String ext = ConnectorUtil.getFileExtension(filename);
        // The count is checked before it is incremented, so with a cap of 50, 51 names pass.
        if(pollMultiplier != 0 && acceptAmount > pollMultiplier)
        {
            return false;
        }
        if(extension == null || extension.equals("*") || extension.equals(""))
        {
            //there is no filter for file extension
            acceptAmount++;
            return true;
        }
        else if(ext != null && ext.equals(extension))
        {
            //file filter is valid for file extension
            acceptAmount++;
            return true;
        }
        else
        {
            //file filter is not valid for file extension
            return false;
        }
    }
}
