-- The relationship SAPTid of the TID collaboration: its roles Event and Request, each a table of
-- participants (Relationship in stubs/.../Server/RelationshipServices).
CREATE TABLE IF NOT EXISTS SAPTid_Event_T (INSTANCEID INT PRIMARY KEY, BUSOBJTYPE VARCHAR(80),
    TransactionId VARCHAR(40), RequestId VARCHAR(255), TidStatus VARCHAR(20), WipFileName VARCHAR(255),
    EventFileName VARCHAR(255));
CREATE TABLE IF NOT EXISTS SAPTid_Request_T (INSTANCEID INT PRIMARY KEY, BUSOBJTYPE VARCHAR(80),
    TransactionId VARCHAR(40), RequestId VARCHAR(255), TidStatus VARCHAR(20));
