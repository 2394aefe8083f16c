/*
 * Runs the catalog through PersistenceManagerObjectImpl sessions opened by pm(), against a
 * database catalog that install() sets up again before each test in that test's temporary
 * directory, and in two tests also against a file-backed catalog under the same directory. The
 * tests bind, look up, rename and delete objects, folders and shortcuts; copy, move, export,
 * import and transfer folders between catalogs; set access entries and check what several users
 * may do; and link objects by association. The helpers n, state, attr and doc keep the assertions
 * short, and every test assumes the root starts with SYSTEM as its only child.
 */
package oracle.dss.persistence.storagemanager.bi;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchResult;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.bicontext.BICircularReferenceException;
import oracle.dss.bicontext.BINameAlreadyBoundException;
import oracle.dss.bicontext.BINamingException;
import oracle.dss.bicontext.BINoPermissionException;
import oracle.dss.bicontext.Privilege;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject;
import oracle.dss.persistence.persistencemanager.common.TransferControl;
import oracle.dss.persistence.persistencemanager.server.PersistenceManagerObjectImpl;
import oracle.dss.persistence.resource.PersistenceServerBundle;
import oracle.dss.persistence.security.common.AclEntry;
import oracle.dss.persistence.security.common.AclObject;
import oracle.dss.persistence.security.common.UserImpl;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.storagemanager.bi.scripts.InstallPersistence;
import oracle.dss.security.BIUser;
import oracle.dss.util.persistence.Persistable;
import oracle.dss.util.persistence.PersistableAttributes;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BIStorageManagerImplTest
{
  @TempDir
  Path dir;

  /**
   * Minimal Persistable whose whole state is one XML string; the catalog records this class's name
   * as the class_name attribute, as the first test checks.
   */
  public static class Doc implements Persistable
  {
    /**
     * Read directly by state() to compare what a lookup brought back.
     */
    String xml;
    PersistableAttributes pa;

    public Doc()
    {
    }

    Doc(String xml)
    {
      this.xml = xml;
    }

    public String getXMLAsString()
    {
      return xml;
    }

    public boolean setXMLAsString(String xml)
    {
      this.xml = xml;
      // Always reports success, so a stored document is never rejected on load.
      return true;
    }

    public PersistableAttributes getPersistableAttributes()
    {
      return pa;
    }

    public void setPersistableAttributes(PersistableAttributes pa)
    {
      this.pa = pa;
    }
  }

  @BeforeEach
  void install()
  {
    // The stub directory is set before installing, so each test writes its catalog into its own
    // temporary directory and no state carries over between tests.
    System.setProperty("oracle.jdbc.stub.dir", dir.toString());
    // A false result from install fails every test here, before any catalog call is made.
    assertTrue(new InstallPersistence().install("scott", "tiger", "orcl", "thin", "", "", null, null));
  }

  /** The root of a catalog as the program joins it; the database catalog without a path. */
  private PersistenceManagerObjectImpl pm(String user, String path) throws Exception
  {
    BISession session = new BISession();
    session.setBIUser(new BIUser(user));
    // The session is connected under the acting user before the manager is built from it.
    session.connect();
    Hashtable env = new Hashtable();
    // The principal is the acting user, but the database login below is always scott, so
    // accessControl checks alice and carol against scott's schema.
    env.put(Context.SECURITY_PRINCIPAL, user);
    if (path != null)
    {
      // A non-null path selects the file-backed driver rooted at that directory instead of the
      // database.
      env.put("sm_driver", BIFileStorageManagerImpl.class.getName());
      env.put("path", path);
    }
    else
    {
      env.put("sm_driver", BIStorageManagerImpl.class.getName());
      env.put("user_name", "scott");
      env.put("password", "tiger");
      env.put("service", "orcl");
      env.put("drivertype", "thin");
    }
    PersistenceManagerObjectImpl pm = new PersistenceManagerObjectImpl(session);
    // init takes the environment as the first element of an Object array.
    pm.init(new Object[] {env});
    return pm;
  }

  private static Name n(String name) throws NamingException
  {
    // An empty string gives the empty name, which the tests use for the root.
    return new CompositeName(name);
  }

  private static String state(Object agent)
  {
    // Fails with ClassCastException unless the looked-up value is a StateAgent wrapping a Doc.
    return ((Doc) ((StateAgent) agent).getPersistable()).xml;
  }

  private static Object attr(PersistenceManagerObjectImpl pm, String name, String id) throws NamingException
  {
    // get(id) returns null for an absent attribute, and calling get() on that throws, so a missing
    // attribute is checked with the longer form, as in the first test.
    return pm.getAttributes(n(name), null).get(id).get();
  }

  private static StateAgent doc(String xml)
  {
    return new StateAgent(new Doc(xml));
  }

  @Test
  void objectsFoldersShortcutsSearchAndAttributes() throws Exception
  {
    PersistenceManagerObjectImpl pm = pm("scott", null);
    PersistenceManagerObjectImpl sales = (PersistenceManagerObjectImpl) pm.createSubcontext(n("Sales"), null);
    // The true argument makes attribute ids match regardless of case.
    Attributes a = new BasicAttributes(true);
    a.put("description", "first");
    a.put("color", "red");
    // Binding through the Sales subcontext places the object at /Sales/Q1, as the
    // obj_fullpath_name check below confirms.
    sales.bind(n("Q1"), doc("<q1/>"), a, null);
    String id = (String) attr(pm, "Sales/Q1", "object_id");
    assertEquals(32, id.length());
    assertEquals("<q1/>", state(pm.lookup(n("Sales/Q1"), null)));
    assertEquals("red", attr(pm, "Sales/Q1", "color"));
    assertEquals("/Sales/Q1", attr(pm, "Sales/Q1", "obj_fullpath_name"));
    assertEquals(Doc.class.getName(), attr(pm, "Sales/Q1", "class_name"));
    assertEquals("scott", attr(pm, "Sales/Q1", "created_by"));
    // Reads the stored row over plain JDBC: description has a column of its own, while an
    // attribute such as color ends up as an entry element in extensible_attributes.
    try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@orcl", "scott", "tiger");
         ResultSet rs = c.createStatement().executeQuery(
           "select version, description, extensible_attributes from bism_objects where object_name = 'Q1'"))
    {
      assertTrue(rs.next());
      assertEquals(3200, rs.getInt(1));
      assertEquals("first", rs.getString(2));
      assertTrue(rs.getString(3).contains("<entry key=\"color\">red</entry>"), rs.getString(3));
    }

    // Rebinding new state keeps the same object_id.
    pm.rebind(n("Sales/Q1"), doc("<q1 v='2'/>"), null, null);
    assertEquals(id, attr(pm, "Sales/Q1", "object_id"));
    // One call replaces color and removes description.
    pm.modifyAttributes(n("Sales/Q1"), new ModificationItem[] {
      new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("color", "blue")),
      new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("description"))});
    assertEquals("blue", attr(pm, "Sales/Q1", "color"));
    assertNull(pm.getAttributes(n("Sales/Q1"), null).get("description"));

    // A StateAgent built from an id string is stored as a shortcut: lookup follows it to the
    // target's current state, while lookupLink returns the shortcut with the id as its named
    // reference.
    pm.bind(n("Link"), new StateAgent(id), null, null);
    assertEquals("<q1 v='2'/>", state(pm.lookup(n("Link"), null)));
    assertEquals(id, ((StateAgent) pm.lookupLink(n("Link"), null)).getNamedRef());
    assertEquals("Shortcut", attr(pm, "Link", "object_type"));
    // The shortcut makes /Link a dependent of its target.
    assertEquals(List.of("/Link"), pm.listDependents(n("Sales/Q1")));
    assertEquals("<q1 v='2'/>", state(pm.getObject(id)));

    // A subtree search from the root with the prefix filter bl* matches only Q1 after its color
    // became blue; the result name is relative to the search base, with no leading slash.
    Vector found = pm.search2(n(""), "(color=bl*)", null,
      new javax.naming.directory.SearchControls(javax.naming.directory.SearchControls.SUBTREE_SCOPE, 0, 0, null, false, false));
    assertEquals(1, found.size());
    assertEquals("Sales/Q1", ((SearchResult) found.get(0)).getName());
    // The uppercase names come first here: SYSTEM precedes Sales because Y sorts before a.
    assertEquals(List.of("Link", "SYSTEM", "Sales"), pm.listNamedChildren(n("")));

    // The new name resolves against pm, the root, so Sales/Q1 becomes /Q2 with its id kept.
    pm.rename(n("Sales/Q1"), n("Q2"));
    assertEquals(id, attr(pm, "Q2", "object_id"));
    pm.unbind(n("Q2"));
    pm.destroySubcontext(n("Sales"));
    // Link is still listed after its target Q2 was unbound.
    assertEquals(List.of("Link", "SYSTEM"), pm.listNamedChildren(n("")));
    pm.close();
  }

  @Test
  void copyMoveExportImportAndTransfer() throws Exception
  {
    PersistenceManagerObjectImpl pm = pm("scott", null);
    PersistenceManagerObjectImpl sales = (PersistenceManagerObjectImpl) pm.createSubcontext(n("Sales"), null);
    sales.bind(n("Q1"), doc("<q1/>"), null, null);
    String id = (String) attr(pm, "Sales/Q1", "object_id");

    // Copying Sales to Copy with flag 0 duplicates its contents under fresh object ids.
    pm.copy(n("Sales"), pm, n("Copy"), 0);
    assertEquals("<q1/>", state(pm.lookup(n("Copy/Q1"), null)));
    assertNotEquals(id, attr(pm, "Copy/Q1", "object_id"));
    String cid = (String) attr(pm, "Copy/Q1", "object_id");
    ((PersistenceManagerObjectImpl) pm.createSubcontext(n("Archive"), null)).move(n("Copy/Q1"), pm);
    assertEquals(List.of(), pm.listNamedChildren(n("Copy")));
    assertEquals(cid, attr(pm, "Archive/Q1", "object_id"));
    // Copying Sales into itself is refused rather than nesting it.
    assertThrows(BICircularReferenceException.class, () -> pm.copy(n("Sales"), sales, null, 0));

    String file = dir.resolve("export.xml").toString();
    // The export written to the temporary file is imported into the now empty Copy, which brings
    // Q1 back.
    assertTrue(sales.exportSubcontext2(file, new TransferControl()));
    PersistenceManagerObjectImpl copy = (PersistenceManagerObjectImpl) pm.lookup(n("Copy"), null);
    assertTrue(copy.importSubcontext2(file, new TransferControl()));
    assertEquals("<q1/>", state(pm.lookup(n("Copy/Q1"), null)));

    // A second manager on a file catalog, so the transfers below cross between storage kinds.
    PersistenceManagerObjectImpl files = pm("scott", dir.resolve("files").toString());
    // Transferring Sales puts its contents at the file catalog's root with their ids kept.
    assertTrue(sales.transferSubcontext2(files, new TransferControl()));
    assertEquals(id, attr(files, "Q1", "object_id"));
    ((PersistenceManagerObjectImpl) files.createSubcontext(n("F"), null)).bind(n("R"), doc("<r/>"), null, null);
    String fid = (String) attr(files, "F/R", "object_id");
    TransferControl onlyF = new TransferControl();
    // Matching on object_name F limits the transfer to folder F, and R inside it comes along with
    // its id and state.
    onlyF.setMatchingAttributes(new BasicAttributes("object_name", "F", true));
    files.transferSubcontext2(pm.createSubcontext(n("FromFiles"), null), onlyF);
    assertEquals(fid, attr(pm, "FromFiles/F/R", "object_id"));
    assertEquals("<r/>", state(pm.lookup(n("FromFiles/F/R"), null)));
    pm.close();
  }

  /** On both catalogs: copy merges into an existing folder and orders or leaves out shortcuts; move proceeds into one. */
  @Test
  void copyAndMoveIntoExistingFolders() throws Exception
  {
    // The same steps run first on the database catalog (null path) and then on a file catalog,
    // each with a new manager.
    for (String path : new String[] {null, dir.resolve("files").toString()})
    {
      PersistenceManagerObjectImpl pm = pm("scott", path);
      PersistenceManagerObjectImpl src = (PersistenceManagerObjectImpl) pm.createSubcontext(n("Src"), null);
      PersistenceManagerObjectImpl to = (PersistenceManagerObjectImpl) pm.createSubcontext(n("To"), null);
      src.bind(n("A"), doc("<a/>"), null, null);
      src.bind(n("Link"), new StateAgent((String) attr(pm, "Src/A", "object_id")), null, null);
      Vector told = new Vector();
      // Records the path of each notification To raises while the copy and the later folder
      // creation run.
      to.addPersistenceManagerListener((p, a) -> told.add(p));
      pm.copy(n("Src"), to, null, PersistenceManagerObject.DUP_SHORTCUTS_BEFORE_CONTENTS);
      to.createSubcontext(n("New"), null);
      // With shortcuts before contents, the notifications come as the folder, then Link, then A,
      // then the later New folder.
      assertEquals(List.of("/Src", "/Src/Link", "/Src/A", "/New"), told);

      src.rebind(n("A"), doc("<a2/>"), null, null);
      ((PersistenceManagerObjectImpl) src.createSubcontext(n("Sub"), null)).bind(n("B"), doc("<b/>"), null, null);
      // Copying again merges into the existing To/Src: the A already there keeps its first state
      // while the new Sub/B is added.
      pm.copy(n("Src"), to, null, PersistenceManagerObject.DUP_SHORTCUTS_AFTER_CONTENTS);
      assertEquals("<a/>", state(pm.lookup(n("To/Src/A"), null)));
      assertEquals("<b/>", state(pm.lookup(n("To/Src/Sub/B"), null)));
      PersistenceManagerObjectImpl copied = (PersistenceManagerObjectImpl) pm.lookup(n("To/Src"), null);
      // Copying a single object onto a name already bound in the target fails instead of
      // overwriting it.
      assertThrows(BINameAlreadyBoundException.class, () -> pm.copy(n("Src/A"), copied, null, 0));
      // DUP_DONT_COPY_SHORTCUTS leaves Link out, so Bare holds only A and Sub.
      pm.copy(n("Src"), to, n("Bare"), PersistenceManagerObject.DUP_DONT_COPY_SHORTCUTS);
      assertEquals(List.of("A", "Sub"), pm.listNamedChildren(n("To/Bare")));

      PersistenceManagerObjectImpl other = (PersistenceManagerObjectImpl) pm.createSubcontext(n("Other"), null);
      PersistenceManagerObjectImpl moved = (PersistenceManagerObjectImpl) other.createSubcontext(n("Src"), null);
      moved.bind(n("C"), doc("<c/>"), null, null);
      ((PersistenceManagerObjectImpl) moved.createSubcontext(n("Sub"), null)).bind(n("E"), doc("<e/>"), null, null);
      // Moving Other/Src into To merges with To/Src down through nested folders: C and Sub/E join
      // the existing entries and Other is left empty.
      to.move(n("Src"), other);
      assertEquals(List.of("A", "C", "Link", "Sub"), pm.listNamedChildren(n("To/Src")));
      assertEquals(List.of("B", "E"), pm.listNamedChildren(n("To/Src/Sub")));
      assertEquals(List.of(), pm.listNamedChildren(n("Other")));
      // A move also fails when the destination folder already holds the name.
      assertThrows(BINameAlreadyBoundException.class, () -> copied.move(n("A"), src));
      pm.close();
    }
  }

  @Test
  void accessControl() throws Exception
  {
    PersistenceManagerObjectImpl scott = pm("scott", null);
    scott.createSubcontext(n("Team"), null);
    UserImpl alice = new UserImpl("alice"), bob = new UserImpl("bob"), pub = new UserImpl("PUBLIC");
    // The third entry uses the PUBLIC subject, which the later checks show granting carol, who has
    // no entry of her own.
    scott.setEntries(n("Team"), new Vector(List.of(new AclEntry(alice, Privilege.ADD_FOLDER),
      new AclEntry(bob, Privilege.LIST), new AclEntry(pub, Privilege.READ))), true, true);
    scott.bind(n("Team/Doc"), doc("<d/>"), null, null);
    scott.createSubcontext(n("Team/Sub"), null);
    // A document created under Team gets PUBLIC and alice at Read, with alice's Add Folder lowered
    // and bob's List left out, while a subfolder keeps all three entries as set.
    assertEquals("[PUBLIC:Read, alice:Read]", scott.entries(n("Team/Doc")).toString());
    assertEquals("[PUBLIC:Read, alice:Add Folder, bob:List]", scott.entries(n("Team/Sub")).toString());

    PersistenceManagerObjectImpl carol = pm("carol", null);
    // carol reads through the PUBLIC Read entry but cannot add to Team.
    assertEquals("<d/>", state(carol.lookup(n("Team/Doc"), null)));
    BINoPermissionException e = assertThrows(BINoPermissionException.class,
      () -> carol.bind(n("Team/New"), doc("<n/>"), null, null));
    // The expected text is built from bundle key 14102, so the check follows the bundle's wording.
    assertEquals(BINamingException.formatMessage(PersistenceServerBundle.class, "14102", null, Locale.getDefault()),
                 e.getMessage());
    assertThrows(BINoPermissionException.class, () -> carol.createSubcontext(n("Team/C"), null));
    assertEquals(Privilege.READ, carol.getUserPrivilege(n("Team"), new UserImpl("carol")));
    // The SCOTT subject has full control of Team without any entry for it.
    assertEquals(Privilege.FULL_CONTROL, carol.getUserPrivilege(n("Team"), new UserImpl("SCOTT")));
    scott.createSubcontext(n("Private"), null);
    scott.setEntries(n("Private"), new Vector(List.of(new AclEntry(alice, Privilege.FULL_CONTROL))), true, true);
    // With only alice listed on Private, carol can neither look it up nor see it among the root's
    // children.
    assertThrows(BINoPermissionException.class, () -> carol.lookup(n("Private"), null));
    assertFalse(carol.listNamedChildren(n("")).contains("Private"));

    PersistenceManagerObjectImpl pmAlice = pm("alice", null);
    // alice's Add Folder on Team lets her create a folder but not rewrite Doc, where she has only
    // Read.
    pmAlice.createSubcontext(n("Team/A"), null);
    assertThrows(BINoPermissionException.class, () -> pmAlice.rebind(n("Team/Doc"), doc("<x/>"), null, null));

    AclObject acl = ((PersistenceManagerObjectImpl) scott.lookup(n("Team"), null)).getAcl();
    // After these calls PUBLIC holds Write on Team, which is what lets carol bind Team/New below.
    assertTrue(acl.addEntries(new Vector(List.of(new AclEntry(pub, Privilege.WRITE))), true));
    assertFalse(acl.addEntries(new Vector(List.of(new AclEntry(bob, Privilege.WRITE))), false));
    // A null privilege is enough to remove bob's entry.
    assertTrue(acl.removeEntries(new Vector(List.of(new AclEntry(bob, null))), true));
    carol.bind(n("Team/New"), doc("<n/>"), null, null);
    assertTrue(carol.checkUserPrivilege(n("Team/New"), new UserImpl("carol"), Privilege.WRITE));

    assertTrue(scott.addEntries(n("Team"), new Vector(List.of(new AclEntry(bob, Privilege.READ),
      new AclEntry(alice, Privilege.LIST))), false, false));
    // bob comes back at Read while alice stays at Add Folder even though the call asked for List.
    assertEquals("[bob:Read, alice:Add Folder, PUBLIC:Write]", scott.entries(n("Team")).toString());
    // Removal matches the subject name regardless of case: ALICE removes alice's entry.
    assertTrue(scott.removeEntries(n("Team"), new Vector(List.of(new AclEntry(new UserImpl("ALICE"), null))), true, false));
    assertTrue(scott.setEntries(n("Team"), new Vector(List.of(new AclEntry(bob, Privilege.WRITE))), false, true));
    assertEquals("[bob:Write, PUBLIC:Write]", scott.entries(n("Team")).toString());
    assertThrows(BINoPermissionException.class, () -> carol.setEntries(n("Team"), new Vector(), true, true));
    // alice is still listed among all users after her entries were removed.
    assertEquals("[PUBLIC, alice, bob]", scott.getAllUsers().toString());
  }

  @Test
  void associations() throws Exception
  {
    PersistenceManagerObjectImpl pm = pm("scott", null);
    pm.bind(n("Report"), doc("<report/>"), null, null);
    pm.bind(n("Data"), doc("<data/>"), null, null);
    Attribute uses = new BasicAttribute("uses", "source");
    // Links Report to Data under the attribute uses with value source.
    pm.associate(n("Report"), new Name[] {n("Data")}, new Attribute[] {uses});
    assertEquals("Data", ((Attributes) pm.listAssociates(n("Report"), null, null).get(0)).get("object_name").get());
    // Finds the objects that refer to Data through an association named uses, returning only their
    // object_name.
    Vector referring = pm.listReferringAssociates(n("Data"), new String[] {"object_name"}, new BasicAttribute("uses"));
    assertEquals("Report", ((Attributes) referring.get(0)).get("object_name").get());
    // Follows Report's uses association to Data and loads its state.
    assertEquals("<data/>", state(pm.getAssociateObject(n("Report"), uses)));
    // The association also makes Report a dependent of Data, and dissociating removes both the
    // link and the dependency.
    assertEquals(List.of("/Report"), pm.listDependents(n("Data")));
    pm.dissociate(n("Report"), new Attribute[] {uses});
    assertEquals(List.of(), pm.listAssociates(n("Report"), null, null));
    assertEquals(List.of(), pm.listDependents(n("Data")));
  }
}
