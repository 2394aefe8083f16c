-- Body of package BISM_UTILS.
create or replace package body BISM_UTILS as
end BISM_UTILS;
/
