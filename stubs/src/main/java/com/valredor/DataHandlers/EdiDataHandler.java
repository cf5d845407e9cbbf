// Stand-in for the broker host's EDI data handler: an X12 or EDIFACT interchange to a business
// object. The object's definition is named after the standard and the first transaction set or
// message type in the text ("X12_850", "EDIFACT_ORDERS"); each of its attributes named after a
// segment tag takes the first such segment's elements, as written after the tag ("BEG" takes
// "00*SA*PO1001**20261201" of "BEG*00*SA*PO1001**20261201~").
package com.valredor.DataHandlers;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.valredor.DataHandlers.Exceptions.CW_BOFormatException;
import com.valredor.DataHandlers.Exceptions.NotImplementedException;

import java.io.Reader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class EdiDataHandler extends DataHandler {

	public BusinessObjectInterface getBO(Reader reader, Object config) throws Exception {
		StringWriter text = new StringWriter();
		reader.transferTo(text);
		String edi = text.toString().trim();
		boolean x12 = edi.startsWith("ISA");
		if (!x12 && !edi.startsWith("UNA") && !edi.startsWith("UNB")) {
			throw new CW_BOFormatException("Neither an X12 nor an EDIFACT interchange");
		}
		char element = edi.charAt(3);
		char segment = '\'';
		char component = ':';
		if (x12) {
			// ISA has 16 elements; the character after its one-character last element ends it
			int at = -1;
			for (int n = 0; n < 16; n++) {
				at = edi.indexOf(element, at + 1);
			}
			segment = edi.charAt(at + 2);
		} else if (edi.startsWith("UNA")) {
			component = edi.charAt(3);
			element = edi.charAt(4);
			segment = edi.charAt(8);
			edi = edi.substring(9);
		}
		String[] segments = edi.split(Pattern.quote(String.valueOf(segment)));
		BusinessObjectInterface bo = null;
		Set<String> done = new HashSet<String>();
		for (int pass = 0; pass < 2; pass++) {
			for (String s : segments) {
				s = s.trim();
				int end = s.indexOf(element);
				String tag = end < 0 ? s : s.substring(0, end);
				String rest = end < 0 ? "" : s.substring(end + 1);
				if (pass == 0 && bo == null && tag.equals(x12 ? "ST" : "UNH")) {
					String[] elements = rest.split(Pattern.quote(String.valueOf(element)));
					String type = x12 ? elements[0] : elements[1].split(Pattern.quote(String.valueOf(component)))[0];
					bo = JavaConnectorUtil.createBusinessObject((x12 ? "X12_" : "EDIFACT_") + type);
				} else if (pass == 1 && bo != null && done.add(tag)) {
					for (int i = 0; i < bo.getAttrCount(); i++) {
						if (bo.getAttrName(i).equals(tag) && !bo.getAttrDesc(i).isObjectType()) {
							bo.setAttrValue(i, rest);
						}
					}
				}
			}
		}
		if (bo == null) {
			throw new CW_BOFormatException("No transaction set or message in the interchange");
		}
		return made(bo);
	}

	public String getStringFromBO(BusinessObjectInterface bo, Object config) throws Exception {
		throw new NotImplementedException("No EDI from a business object");
	}
}
