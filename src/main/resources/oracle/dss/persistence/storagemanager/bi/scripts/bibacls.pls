-- Package BISM_ACCESS_CONTROL. The catalog's operations run in the Java storage manager,
-- so it holds nothing the project calls; it is the package UpgradeCatalog compiles.
create or replace package BISM_ACCESS_CONTROL as
end BISM_ACCESS_CONTROL;
/
