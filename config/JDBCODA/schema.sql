-- A small sales database for the JDBC ODA (H2): two tables joined by a foreign key, a view,
-- a stored procedure and a synonym, all in the schema SALES. It is run by the H2 URL's
-- INIT=RUNSCRIPT, so every statement may run again on a database that has it.
CREATE SCHEMA IF NOT EXISTS SALES;

CREATE TABLE IF NOT EXISTS SALES.CUSTOMER (
	CUST_ID INTEGER NOT NULL PRIMARY KEY,
	NAME VARCHAR(40) NOT NULL,
	EMAIL VARCHAR(80),
	CREATED DATE
);

CREATE TABLE IF NOT EXISTS SALES.ORDERS (
	ORDER_ID INTEGER NOT NULL PRIMARY KEY,
	CUST_ID INTEGER NOT NULL REFERENCES SALES.CUSTOMER (CUST_ID),
	ITEM VARCHAR(20) NOT NULL,
	QUANTITY SMALLINT,
	PRICE DOUBLE PRECISION
);

CREATE OR REPLACE VIEW SALES.CUSTOMER_ORDERS AS
	SELECT C.CUST_ID, C.NAME, O.ORDER_ID, O.ITEM, O.QUANTITY
	FROM SALES.CUSTOMER C JOIN SALES.ORDERS O ON O.CUST_ID = C.CUST_ID;

-- Adds an order (H2 lists the parameters of a void procedure as P1, P2, ...).
CREATE ALIAS IF NOT EXISTS SALES.ADD_ORDER AS $$
void addOrder(java.sql.Connection conn, int orderId, int custId, String item) throws java.sql.SQLException {
	java.sql.PreparedStatement ps = conn.prepareStatement("INSERT INTO SALES.ORDERS (ORDER_ID, CUST_ID, ITEM) VALUES (?, ?, ?)");
	ps.setInt(1, orderId);
	ps.setInt(2, custId);
	ps.setString(3, item);
	ps.executeUpdate();
}
$$;

CREATE SYNONYM IF NOT EXISTS SALES.CLIENT FOR SALES.CUSTOMER;
