-- Job server (brisaren.jade.job): JDBC job datastore and job monitoring rows.
-- Jobs of JadeJobDatastoreJdbc (serialized JadeJobInfo, read back with getBlob).
CREATE TABLE JADEJOB (jid VARCHAR(64) NOT NULL PRIMARY KEY, jstate VARCHAR(40), jqueue VARCHAR(64), jobj LONGBLOB);
-- One row per finished or failed job (JadeJobMonitorUtil.saveJdbc): dates yyyyMMdd, times HHmmss[SSS].
CREATE TABLE JADEMONJ (juid VARCHAR(64), dd NUMERIC(8,0), tt NUMERIC(6,0), dow NUMERIC(1,0), classname VARCHAR(255),
    owner VARCHAR(64), queue VARCHAR(64), ddcreation NUMERIC(8,0), ttcreation NUMERIC(9,0), ddstart NUMERIC(8,0),
    ttstart NUMERIC(9,0), ddend NUMERIC(8,0), ttend NUMERIC(9,0), err VARCHAR(4000), millis BIGINT);
