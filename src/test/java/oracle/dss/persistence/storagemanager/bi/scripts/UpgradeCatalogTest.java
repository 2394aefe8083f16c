package oracle.dss.persistence.storagemanager.bi.scripts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dss.persistence.migration.MigrationInfo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeCatalogTest
{
  @TempDir
  Path dir;

  File root;

  static final Pattern ID = Pattern.compile("(object_id|namedref)=\"([^\"]*)\"");

  @BeforeEach
  void catalog() throws Exception
  {
    System.setProperty("oracle.jdbc.stub.dir", dir.toString());
    root = dir.resolve("cat").toFile();
    write("Sales/Q1", "URLState", "object_id=\"7\" description=\"first\"");
    write("Sales/Plans/Graph", "GraphStyle", "object_id=\"8\"");
    write("Link", "Shortcut", "object_id=\"9\" namedref=\"7\"");
  }

  /** Writes an object file as a file catalog keeps it. */
  void write(String path, String type, String attributes) throws Exception
  {
    File f = new File(root, path);
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + type + " " + attributes
                      + ">\n<![CDATA[<state of=\"" + path + "\"/>]]>\n</" + type + ">\n");
  }

  /** The object_id and namedref values of an object file, in order. */
  List<String> ids(String path) throws Exception
  {
    List<String> ids = new ArrayList<>();
    for (Matcher m = ID.matcher(Files.readString(new File(root, path).toPath())); m.find(); )
      ids.add(m.group(2));
    return ids;
  }

  String run(String... args) throws Exception
  {
    List<String> cmd = new ArrayList<>(List.of(
      Path.of(System.getProperty("java.home"), "bin", "java").toString(),
      "-cp", System.getProperty("java.class.path"), "-Doracle.jdbc.stub.dir=" + dir,
      UpgradeCatalog.class.getName(), "-u", "scott", "-p", "tiger", "-s", "orcl", "-lu", "scott"));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
    return out;
  }

  static String message(String key)
  {
    return ResourceBundle.getBundle("oracle.dss.persistence.storagemanager.bi.filemapping.resource.FileAdapterBundle")
      .getString(key);
  }

  @Test
  void upgradeFileCatalog() throws Exception
  {
    UpgradeCatalog uc = new UpgradeCatalog();
    assertFalse(uc.isFileCatalogUpgraded(root.getPath()));
    assertTrue(uc.upgradeFileCatalog("scott", root.getPath(), "scott", "tiger", "orcl", "thin"));
    assertTrue(uc.isFileCatalogUpgraded(root.getPath()));

    assertEquals("31", Files.readAllLines(new File(root, "folder.uid").toPath()).get(0));
    String sales = Files.readAllLines(new File(root, "Sales/folder.uid").toPath()).get(0);
    String plans = Files.readAllLines(new File(root, "Sales/Plans/folder.uid").toPath()).get(0);
    List<String> q1 = ids("Sales/Q1"), graph = ids("Sales/Plans/Graph"), link = ids("Link");
    assertEquals(q1.get(0), link.get(1));
    assertEquals(5, Set.of(sales, plans, q1.get(0), graph.get(0), link.get(0)).size());
    for (String id : List.of(sales, plans, q1.get(0), graph.get(0), link.get(0)))
      assertTrue(id.matches("[0-9A-F]{32}"), id);
    assertTrue(Files.readString(new File(root, "Sales/Q1").toPath()).endsWith(
      "\" description=\"first\">\n<![CDATA[<state of=\"Sales/Q1\"/>]]>\n</URLState>\n"));
  }

  @Test
  void backupFileCatalog() throws Exception
  {
    File backup = dir.resolve("backup.xml").toFile();
    assertTrue(new UpgradeCatalog().backupCatalog(backup.getPath(), "scott", root.getPath()));
    String xml = Files.readString(backup.toPath());
    for (String s : List.of("<Folder name=\"Sales\">", "<Folder name=\"Plans\">", "<Object name=\"Graph\" type=\"GraphStyle\"",
                            "<Object name=\"Q1\" type=\"URLState\"", "<Object name=\"Link\" type=\"Shortcut\" namedref=\"7\"",
                            "<![CDATA[<state of=\"Sales/Q1\"/>]]>"))
      assertTrue(xml.contains(s), s + " in " + xml);
  }

  @Test
  void preprocessFileCatalog() throws Exception
  {
    write("Sales/Copy", "URLState", "object_id=\"7\"");
    File graph = new File(root, "Sales/Plans/Graph");
    graph.setReadOnly();
    MigrationInfo info = new UpgradeCatalog().preprocessCatalogMigration("scott", root.getPath());
    assertEquals(4, info.numObjsToMigrate);
    // File.canWrite is true for root whatever the mode
    assertEquals(graph.canWrite() ? List.of() : List.of(graph.getAbsolutePath()), info.readOnlyObjs);
    assertEquals(2, info.duplicateIDsPaths.size());
    assertEquals(Set.of(new File(root, "Sales/Q1").getAbsolutePath(), new File(root, "Sales/Copy").getAbsolutePath()),
                 new HashSet<>(info.duplicateIDsPaths));
  }

  @Test
  void pathErrors() throws Exception
  {
    assertTrue(run("-path", dir.resolve("none").toString()).contains(message("14820")));
    assertTrue(run("-path", new File(root, "Link").getPath()).contains(message("14821")));
  }
}
