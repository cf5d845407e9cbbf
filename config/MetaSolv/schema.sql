-- The MetaSolv event database (H2 in Oracle mode): the event table that the gateway servers write
-- and the connector polls, its archive and the sequence of event ids. For example:
--   java -cp h2.jar org.h2.tools.RunScript -url "jdbc:h2:./target/metasolv/events;MODE=Oracle" \
--        -user cwuser -password secret1 -script config/MetaSolv/schema.sql
CREATE SEQUENCE s_xworlds_event_id;
CREATE TABLE xworlds_events (
	event_id NUMBER(19) PRIMARY KEY,
	connector_id NUMBER(10),
	object_key VARCHAR2(255) NOT NULL,
	object_name VARCHAR2(80) NOT NULL,
	object_verb VARCHAR2(40) NOT NULL,
	event_priority NUMBER(10) DEFAULT 0 NOT NULL,
	event_time DATE DEFAULT SYSDATE NOT NULL,
	event_status NUMBER(10) DEFAULT 0 NOT NULL,
	event_comment VARCHAR2(255)
);
CREATE TABLE xworlds_archive_events (
	event_id NUMBER(19),
	connector_id NUMBER(10),
	object_key VARCHAR2(255),
	object_name VARCHAR2(80),
	object_verb VARCHAR2(40),
	event_priority NUMBER(10),
	event_time DATE,
	archive_time DATE,
	event_status NUMBER(10),
	event_comment VARCHAR2(255)
);
