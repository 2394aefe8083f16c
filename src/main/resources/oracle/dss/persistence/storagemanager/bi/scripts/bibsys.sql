-- The PUBLIC group, with Full Control on the root folder, and the SYSTEM folder under the
-- root, which PUBLIC may read.
insert into BISM_SUBJECTS (SUBJECT_ID, SUBJECT_NAME, SUBJECT_TYPE) values (sys_guid(), 'PUBLIC', 'g')
/
insert into BISM_OBJECTS (USER_VISIBLE, OBJECT_TYPE_ID, VERSION, TIME_DATE_CREATED,
  TIME_DATE_MODIFIED, TIME_DATE_LAST_ACCESSED, OBJECT_ID, CONTAINER_ID, FOLDER_ID, CREATED_BY,
  LAST_MODIFIED_BY, OBJECT_NAME)
values ('Y', 100, 3200, systimestamp, systimestamp, systimestamp, sys_guid(), hextoraw('31'),
  hextoraw('31'), user, user, 'SYSTEM')
/
insert into BISM_PERMISSIONS (SUBJECT_ID, OBJECT_ID, PRIVILEGE)
select SUBJECT_ID, hextoraw('31'), 50 from BISM_SUBJECTS where SUBJECT_NAME = 'PUBLIC'
/
insert into BISM_PERMISSIONS (SUBJECT_ID, OBJECT_ID, PRIVILEGE)
select s.SUBJECT_ID, o.OBJECT_ID, 20 from BISM_SUBJECTS s, BISM_OBJECTS o
where s.SUBJECT_NAME = 'PUBLIC' and o.FOLDER_ID = hextoraw('31') and o.OBJECT_NAME = 'SYSTEM'
/
commit
/
