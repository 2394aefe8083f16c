/*
 * Covers the scripts that install and upgrade the catalog schema, running their main methods in
 * child JVMs through run() and also calling them in-process, against a JDBC stub whose data lives
 * in each test's temporary directory. sql() reads the resulting tables directly, and assertCatalog
 * checks the rows a finished install must hold: six object types, a root folder whose only child
 * is SYSTEM, one PUBLIC permission on the root, SCOTT as privileged user and the current version
 * parameter. message() takes expected error texts from the resource bundle. Other tests cover
 * version comparison, DDL generation and filtering, splitting of SQL files, and how RunSQL treats
 * particular database errors.
 */
package oracle.dss.persistence.storagemanager.bi.scripts;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Duration;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import oracle.dss.bicontext.BICannotProceedException;
import oracle.jdbc.OracleDriver;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptsTest
{
  @TempDir
  Path dir;

  /**
   * The URL under which the stub holds the catalog that the scripts create for service orcl.
   */
  static final String ORCL = "jdbc:oracle:thin:@orcl";

  @BeforeEach
  void stubDir() throws SQLException
  {
    // The same directory is handed to each child JVM with -D in run(), so parent and children
    // share one stub store.
    System.setProperty("oracle.jdbc.stub.dir", dir.toString());
    // Registered so that DriverManager in sql() can open the stub URLs.
    DriverManager.registerDriver(new OracleDriver());
  }

  /** Runs a main of this package in a child JVM and checks its exit status. */
  private String run(int status, String main, String... args) throws Exception
  {
    List<String> cmd = new ArrayList<>(List.of(
      Path.of(System.getProperty("java.home"), "bin", "java").toString(),
      "-cp", System.getProperty("java.class.path"), "-Doracle.jdbc.stub.dir=" + dir,
      getClass().getPackageName() + "." + main));
    cmd.addAll(List.of(args));
    // Standard error is merged into the output, and the output is read to its end before waitFor
    // so the child cannot stall on a full pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    // The child's output serves as the failure message when the exit status differs.
    assertEquals(status, p.waitFor(), out);
    return out;
  }

  /** The first column of a query's rows, or nothing for an update. */
  private static List<String> sql(String url, String sql) throws SQLException
  {
    List<String> rows = new ArrayList<>();
    try (Connection c = DriverManager.getConnection(url, "scott", "tiger");
         Statement st = c.createStatement())
    {
      // execute returns true only when the statement yields a result set, so updates and DDL add
      // no rows.
      if (st.execute(sql))
        for (ResultSet rs = st.getResultSet(); rs.next(); )
          rows.add(rs.getString(1));
    }
    return rows;
  }

  private static String message(String key)
  {
    return ResourceBundle.getBundle("oracle.dss.persistence.resource.PersistenceServerBundle")
      .getString(key);
  }

  private static void assertCatalog(String url) throws SQLException
  {
    assertEquals(List.of("100", "200", "2900", "3000", "3100", "3200"),
                 sql(url, "select object_type_id from bism_object_types order by 1"));
    // The first half gives the hex id of the one object with no folder, and the second half gives
    // that object's name.
    assertEquals(List.of("31", "ROOT"), sql(url, "select rawtohex(object_id) from bism_objects "
      + "where folder_id is null union all select object_name from bism_objects"
      + " where object_id = hextoraw('31')"));
    assertEquals(List.of("SYSTEM"), sql(url, "select object_name from bism_objects "
      + "where folder_id = hextoraw('31')"));
    assertEquals(List.of("PUBLIC 50"), sql(url, "select subject_name || ' ' || privilege from "
      + "bism_subjects natural join bism_permissions where object_id = hextoraw('31')"));
    assertEquals(List.of("SCOTT"), sql(url, "select schemaname from bism_privileged_users"));
    // The stored version must equal the newest version the upgrade code knows.
    assertEquals(List.of(UpgradeCatalog.TOP_CUTOFF_VERSION),
                 sql(url, "select value from bism_parameters"));
  }

  @Test
  void installPersistence() throws Exception
  {
    String out = run(0, "InstallPersistence", "scott", "tiger", "orcl");
    // The first install reports a syntax error on the BISM_CORE package yet still ends with DONE
    // and exit status 0.
    assertTrue(out.contains("Syntax error in SQL statement \"create or replace [*]package BISM_CORE")
               && out.endsWith("+++++     D O N E\n"), out);
    assertCatalog(ORCL);
    // A second install over the existing schema reports the table already exists and leaves the
    // catalog unchanged.
    out = run(0, "InstallPersistence", "scott", "tiger", "orcl");
    assertTrue(out.contains("Table \"BISM_OBJECTS\" already exists")
               && out.endsWith("+++++     D O N E\n"), out);
    assertCatalog(ORCL);

    run(0, "InstallPersistence", "scott", "tiger", "-h", "localhost", "-po", "1521", "-sid", "sid1",
        "-j", "thin");
    assertCatalog("jdbc:oracle:oci8:@(DESCRIPTION=(ADDRESS=(HOST=h)(PROTOCOL=tcp)(PORT=1))"
                  + "(CONNECT_DATA=(SID=sid1)))");
    // Without a service argument the install exits with status 1 and prints message 14443.
    assertTrue(run(1, "InstallPersistence", "scott", "tiger").contains(message("14443")));
  }

  @Test
  void installWithUrl() throws Exception
  {
    // H2 in Oracle mode, with NON_KEYWORDS=VALUE so that the value column of bism_parameters can
    // be used as an identifier.
    String url = "jdbc:h2:" + dir.resolve("h2") + ";MODE=Oracle;NON_KEYWORDS=VALUE";
    assertTrue(new InstallPersistence().installWithUrl("scott", "tiger", url, "", "", null, null));
    assertCatalog(url);
  }

  @Test
  void runSQL() throws Exception
  {
    sql(ORCL, "create table bism_subjects (subject_name varchar2(64))");
    // With bism_subjects already present, a correct login prints nothing.
    assertEquals("", run(0, "RunSQL", "scott", "tiger", "orcl"));
    // A wrong password prints message 14445 with ORA-01017 filled in, yet the exit status is still
    // 0.
    assertEquals(message("14445").replace("{0}", "ORA-01017") + "\n",
                 run(0, "RunSQL", "scott", "wrong", "orcl"));
  }

  @Test
  void upgradeCatalog() throws Exception
  {
    run(0, "InstallPersistence", "scott", "tiger", "orcl");
    assertTrue(run(0, "UpgradeCatalog", "-u", "scott", "-p", "tiger", "-s", "orcl", "-lu", "scott")
               .contains("the BI Catalog is up-to-date."));
    sql(ORCL, "update bism_parameters set value = '2.7.0.20'");
    String out = run(0, "UpgradeCatalog", "-u", "scott", "-p", "tiger", "-h", "localhost",
                     "-po", "1521", "-sid", "orcl", "-lu", "scott");
    assertTrue(out.contains("Upgrading schema from 3.2.0 Beta to 3.2 version."), out);
    assertEquals(List.of(UpgradeCatalog.TOP_CUTOFF_VERSION),
                 sql(ORCL, "select value from bism_parameters"));
    sql(ORCL, "update bism_parameters set value = '2.7.0.12'");
    assertTrue(run(0, "UpgradeCatalog", "-u", "scott", "-p", "tiger", "-s", "orcl", "-lu", "scott")
               .contains("BI Catalog cannot be upgraded"));
    // Leaving out -lu exits with status 1 and message 14444.
    assertTrue(run(1, "UpgradeCatalog", "-u", "scott", "-p", "tiger", "-s", "orcl")
               .contains(message("14444")));
  }

  @Test
  void versions() throws Exception
  {
    UpgradeCatalog uc = new UpgradeCatalog();
    assertTrue(uc.compareVersion("2.10", "2.9") > 0);
    assertTrue(uc.compareVersion("3.2.1.0.1", "3.2.1") > 0);
    assertTrue(uc.compareVersion("2.7.0.20", "2.7.5") < 0);
    assertEquals(0, uc.compareVersion("2.7", "2.7"));
    // The replacement contains the search text, so the timeout fails the test if substitution
    // keeps matching its own output.
    assertEquals("a..b..c", assertTimeoutPreemptively(Duration.ofSeconds(5),
                                                      () -> UpgradeCatalog.substituteString("a.b.c", ".", "..")));

    RunSQL rs = new RunSQL();
    rs.connect("scott", "tiger", "orcl");
    rs.runSQL("create table bism_parameters (name varchar2(64), value varchar2(64))");
    rs.runSQL("insert into bism_parameters values ('ComponentBuildVersion', '3.2.1.0.1')");
    // True when the stored 3.2.1.0.1 is at least the given version, false against 3.2.1.0.2.
    assertTrue(uc.isUpgraded(rs, "3.2.1"));
    assertFalse(uc.isUpgraded(rs, "3.2.1.0.2"));
    assertTrue(uc.isUpgraded("uri", "tiger", "orcl", "scott", "thin", "3.2.1"));
    // Returns false on this schema, which holds nothing but the parameters table.
    assertFalse(uc.upgrade_2_7(rs));
    rs.disConnect();
  }

  @Test
  void markupFilter()
  {
    GenerateDDL g = new GenerateDDL();
    String[] all = g.getCommands("", null, null, null, false);
    // With filtering on, only create statements without a tablespace clause are kept.
    String[] kept = g.getCommands("", null, null, null, true);
    assertTrue(all.length > kept.length);
    for (String c : kept)
      assertTrue(c.startsWith("create ") && !c.contains("tablespace"), c);
    String[] ts = g.getCommands("sys", "idx", new String[] {"att"}, new String[] {"lob"}, true);
    // The second command creates the table whose two LOB columns get the attachment and LOB
    // tablespaces, after the main sys clause.
    assertTrue(ts[1].endsWith(") tablespace sys\nlob (EXTENSIBLE_ATTRIBUTES) store as "
                              + "(tablespace att)\nlob (XML) store as (tablespace lob)"), ts[1]);
    for (String c : ts)
      assertTrue(c.endsWith(c.startsWith("create table") ? " tablespace sys" : " tablespace idx")
                 || c.startsWith("create sequence") || c == ts[1], c);

    UpgradeCatalog uc = new UpgradeCatalog();
    // The filtered upgrade script holds no blank lines, lone slashes or rem lines, and begins with
    // dropping BISM_TEMP.
    String[] ddl = uc.getCommands("", true, uc.DDLCommands_2_7_5);
    assertEquals("drop table BISM_TEMP", ddl[0]);
    for (String c : ddl)
      assertFalse(c.trim().isEmpty() || c.equals("/") || c.startsWith("rem"), c);
  }

  /**
   * Records each PL/SQL block instead of executing it; List.add returns true, so every block
   * counts as a success.
   */
  static class Recorder extends RunSQL
  {
    List<String> sent = new ArrayList<>();

    public boolean runPLSQL(String sqlText)
    {
      return sent.add(sqlText);
    }
  }

  @Test
  void executeSQLFileSplitsAtSlashLines()
  {
    Recorder a = new Recorder(), b = new Recorder();
    // Both classes split bibsys.sql into the same five blocks, the last being a bare commit after
    // a newline.
    assertTrue(new InstallPersistence().executeSQLFile("bibsys.sql", a));
    assertTrue(new UpgradeCatalog().executeSQLFile("bibsys.sql", b));
    assertEquals(a.sent, b.sent);
    assertEquals(5, a.sent.size());
    assertTrue(a.sent.get(0).startsWith("insert into BISM_SUBJECTS"), a.sent.get(0));
    assertEquals("\ncommit", a.sent.get(4));
    // A missing script file yields false.
    assertFalse(new InstallPersistence().executeSQLFile("none.sql", a));
  }

  @Test
  void oracleCodes() throws Exception
  {
    RunSQL rs = new RunSQL();
    rs.connect("scott", "tiger", "orcl");
    // runSQL fails on dropping a missing table, while runPLSQL treats a missing table, index,
    // sequence or type as success.
    assertFalse(rs.runSQL("drop table nope"));
    assertTrue(rs.runPLSQL("drop table nope") && rs.runPLSQL("drop index nope")
               && rs.runPLSQL("drop sequence nope") && rs.runPLSQL("drop type nope"));
    rs.runSQL("create table t (x int primary key)");
    rs.runSQL("insert into t values (1)");
    // A duplicate key insert also counts as success with runPLSQL.
    assertTrue(rs.runPLSQL("insert into t values (1)"));
    assertTrue(rs.runPLSQL("insert into t values (2)"));
    // Creating a package fails against this stub.
    assertFalse(rs.runPLSQL("create or replace package p as\nend p;"));
    rs.disConnect();
    BICannotProceedException e = assertThrows(BICannotProceedException.class, () ->
      new RunSQL().connectWithUrl("sa", "", "jdbc:h2:" + dir.resolve("none") + ";IFEXISTS=TRUE"));
    assertEquals(message("14445").replace("{0}", "ORA-90146"), e.getMessage());
  }
}
