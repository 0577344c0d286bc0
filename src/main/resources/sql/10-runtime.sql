-- Runtime (brisaren.jade): application properties, journal, id counters and blobs of the persistence manager.
-- Application properties (JadePropertiesService, application.properties.in.db).
CREATE TABLE JADEPROP (PROPNAME VARCHAR(255) NOT NULL PRIMARY KEY, PROPVAL VARCHAR(4000));
-- Journal (JadeJournal.write).
CREATE TABLE JADEJRN (IDJRN BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, MSG VARCHAR(4000),
    TSJRN TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);
-- Id counters of the persistence manager (TBNAME = table or PID + identifier name).
CREATE TABLE JADEINCR (TBNAME VARCHAR(40) NOT NULL PRIMARY KEY, INCVAL NUMERIC(15,0) NOT NULL, PSPY VARCHAR(24));
-- Serialized, zipped blobs in chunks (IDBLOB = <model class>_<attribute>_<id>).
CREATE TABLE FWBLOB (IDBLOB VARCHAR(255) NOT NULL, SEQUENCE NUMERIC(9,0) NOT NULL, CONTENT BLOB, PSPY VARCHAR(24),
    PRIMARY KEY (IDBLOB, SEQUENCE));
