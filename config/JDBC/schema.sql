-- Schema of the JDBC connector's sample database (H2): the event, archive and unique-id tables
-- that the connector reads, the tables of the sample definitions and the stored procedure that
-- the AfterCreateSP attribute of JDBC_Customer names. Create the database with H2's RunScript,
-- for example:
--   java -cp h2.jar org.h2.tools.RunScript -url jdbc:h2:./target/jdbc/sample -user cwuser \
--        -password secret1 -script config/JDBC/schema.sql
CREATE TABLE xworlds_events (
	event_id INT PRIMARY KEY,
	connector_id VARCHAR(40),
	object_key VARCHAR(255) NOT NULL,
	object_name VARCHAR(40) NOT NULL,
	object_verb VARCHAR(40) NOT NULL,
	event_priority INT DEFAULT 0 NOT NULL,
	event_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
	event_status INT DEFAULT 0 NOT NULL,
	event_comment VARCHAR(255)
);
CREATE TABLE xworlds_archive_events (
	event_id INT,
	connector_id VARCHAR(40),
	object_key VARCHAR(255),
	object_name VARCHAR(40),
	object_verb VARCHAR(40),
	event_priority INT,
	event_time TIMESTAMP,
	archive_time TIMESTAMP,
	event_status INT,
	event_comment VARCHAR(255)
);
-- One row: the next unique id of each UID=CW.<column> attribute.
CREATE TABLE xworlds_uid (
	cust_id INT,
	line_id INT
);
INSERT INTO xworlds_uid VALUES (1000, 1);

CREATE TABLE jdbc_address (
	addr_id INT PRIMARY KEY,
	street VARCHAR(40)
);
CREATE TABLE jdbc_customer (
	cust_id INT PRIMARY KEY,
	name VARCHAR(40),
	addr_id INT,
	status CHAR(1) DEFAULT 'A'
);
CREATE TABLE jdbc_line (
	line_id INT PRIMARY KEY,
	cust_id INT REFERENCES jdbc_customer(cust_id),
	item VARCHAR(20),
	cust_name VARCHAR(40)
);
CREATE TABLE jdbc_audit (
	cust_id INT,
	name VARCHAR(40)
);
CREATE ALIAS audit_customer AS $$
void audit(java.sql.Connection c, Integer id, String name) throws java.sql.SQLException {
	java.sql.PreparedStatement p = c.prepareStatement("INSERT INTO jdbc_audit VALUES (?, ?)");
	p.setObject(1, id);
	p.setString(2, name);
	p.executeUpdate();
	p.close();
}
$$;
