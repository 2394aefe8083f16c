-- Package BISM_CONSTANTS, one of the packages UpgradeCatalog compiles. The catalog's
-- operations run in the Java storage managers, so the project calls nothing in it.
create or replace package BISM_CONSTANTS as
end BISM_CONSTANTS;
/
