-- Body of package BISM_EXPORT_WRITER.
create or replace package body BISM_EXPORT_WRITER as
end BISM_EXPORT_WRITER;
/
