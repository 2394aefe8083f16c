-- Seed data: the object types, the root folder (id 31) and the installing schema as
-- privileged user. Each statement ends with a "/" line.
insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values (100, 'Folder')
/
insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values (200, 'Shortcut')
/
insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values (2900, 'RelationalDataCache')
/
insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values (3000, 'URLState')
/
insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values (3100, 'GraphStyle')
/
insert into BISM_OBJECT_TYPES (OBJECT_TYPE_ID, OBJECT_TYPE_NAME) values (3200, 'DimensionCalc')
/
insert into BISM_OBJECTS (USER_VISIBLE, OBJECT_TYPE_ID, VERSION, TIME_DATE_CREATED,
  TIME_DATE_MODIFIED, TIME_DATE_LAST_ACCESSED, OBJECT_ID, CREATED_BY, LAST_MODIFIED_BY, OBJECT_NAME)
values ('Y', 100, 3200, systimestamp, systimestamp, systimestamp, hextoraw('31'), user, user, 'ROOT')
/
insert into BISM_PRIVILEGED_USERS (SCHEMANAME) values (user)
/
commit
/
