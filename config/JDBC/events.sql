-- Sample events for a poll after requests.txt has run (load with RunScript like schema.sql).
INSERT INTO xworlds_events (event_id, object_key, object_name, object_verb, event_priority, event_time, event_status)
VALUES (1, '1000', 'JDBC_Customer', 'Create', 0, TIMESTAMP '2024-01-02 10:00:00', 0),
	(2, '7', 'JDBC_Customer', 'Update', 0, TIMESTAMP '2024-01-02 10:01:00', 0),
	(3, '99', 'JDBC_Customer', 'Delete', 0, TIMESTAMP '2024-01-02 10:02:00', 0),
	(4, '70', 'JDBC_Address', 'Create', 0, TIMESTAMP '2024-01-02 10:03:00', 0),
	(5, '55', 'JDBC_Customer', 'Update', 0, TIMESTAMP '2024-01-02 10:04:00', 0);
