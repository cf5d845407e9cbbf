/*
 * Orders File objects by lastModified time, oldest first; any other argument type fails the cast.
 */
package com.valredor.connectors.jtext;

import java.io.File;
import java.util.Comparator;

    public class FileTimestampComparator implements Comparator
    {
        /**
         * Files with equal modification times compare as 0.
         */
        public int compare ( Object f1, Object f2 )
        {
            if ( ((File)f1).lastModified() < ((File)f2).lastModified() )
            {
                return -1;
            }
            else if ( ((File)f1).lastModified() == ((File)f2).lastModified() )
            {
                return 0;
            }
            else if ( ((File)f1).lastModified() > ((File)f2).lastModified() )
            {
                return 1;
            }
            return -1;
        }

        /**
         * Reports this comparator as unequal to every object, itself included.
         */
        public boolean equals (Object o)
        {
            return false;
        }
    }
