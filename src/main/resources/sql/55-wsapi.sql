-- Web part of the runtime (brisaren.jade.servlet): HTTP monitoring rows (the mapping table JADERSDM is in 50-services.sql).
-- One row per monitored request (JadeMonitorFilter): id = timestamp in ms, dd yyyyMMdd, tt HHmmss, dow 1 (Sunday) to 7.
CREATE TABLE JADEMONW (id BIGINT, dd NUMERIC(8,0), tt NUMERIC(6,0), dow NUMERIC(1,0), host VARCHAR(255),
    addr VARCHAR(64), proxy VARCHAR(255), server VARCHAR(255), port INT, method VARCHAR(16), prot VARCHAR(32),
    url VARCHAR(4000), serv VARCHAR(255), act VARCHAR(255), status INT, millis BIGINT);
