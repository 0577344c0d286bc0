-- File services, document stores (brisaren.jade.fs, brisaren.jade.ged).
-- Files of the jdbc: scheme (fs.service.jdbc.JadeFsService): entries, data parts and attributes.
CREATE TABLE JADEVFS (JNAME VARCHAR(512) NOT NULL PRIMARY KEY, JTYPE VARCHAR(10) NOT NULL, JDATE BIGINT, JSIZE BIGINT);
CREATE TABLE JADEVFSD (JNAME VARCHAR(512) NOT NULL, JPART INT NOT NULL, JDATA LONGBLOB, PRIMARY KEY (JNAME, JPART));
CREATE TABLE JADEVFSV (JNAME VARCHAR(512) NOT NULL, JAKEY VARCHAR(255) NOT NULL, JAVAL VARCHAR(4000),
    PRIMARY KEY (JNAME, JAKEY));
-- Mappings of the rsd GED adapter and of JadeHttpMappingServlet (key MAPF, value MAPT).
CREATE TABLE JADERSDM (MAPF VARCHAR(255) NOT NULL PRIMARY KEY, MAPT VARCHAR(4000));
-- Users of the document store read by the airs and ccvd GED adapters (airs.jdbc.url / airs.jdbc.schema).
CREATE TABLE users (usr_id INT NOT NULL PRIMARY KEY, usr_login VARCHAR(64) NOT NULL, usr_password VARCHAR(255));
CREATE TABLE user_orga (usr_id INT NOT NULL, org_id VARCHAR(64) NOT NULL, PRIMARY KEY (usr_id, org_id));
-- Stand-in of the GroupDoc open API called by the groupdoc GED adapter (library = this database). DDAPI155P takes
-- the fixed-width request of API 155, whose document base sits at position 1019 (5 characters): a known base
-- (GEDBASE) has the request kept in GEDCALL for the workstation's viewer and the answer ''; another gets 'BDI'.
CREATE TABLE GEDBASE (CDBDO VARCHAR(5) NOT NULL PRIMARY KEY, DESCR VARCHAR(80));
INSERT INTO GEDBASE (CDBDO, DESCR) VALUES ('AFFIL', 'Affilies');
CREATE TABLE GEDCALL (IDCALL BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, INAPI VARCHAR(4000) NOT NULL,
    TSCALL TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);
DELIMITER //
CREATE PROCEDURE DDAPI155P(IN USERID CHAR(7), IN INAPI VARCHAR(4000), IN RESERVED VARCHAR(512),
    OUT OUTAPI VARCHAR(512))
BEGIN
    IF NOT EXISTS (SELECT 1 FROM GEDBASE WHERE CDBDO = TRIM(SUBSTRING(INAPI, 1019, 5))) THEN
        SET OUTAPI = 'BDI';
    ELSE
        INSERT INTO GEDCALL (INAPI) VALUES (INAPI);
        SET OUTAPI = '';
    END IF;
END//
DELIMITER ;
-- Index rows of the infostore GED adapter (jdbc.table INFOSTORE): one column per import index of the service.
CREATE TABLE INFOSTORE (ISUUID VARCHAR(64) NOT NULL PRIMARY KEY, ISSERV VARCHAR(64), ISDOCT VARCHAR(20),
    ISENTR VARCHAR(20), ISDATE VARCHAR(8));
