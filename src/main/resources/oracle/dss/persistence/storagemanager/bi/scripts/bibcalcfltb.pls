-- Body of package BISM_CALC_FILTER.
create or replace package body BISM_CALC_FILTER as
end BISM_CALC_FILTER;
/
