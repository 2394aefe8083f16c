-- Package BISM_ERRORCODES, one of the packages UpgradeCatalog compiles. The catalog's
-- operations run in the Java storage managers, so the project calls nothing in it.
create or replace package BISM_ERRORCODES as
end BISM_ERRORCODES;
/
