package com.valredor.connectors.sap.bapimodule;

import java.util.Vector;

/**
 * The parsed application specific information of a dynamic retrieve business object: one
 * attribute info per attribute position, and the status "complete" once built.
 */
public class JDBCAppSpecInfo {

	private Vector attributeInfo;
	private String status = "";

	public JDBCAppSpecInfo(int size) {
		attributeInfo = new Vector(size);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getAttrVecSize() {
		return attributeInfo.size();
	}

	public JDBCAttributeInfo getAttributeInfo(int idx) {
		return (JDBCAttributeInfo) attributeInfo.elementAt(idx);
	}

	public void setAttributeInfo(JDBCAttributeInfo attrInfo, int pos) {
		if (pos < attributeInfo.size()) {
			attributeInfo.setElementAt(attrInfo, pos);
		} else {
			attributeInfo.setSize(pos);
			attributeInfo.addElement(attrInfo);
		}
	}
}
