-- Package BISM_EXPORT_WRITER. The catalog's operations run in the Java storage manager,
-- so it holds nothing the project calls; it is the package UpgradeCatalog compiles.
create or replace package BISM_EXPORT_WRITER as
end BISM_EXPORT_WRITER;
/
