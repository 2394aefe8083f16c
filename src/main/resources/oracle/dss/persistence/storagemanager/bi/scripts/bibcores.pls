-- Package BISM_CORE, one of the packages UpgradeCatalog compiles. The catalog's
-- operations run in the Java storage managers, so the project calls nothing in it.
create or replace package BISM_CORE as
end BISM_CORE;
/
