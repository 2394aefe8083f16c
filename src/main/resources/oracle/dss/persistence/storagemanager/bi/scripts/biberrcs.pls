-- Package BISM_ERRORCODES. The catalog's operations run in the Java storage manager,
-- so it holds nothing the project calls; it is the package UpgradeCatalog compiles.
create or replace package BISM_ERRORCODES as
end BISM_ERRORCODES;
/
