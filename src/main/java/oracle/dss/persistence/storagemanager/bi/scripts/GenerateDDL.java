package oracle.dss.persistence.storagemanager.bi.scripts;

import java.util.Vector;

/**
 * Generates the DDL of the catalog schema: its tables, indexes and sequence, in the given
 * tablespaces. Object ids are RAW(16) GUIDs; the root folder's id is 31.
 */
public class GenerateDDL
{
  /**
   * Returns the DDL commands, each as one string whose lines are joined with newlines.
   * @param system tablespace of the tables, or null or "" for the default one
   * @param index tablespace of the indexes, or null or ""
   * @param attributes tablespaces of the attribute column EXTENSIBLE_ATTRIBUTES (the first is
   *        used), or null
   * @param clob tablespaces of the XML column (the first is used), or null
   * @param skipMarkup true to leave out the markup entries (blank, "/", "--", "rem", "show"), as
   *        UpgradeCatalog.getCommands does
   */
  public String[] getCommands(String system, String index, String[] attributes, String[] clob,
                              boolean skipMarkup)
  {
    String ts = tablespace(" tablespace ", system);
    String ti = tablespace(" tablespace ", index);
    String lobs = lob("EXTENSIBLE_ATTRIBUTES", attributes) + lob("XML", clob);

    String[][] commands = {
      { "rem tables" },
      { "create table BISM_OBJECT_TYPES", "(", "OBJECT_TYPE_ID NUMBER(5) primary key,",
        "OBJECT_TYPE_NAME VARCHAR2(64) not null", ")" + ts },
      { "/" },
      { "rem FOLDER_ID is the folder holding the object, CONTAINER_ID the object containing it" },
      { "create table BISM_OBJECTS", "(", "USER_VISIBLE VARCHAR2(1),",
        "OBJECT_TYPE_ID NUMBER(5) not null,", "VERSION NUMBER(6),",
        "TIME_DATE_CREATED TIMESTAMP,", "TIME_DATE_MODIFIED TIMESTAMP,",
        "OBJECT_ID RAW(16) not null,", "CONTAINER_ID RAW(16),", "FOLDER_ID RAW(16),",
        "CREATED_BY VARCHAR2(64),", "LAST_MODIFIED_BY VARCHAR2(64),",
        "OBJECT_NAME VARCHAR2(1333),", "TITLE VARCHAR2(128),", "APPLICATION VARCHAR2(256),",
        "DATABASE VARCHAR2(256),", "DESCRIPTION VARCHAR2(1333),", "KEYWORDS VARCHAR2(1333),",
        "XML CLOB,", "APPLICATION_SUBTYPE1 VARCHAR2(32),", "COMP_SUBTYPE1 VARCHAR2(256),",
        "COMP_SUBTYPE2 VARCHAR2(512),", "COMP_SUBTYPE3 VARCHAR2(1333),",
        "EXTENSIBLE_ATTRIBUTES CLOB,", "TIME_DATE_LAST_ACCESSED TIMESTAMP,",
        "constraint BISM_OBJECTS_PK primary key (OBJECT_ID),",
        "constraint BISM_OBJECTS_UK unique (FOLDER_ID, OBJECT_NAME)", ")" + ts + lobs },
      { "/" },
      { "rem SUBJECT_TYPE is u for a user, g for a group" },
      { "create table BISM_SUBJECTS", "(", "SUBJECT_ID RAW(16) primary key,",
        "SUBJECT_NAME VARCHAR2(64) not null unique,", "SUBJECT_TYPE VARCHAR2(1) not null",
        ")" + ts },
      { "/" },
      { "rem PRIVILEGE is 10 List, 20 Read, 30 Add Folder, 40 Write or 50 Full Control" },
      { "create table BISM_PERMISSIONS", "(",
        "SUBJECT_ID RAW(16) not null references BISM_SUBJECTS on delete cascade,",
        "OBJECT_ID RAW(16) not null references BISM_OBJECTS on delete cascade,",
        "PRIVILEGE NUMBER(2) not null,",
        "constraint BISM_PERMISSIONS_PK primary key (SUBJECT_ID, OBJECT_ID)", ")" + ts },
      { "/" },
      { "create table BISM_AGGREGATES", "(",
        "CONTAINER_ID RAW(16) not null references BISM_OBJECTS on delete cascade,",
        "CONTAINEE_ID RAW(16) not null references BISM_OBJECTS on delete cascade,",
        "AGGREGATE_INFO VARCHAR2(1333) not null,",
        "constraint BISM_AGGREGATES_PK primary key (CONTAINER_ID, CONTAINEE_ID, AGGREGATE_INFO)",
        ")" + ts },
      { "/" },
      { "create table BISM_PARAMETERS", "(", "NAME VARCHAR2(64) primary key,",
        "VALUE VARCHAR2(1333)", ")" + ts },
      { "/" },
      { "create table BISM_PRIVILEGED_USERS", "(", "SCHEMANAME VARCHAR2(64) primary key",
        ")" + ts },
      { "/" },
      { "rem indexes and sequence" },
      { "create index BISM_OBJECTS_CID", "    on BISM_OBJECTS (CONTAINER_ID)" + ti },
      { "create index BISM_OBJECTS_FID", "    on BISM_OBJECTS (FOLDER_ID)" + ti },
      { "create index BISM_PERMISSIONS_K2", "    on BISM_PERMISSIONS (OBJECT_ID)" + ti },
      { "create index BISM_PERMISSIONS_K3", "    on BISM_PERMISSIONS (SUBJECT_ID)" + ti },
      { "create index BISM_AGGREGATES_UK", "    on BISM_AGGREGATES (CONTAINEE_ID, CONTAINER_ID)" + ti },
      { "" },
      { "create sequence BISM_SEARCH_SEQ start with 1 increment by 1 cycle" },
      { "/" }
    };

    Vector data = new Vector(commands.length);
    for (int i = 0; i < commands.length; i++)
    {
      String cmd = String.join(_nl, commands[i]);
      String t = cmd.trim().toLowerCase();
      if (!skipMarkup || !(t.equals("") || t.equals("/") || t.startsWith("--") ||
                           t.startsWith("rem") || t.startsWith("show")))
        data.addElement(cmd);
    }
    return (String[]) data.toArray(new String[data.size()]);
  }

  private static String tablespace(String clause, String name)
  {
    return name == null || name.trim().equals("") ? "" : clause + name.trim();
  }

  private static String lob(String column, String[] names)
  {
    String ts = names == null || names.length == 0 ? "" : tablespace("tablespace ", names[0]);
    return ts.equals("") ? "" : _nl + "lob (" + column + ") store as (" + ts + ")";
  }

  private static final String _nl = "\n";
}
