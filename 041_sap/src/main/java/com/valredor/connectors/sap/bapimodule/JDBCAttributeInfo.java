package com.valredor.connectors.sap.bapimodule;

/**
 * The parsed application specific information of one attribute of a dynamic retrieve business
 * object: table (TN=), column (CN=), foreign key attribute (FK=), operand (OP=) and not-required
 * flag (NR=X).
 */
public class JDBCAttributeInfo {

	private String tableName;
	private String columnName;
	private String foreignKeyAttribute;
	private String operand = "EQ";
	private boolean notRequired;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getForeignKeyAttribute() {
		return foreignKeyAttribute;
	}

	public void setForeignKeyAttribute(String foreignKeyAttribute) {
		this.foreignKeyAttribute = foreignKeyAttribute;
	}

	public String getOperand() {
		return operand;
	}

	public void setOperand(String operand) {
		this.operand = operand;
	}

	public void setNotRequiredFlag(boolean notRequired) {
		this.notRequired = notRequired;
	}
}
