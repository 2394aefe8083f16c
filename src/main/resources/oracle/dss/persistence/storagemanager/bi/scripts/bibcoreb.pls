-- Body of package BISM_CORE.
create or replace package body BISM_CORE as
end BISM_CORE;
/
