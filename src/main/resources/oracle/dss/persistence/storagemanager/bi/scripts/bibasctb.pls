-- Body of package BISM_WEAKAGGREGATES.
create or replace package body BISM_WEAKAGGREGATES as
end BISM_WEAKAGGREGATES;
/
