-- Package BISM_EXPORT_READER, one of the packages UpgradeCatalog compiles. The catalog's
-- operations run in the Java storage managers, so the project calls nothing in it.
create or replace package BISM_EXPORT_READER as
end BISM_EXPORT_READER;
/
