-- Package BISM_CALC_FILTER. The catalog's operations run in the Java storage manager,
-- so it holds nothing the project calls; it is the package UpgradeCatalog compiles.
create or replace package BISM_CALC_FILTER as
end BISM_CALC_FILTER;
/
