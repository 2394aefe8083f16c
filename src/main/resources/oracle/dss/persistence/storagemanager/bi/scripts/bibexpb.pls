-- Body of package BISM_EXPORT_READER.
create or replace package body BISM_EXPORT_READER as
end BISM_EXPORT_READER;
/
