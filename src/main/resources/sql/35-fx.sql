-- FX paramdoc: the group MASTER (id 1) read by the paramdoc page and FXImportStructureImpl; the FWDCON counter
-- starts after it.
INSERT INTO FWDCON (IDCONF, LABEL) VALUES (1, 'MASTER');
INSERT INTO FWINCP (PINCID, PCOSID, PINCAN, PINCIA, PINCVA) VALUES ('FWDCON', 0, 0, '', 1);
