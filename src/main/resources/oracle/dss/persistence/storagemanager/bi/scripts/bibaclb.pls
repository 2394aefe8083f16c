-- Body of package BISM_ACCESS_CONTROL.
create or replace package body BISM_ACCESS_CONTROL as
end BISM_ACCESS_CONTROL;
/
