-- Package BISM_CALC_FILTER, one of the packages UpgradeCatalog compiles. The catalog's
-- operations run in the Java storage managers, so the project calls nothing in it.
create or replace package BISM_CALC_FILTER as
end BISM_CALC_FILTER;
/
