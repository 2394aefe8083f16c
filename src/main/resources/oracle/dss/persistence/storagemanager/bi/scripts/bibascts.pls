-- Package BISM_WEAKAGGREGATES, one of the packages UpgradeCatalog compiles. The catalog's
-- operations run in the Java storage managers, so the project calls nothing in it.
create or replace package BISM_WEAKAGGREGATES as
end BISM_WEAKAGGREGATES;
/
