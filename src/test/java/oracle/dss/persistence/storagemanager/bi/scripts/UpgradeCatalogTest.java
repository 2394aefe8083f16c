/*
 * Tests UpgradeCatalog and InstallPersistence against a file catalog under a temporary folder and
 * a database reached through the Oracle thin driver URL. Each test starts from the three object
 * files that catalog() writes. Some tests run UpgradeCatalog's main in a separate JVM through run;
 * others call its methods directly. Results are checked by reading the object files back, by
 * querying tables with sql, or by opening the database catalog through BIStorageManagerImpl.
 * install must come before any migration, and database() chains install, file upgrade, migration
 * and open in that order.
 */
package oracle.dss.persistence.storagemanager.bi.scripts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;

import oracle.dss.bicontext.Privilege;
import oracle.dss.persistence.migration.MigrationInfo;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerListener;
import oracle.dss.persistence.security.common.AclEntry;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.persistence.storagemanager.bi.BIStorageManagerImpl;
import oracle.dss.security.BIUser;
import oracle.jdbc.OracleDriver;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeCatalogTest
{
  /**
   * JUnit gives each test a fresh folder, so every test starts from only the files written in
   * catalog().
   */
  @TempDir
  Path dir;

  /**
   * Root folder of the file catalog, dir/cat, set before each test.
   */
  File root;

  static final String ORCL = "jdbc:oracle:thin:@orcl";
  /**
   * Group 2 is the attribute value up to the next double quote; the attribute name is group 1.
   */
  static final Pattern ID = Pattern.compile("(object_id|namedref)=\"([^\"]*)\"");

  @BeforeEach
  void catalog() throws Exception
  {
    // run passes the same property to the child JVM, so both processes see the same setting.
    System.setProperty("oracle.jdbc.stub.dir", dir.toString());
    // Registering the driver lets DriverManager.getConnection resolve ORCL in this JVM.
    DriverManager.registerDriver(new OracleDriver());
    root = dir.resolve("cat").toFile();
    // Link's namedref 7 points at Q1's object_id, so the tests can check that the reference
    // follows Q1's new id; Graph sits two folders deep.
    write("Sales/Q1", "URLState", "object_id=\"7\" description=\"first\"");
    write("Sales/Plans/Graph", "GraphStyle", "object_id=\"8\"");
    write("Link", "Shortcut", "object_id=\"9\" namedref=\"7\"");
  }

  /** Writes an object file as a file catalog keeps it. */
  void write(String path, String type, String attributes) throws Exception
  {
    // The path is relative to root and uses slashes; mkdirs creates intermediate folders such as
    // Sales/Plans.
    File f = new File(root, path);
    f.getParentFile().mkdirs();
    // For example, write("Link", "Shortcut", ...) yields a <Shortcut object_id="9" namedref="7">
    // element whose CDATA state names its own path, which later asserts compare with the state
    // read back.
    Files.writeString(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + type + " " + attributes
                      + ">\n<![CDATA[<state of=\"" + path + "\"/>]]>\n</" + type + ">\n");
  }

  /** The object_id and namedref values of an object file, in order. */
  List<String> ids(String path) throws Exception
  {
    List<String> ids = new ArrayList<>();
    // Each find moves to the next match, so values come in file order; before migration
    // ids("Link") is ["9", "7"].
    for (Matcher m = ID.matcher(Files.readString(new File(root, path).toPath())); m.find(); )
      ids.add(m.group(2));
    return ids;
  }

  String run(String... args) throws Exception
  {
    // Starts UpgradeCatalog in a new JVM with this JVM's java binary and class path and fixed
    // login options; the caller's args are appended after them.
    List<String> cmd = new ArrayList<>(List.of(
      Path.of(System.getProperty("java.home"), "bin", "java").toString(),
      "-cp", System.getProperty("java.class.path"), "-Doracle.jdbc.stub.dir=" + dir,
      UpgradeCatalog.class.getName(), "-u", "scott", "-p", "tiger", "-s", "orcl", "-lu", "scott"));
    cmd.addAll(List.of(args));
    // Merging stderr into stdout lets one readAllBytes drain both streams before waitFor, so the
    // child cannot block on a full pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    // Exit code 0 is required even in pathErrors, where errors appear only as printed messages;
    // the output serves as the failure message.
    assertEquals(0, p.waitFor(), out);
    return out;
  }

  /**
   * Reads the message text for a key from FileAdapterBundle, so output checks follow the bundle
   * for the current locale.
   */
  static String message(String key)
  {
    return ResourceBundle.getBundle("oracle.dss.persistence.storagemanager.bi.filemapping.resource.FileAdapterBundle")
      .getString(key);
  }

  /** Installs the database catalog, leaving no connection open for a child JVM to wait on. */
  static void install() throws Exception
  {
    InstallPersistence ip = new InstallPersistence();
    assertTrue(ip.install("scott", "tiger", "orcl", "", "", null, null));
    ip.getRunSQL().disConnect();
  }

  /** Installs the database catalog, opened as scott with the file catalog migrated into it. */
  StorageManager database() throws Exception
  {
    install();
    UpgradeCatalog uc = new UpgradeCatalog();
    // Backup is turned off for this in-process migration.
    uc.setBackupOn(false);
    try (Connection c = DriverManager.getConnection(ORCL, "scott", "tiger"))
    {
      // The file catalog is upgraded first, on its own connection that closes afterwards; migrate
      // then copies the upgraded files into the database.
      uc.upgradeFileCatalog("scott", root.getPath(), c);
    }
    assertTrue(uc.migrate("scott", root.getPath(), "3200", "scott", "tiger", "orcl", "thin"));
    return open();
  }

  /** The database catalog, opened as scott. */
  static StorageManager open() throws Exception
  {
    // Both SECURITY_PRINCIPAL and user_name carry scott, along with the password and service that
    // init reads.
    Hashtable env = new Hashtable();
    env.put(Context.SECURITY_PRINCIPAL, "scott");
    env.put("user_name", "scott");
    env.put("password", "tiger");
    env.put("service", "orcl");
    StorageManager sm = new BIStorageManagerImpl();
    sm.init(env);
    return sm;
  }

  static Name n(String name) throws Exception
  {
    return new CompositeName(name);
  }

  static String id(StorageManager sm, String name) throws Exception
  {
    // No attribute names are requested (null); returns the first value of the object_id attribute.
    return (String) sm.getAttributes(n(name), null).get("object_id").get();
  }

  /**
   * Runs one statement on a new connection and returns the first column of each row of a query, or
   * an empty list for an update.
   */
  static List<String> sql(String sql) throws Exception
  {
    List<String> rows = new ArrayList<>();
    try (Connection c = DriverManager.getConnection(ORCL, "scott", "tiger");
         Statement st = c.createStatement())
    {
      // execute returns true only when the statement produced a ResultSet.
      if (st.execute(sql))
        for (ResultSet rs = st.getResultSet(); rs.next(); )
          rows.add(rs.getString(1));
    }
    return rows;
  }

  @Test
  void pathMigratesFileCatalog() throws Exception
  {
    UpgradeCatalog uc = new UpgradeCatalog();
    // Before anything has run, the file catalog reports as not upgraded.
    assertFalse(uc.isFileCatalogUpgraded(root.getPath()));
    // The database catalog must exist before the child JVM migrates into it.
    install();
    File backup = dir.resolve("backup.xml").toFile();
    run("-path", root.getPath(), "-b", backup.getPath());
    assertTrue(uc.isFileCatalogUpgraded(root.getPath()));

    // The root folder's uid file must hold this exact value, while each subfolder's value is read
    // and checked below.
    assertEquals("31", Files.readAllLines(new File(root, "folder.uid").toPath()).get(0));
    String sales = Files.readAllLines(new File(root, "Sales/folder.uid").toPath()).get(0);
    String plans = Files.readAllLines(new File(root, "Sales/Plans/folder.uid").toPath()).get(0);
    List<String> q1 = ids("Sales/Q1"), graph = ids("Sales/Plans/Graph"), link = ids("Link");
    // Link's second id is its namedref, which must now equal Q1's new object_id.
    assertEquals(q1.get(0), link.get(1));
    // Set.of throws IllegalArgumentException on duplicate elements, so any repeated id fails here
    // before the size is even compared.
    assertEquals(5, Set.of(sales, plans, q1.get(0), graph.get(0), link.get(0)).size());
    for (String id : List.of(sales, plans, q1.get(0), graph.get(0), link.get(0)))
      assertTrue(id.matches("[0-9A-F]{32}"), id);
    // Only the leading part of the file may change; the description attribute and the CDATA body
    // must be kept byte for byte.
    assertTrue(Files.readString(new File(root, "Sales/Q1").toPath()).endsWith(
      "\" description=\"first\">\n<![CDATA[<state of=\"Sales/Q1\"/>]]>\n</URLState>\n"));

    StorageManager sm = open();
    // Folder and object ids in the database must match those written into the files, in the same
    // order.
    assertEquals(List.of(sales, plans, q1.get(0), graph.get(0), link.get(0)),
                 List.of(id(sm, "Sales"), id(sm, "Sales/Plans"), id(sm, "Sales/Q1"), id(sm, "Sales/Plans/Graph"),
                         id(sm, "Link")));
    // In the database too, the Shortcut's named reference points at Q1's new id.
    assertEquals(q1.get(0), ((StateAgent) sm.lookup(n("Link"))).getNamedRef());
    assertEquals("<state of=\"Sales/Plans/Graph\"/>", ((StateAgent) sm.lookup(n("Sales/Plans/Graph"))).getState());
    sm.close();

    String xml = Files.readString(backup.toPath());
    // The backup written by -b must contain both folders, every object with its type, the
    // rewritten namedref and the CDATA state.
    for (String s : List.of("<Folder name=\"Sales\">", "<Folder name=\"Plans\">", "<Object name=\"Graph\" type=\"GraphStyle\"",
                            "<Object name=\"Q1\" type=\"URLState\"",
                            "<Object name=\"Link\" type=\"Shortcut\" namedref=\"" + q1.get(0),
                            "<![CDATA[<state of=\"Sales/Q1\"/>]]>"))
      assertTrue(xml.contains(s), s + " in " + xml);
  }

  @Test
  void backupDatabase() throws Exception
  {
    database().close();
    // Changes the value column on every row of bism_parameters; with no -path, run backs up the
    // database.
    sql("update bism_parameters set value = '3.2.0.40'");
    File backup = dir.resolve("backup.xml").toFile();
    run("-b", backup.getPath());
    String xml = Files.readString(backup.toPath());
    // The SYSTEM folder must appear alongside the migrated folders.
    for (String s : List.of("SYSTEM", "Sales", "Plans"))
      assertTrue(xml.contains("<Folder name=\"" + s + "\">"), s + " in " + xml);
    for (String s : List.of("Q1", "Graph", "Link"))
      assertTrue(xml.contains("<Object name=\"" + s + "\""), s + " in " + xml);
    // split yields one more piece than there are matches, provided the XML does not end with the
    // match, so six PUBLIC entries are required.
    assertEquals(6, xml.split("<Entry user=\"PUBLIC\" privilege=\"").length - 1, xml);
  }

  @Test
  void preprocessCatalogMigration() throws Exception
  {
    // Copy reuses Q1's object_id 7, creating a duplicate id.
    write("Sales/Copy", "URLState", "object_id=\"7\"");
    File graph = new File(root, "Sales/Plans/Graph");
    graph.setReadOnly();
    MigrationInfo info = new UpgradeCatalog().preprocessCatalogMigration("scott", root.getPath());
    // Four object files are counted (Q1, Copy, Graph, Link); folders are not counted.
    assertEquals(4, info.numObjsToMigrate);
    // File.canWrite is true for root whatever the mode
    assertEquals(graph.canWrite() ? List.of() : List.of(graph.getAbsolutePath()), info.readOnlyObjs);
    // The size check catches repeats that the set comparison below would hide; the set comparison
    // ignores order.
    assertEquals(2, info.duplicateIDsPaths.size());
    assertEquals(Set.of(new File(root, "Sales/Q1").getAbsolutePath(), new File(root, "Sales/Copy").getAbsolutePath()),
                 new HashSet<>(info.duplicateIDsPaths));

    // Copy is removed so the database migration sees only unique ids.
    new File(root, "Sales/Copy").delete();
    StorageManager sm = database();
    sm.setEntries(n("Sales/Q1"), new Vector(List.of(new AclEntry(new BIUser("joe"), Privilege.READ))), true, true);
    sm.close();
    // Preprocesses the database catalog as joe, who was granted only READ on Q1.
    info = new UpgradeCatalog().preprocessCatalogMigration("joe", "scott", "tiger", "localhost", "1521", "orcl", "thin");
    assertEquals(3, info.numObjsToMigrate);
    // Database entries are reported as slash-rooted catalog paths, not file paths.
    assertEquals(List.of("/Sales/Q1"), info.readOnlyObjs);
  }

  /**
   * Names of objects at version 3200, sorted, leaving out rows with object_type_id 100.
   */
  static final String AT_3200 = "select object_name from bism_objects where version = 3200 and object_type_id <> 100 order by 1";

  @Test
  void migrateDatabase() throws Exception
  {
    database().close();
    // Q1 and Graph are set to 3000 and Link to 3300 before migrating to 3200.
    sql("update bism_objects set version = 3000 where object_name in ('Q1', 'Graph')");
    sql("update bism_objects set version = 3300 where object_name = 'Link'");
    List<String> told = new ArrayList<>();
    PersistenceManagerListener listener = (path, attributes) -> told.add(path);
    UpgradeCatalog uc = new UpgradeCatalog();
    uc.setBackupOn(false);
    uc.addPersistenceManagerListener(listener);
    assertTrue(uc.migrate("scott", "scott", "tiger", "localhost", "1521", "orcl", "thin", "3200"));
    // Only Graph and Q1 are reported, in that order; Link, at 3300, is neither reported nor moved
    // to 3200.
    assertEquals(List.of("/Sales/Plans/Graph", "/Sales/Q1"), told);
    assertEquals(List.of("Graph", "Q1"), sql(AT_3200));

    // After removal the listener gets no more calls, so told stays at two entries through the
    // second migrate, which uses the overload without host and port.
    uc.removePersistenceManagerListener(listener);
    sql("update bism_objects set version = 3000 where object_name = 'Link'");
    assertTrue(uc.migrate("scott", "scott", "tiger", "orcl", "thin", "3200"));
    assertEquals(2, told.size());
    assertEquals(List.of("Graph", "Link", "Q1"), sql(AT_3200));
  }

  @Test
  void pathErrors() throws Exception
  {
    // Each bad path prints its bundle message while the process still exits with 0: a missing
    // folder, a plain file, and a catalog holding a broken symbolic link.
    assertTrue(run("-path", dir.resolve("none").toString()).contains(message("14820")));
    assertTrue(run("-path", new File(root, "Link").getPath()).contains(message("14821")));
    Path gone = Files.createSymbolicLink(new File(root, "Gone").toPath(), dir.resolve("none"));
    assertTrue(run("-path", root.getPath()).contains(message("14813")));
    // The broken link must be left in place after the failed run.
    assertTrue(Files.isSymbolicLink(gone));
  }
}
