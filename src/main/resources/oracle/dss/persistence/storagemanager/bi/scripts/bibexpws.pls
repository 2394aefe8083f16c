-- Package BISM_EXPORT_WRITER, one of the packages UpgradeCatalog compiles. The catalog's
-- operations run in the Java storage managers, so the project calls nothing in it.
create or replace package BISM_EXPORT_WRITER as
end BISM_EXPORT_WRITER;
/
