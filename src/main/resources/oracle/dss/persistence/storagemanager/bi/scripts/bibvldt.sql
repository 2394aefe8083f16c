-- Recompiles the catalog's objects that are invalid.
begin
  for o in (select object_name, object_type from user_objects
            where object_name like 'BISM%' and status = 'INVALID'
            and object_type in ('PACKAGE', 'PACKAGE BODY', 'TRIGGER', 'TYPE')) loop
    execute immediate 'alter ' || replace(o.object_type, ' BODY') || ' '
      || o.object_name || ' compile';
  end loop;
end;
/
