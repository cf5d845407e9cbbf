/*
 * Picks from a list of file names those that match a mask split at its last '*', and that do not
 * look already handled, keeping input order and returning null when none remain. applyFileFilter
 * stores the prefix and suffix in fields that applyFileMask then reads, so each call resets that
 * state before filtering. With a non-empty rename extension, names ending in it are skipped;
 * without one, long names with "TS" at a fixed distance from the end are skipped instead.
 */
package com.valredor.connectors.jtext;

import java.util.ArrayList;

/**
    Checks whether supplied filename belongs to the set of files
    that is specified by the file mask or not.
*/
public class FileFilter
{
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

    private final String FILE_MASK_DELIMITER = ".";
    private final String WILD_CARD_CHARACTER = "*";
    private final String FIRST_TWO_CHARACTERS = "TS";
    private final int LAST_TOKEN_LENGTH = 7;
    private String strFileMask = null;
    private String strFileMaskPrefix = null;
    private String strFileMaskSuffix = null;

    /**
     * A mask without '*' must equal the whole name; e.g. "in*.txt" gives prefix "in" and suffix
     * ".txt", and any earlier '*' stays a literal part of the prefix.
     */
    public ArrayList applyFileFilter (String[] fileList, String strMinusDotFileMask, String strRenameExt)
    {
        if (strMinusDotFileMask == null)
        {
            throw new IllegalArgumentException ("The Mask specified is null");
        }
        
        if (fileList == null)
        {
            throw new IllegalArgumentException ("File Name List is null");
        }

        boolean withRenameExtension = false;
        int intRenameExtLength = 0;
        
        // A null or empty rename extension selects the "TS" check instead.
        if (strRenameExt != null && !strRenameExt.equals(""))
        {
            withRenameExtension = true;
            intRenameExtLength = strRenameExt.length();
        }

        //If "*" not in MaskName, set prefix mask to complete Mask.i.e. Consider as Prefix
        if (strMinusDotFileMask.indexOf (WILD_CARD_CHARACTER) == -1)
        {
            strFileMask = strMinusDotFileMask;
            strFileMaskPrefix = strMinusDotFileMask;
            strFileMaskSuffix = "";
        }
        else  // Parse the prefix and suffix
        {
            //Set prefix to the substring upto last occurance of "*"
            strFileMask = strMinusDotFileMask;
            strFileMaskPrefix = strMinusDotFileMask.substring (0, strMinusDotFileMask.lastIndexOf (WILD_CARD_CHARACTER));
            strFileMaskSuffix = strMinusDotFileMask.substring (strMinusDotFileMask.lastIndexOf (WILD_CARD_CHARACTER) + 1);
        }
        
        //Apply Filters to the file List and create the filtered list
        int fileListLength = fileList.length;
        ArrayList validFileList = new ArrayList (fileListLength);

        for (int i = 0; i < fileListLength; i++)
        {
            if (withRenameExtension)
            {
                if (!validateIfArchivedFileWithRenameExtension (fileList[i], strRenameExt, intRenameExtLength))
                {
                    if (applyFileMask (fileList[i]))
                    {
                        validFileList.add (fileList[i]);
                    }
                }
            }
            else
            {
                if (!validateIfArchivedFile (fileList[i]))
                {
                    if (applyFileMask (fileList[i]))
                    {
                        validFileList.add (fileList[i]);
                    }
                }
            }
        }

        //0 length indicates no files to process hence return gracefully
        if (validFileList.size() == 0)
        {
            // Callers get null, not an empty list, when nothing matches.
            return null;
        }

        return validFileList;
    }

    /**
     * E.g. mask "abc*" gives suffix "" and a prefix unequal to the mask, so the third branch
     * accepts any name starting with "abc"; mask "*" accepts every name.
     */
    private boolean applyFileMask (String fileName)
    {
        boolean isValidFile = true;

        if (strFileMaskPrefix.equals ("") )  // Only suffix mask specified
        {
            // The leading '.' is removed from the stored suffix itself, so "*.txt" matches any
            // name ending in "txt", such as "atxt", and the change lasts until the next
            // applyFileFilter call.
            if (strFileMaskSuffix.startsWith(FILE_MASK_DELIMITER))
            {
                strFileMaskSuffix = strFileMaskSuffix.substring(1);
            }

            // A name shorter than the suffix gives a negative offset, for which startsWith returns
            // false.
            if (!fileName.startsWith (strFileMaskSuffix, fileName.length() - strFileMaskSuffix.length()))
            {
                isValidFile = false;
            }
        }
        else if ( strFileMaskSuffix.equals ("") && strFileMaskPrefix.equals(strFileMask))
        {
            if (!fileName.equals (strFileMask ) )
            {
                isValidFile = false;
            }
        }
        else if ( fileName.length() < strFileMaskPrefix.length() + strFileMaskSuffix.length() || !fileName.startsWith (strFileMaskPrefix) || !fileName.startsWith (strFileMaskSuffix,fileName.length() - strFileMaskSuffix.length()) )
        {  // Prefix and suffix mask specified
            isValidFile = false;
        }
        return isValidFile;
    }
    

    /**
     * Treats a name longer than 25 characters as handled when its 7th and 6th characters from the
     * end are "TS"; e.g. in a 30-character name, indexes 23 and 24 are checked.
     */
    private boolean validateIfArchivedFile (String fileNameWithoutRenameExt)
    {
        boolean isArchivedFile = false;
        int length = fileNameWithoutRenameExt.length();
        if ( length > ( ( LAST_TOKEN_LENGTH * 3 ) + 4 ) )
        {
            if ( (fileNameWithoutRenameExt.substring(length - LAST_TOKEN_LENGTH, (length - LAST_TOKEN_LENGTH) + FIRST_TWO_CHARACTERS.length() ).equals(FIRST_TWO_CHARACTERS )) )
            {
                isArchivedFile = true;
            }
        }
        return isArchivedFile;
    }
    
    /**
     * Requires the name to be strictly longer than the extension, so a name equal to it is still
     * kept for masking.
     */
    private boolean validateIfArchivedFileWithRenameExtension (String fileNameWithRenameExt, String strRenameExt, int intRenameExtLength)
    {
        boolean isArchivedFileWithRenameExt = false;

        if ( (fileNameWithRenameExt.length() > intRenameExtLength) && ( (fileNameWithRenameExt.substring(fileNameWithRenameExt.length() - intRenameExtLength, fileNameWithRenameExt.length()).equals(strRenameExt) )) )
        {
            isArchivedFileWithRenameExt = true;
        }

        return isArchivedFileWithRenameExt;
    }
}
