-- Package BISM_ACCESS_CONTROL, one of the packages UpgradeCatalog compiles. The catalog's
-- operations run in the Java storage managers, so the project calls nothing in it.
create or replace package BISM_ACCESS_CONTROL as
end BISM_ACCESS_CONTROL;
/
