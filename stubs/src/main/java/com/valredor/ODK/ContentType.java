// Stand-in for the ODK's ContentType: the kinds of content an agent generates.
package com.valredor.ODK;

public enum ContentType {
	BusinessObject, BinaryFile
}
