/*
 * Exercises PersistenceManagerObjectImpl over a file-backed catalog, with a fresh catalog for each
 * test. The helpers open a catalog as scott, parse paths into Names, read object ids and render
 * looked-up objects as text such as "Note(a)". The tests cover binding and shortcuts, folders,
 * searches and their filter syntax, copy, move, export, import and transfer between catalogs,
 * factories and handlers, privileges, and the error messages.
 */
package oracle.dss.persistence.persistencemanager.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.bicontext.BINameAlreadyBoundException;
import oracle.dss.bicontext.BINameClassPair;
import oracle.dss.bicontext.BINameNotFoundException;
import oracle.dss.bicontext.BINotContextException;
import oracle.dss.bicontext.BIOperationNotSupportedException;
import oracle.dss.bicontext.BIInvalidSearchFilterException;
import oracle.dss.bicontext.ObjectFactory;
import oracle.dss.bicontext.Privilege;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerListener;
import oracle.dss.persistence.persistencemanager.common.PersistenceNameParserImpl;
import oracle.dss.persistence.persistencemanager.common.TransferControl;
import oracle.dss.persistence.persistencemanager.server.PersistenceExample.Note;
import oracle.dss.persistence.security.common.AclObject;
import oracle.dss.persistence.security.common.UserImpl;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.security.BIUser;

public class PersistenceManagerObjectImplTest
{
  /**
   * JUnit gives each test method a new empty directory, so no test sees another's bindings. Tests
   * that need several catalogs open them in subdirectories of it.
   */
  @TempDir
  Path dir;

  /** A class the object factory can map Note to. */
  public static class LoudNote extends Note
  {
    /**
     * Prefixing Note's text shows which class the factory built: a Note holding "quiet" prints
     * "Note(quiet)", a LoudNote prints "LoudNote(quiet)".
     */
    public String toString()
    {
      return "Loud" + super.toString();
    }
  }

  /**
   * The environment names the storage driver, the catalog's root directory and scott as principal.
   * The session is given the same user and connected before the manager is built on it, and init
   * takes the environment as the only element of its argument array.
   */
  static PersistenceManagerObjectImpl open(File path) throws Exception
  {
    Hashtable env = new Hashtable();
    env.put("sm_driver", "oracle.dss.persistence.storagemanager.bi.BIFileStorageManagerImpl");
    env.put("path", path.getPath());
    env.put(Context.SECURITY_PRINCIPAL, "scott");
    BISession session = new BISession();
    session.setBIUser(new BIUser("scott"));
    session.connect();
    PersistenceManagerObjectImpl pmo = new PersistenceManagerObjectImpl(session);
    pmo.init(new Object[] {env});
    return pmo;
  }

  /**
   * Parses a slash path such as "f/a"; the empty string names the catalog's root.
   */
  static Name n(String name) throws NamingException
  {
    return PersistenceNameParserImpl.parseName(name);
  }

  static Object text(Object agent)
  {
    return String.valueOf(((StateAgent) agent).getPersistable());
  }

  /**
   * The tests compare object_id values to tell whether an operation kept an object's identity or
   * made a new one.
   */
  static String id(PersistenceManagerObjectImpl pmo, String name) throws NamingException
  {
    return (String) pmo.getAttributes(n(name), null).get("object_id").get();
  }

  @Test
  void bindRebindLookupShortcutsUnbindRename() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(dir.toFile());
    Note note = new Note("a");
    pmo.bind(n("n"), new StateAgent(note), new BasicAttributes("description", "d"), null);
    // Binding stamps the caller's own Note with its catalog type.
    assertEquals("Note", note.getPersistableAttributes().getObjectType());
    String id = id(pmo, "n");
    pmo.rebind(n("n"), new StateAgent(new Note("b")), null, null);
    // Rebinding replaces the content but keeps the id given at bind time.
    assertEquals(id, id(pmo, "n"));
    assertEquals("Note(b)", text(pmo.lookup(n("n"), null)));
    // lookupDefinition returns the agent without building its object.
    assertNull(((StateAgent) pmo.lookupDefinition(n("n"))).getPersistable());

    // A StateAgent built from an id string binds a shortcut. lookup follows it to the target's
    // content, while lookupLink returns the shortcut itself, of type Shortcut, with the target id
    // as its reference.
    pmo.bind(n("link"), new StateAgent(id), null, null);
    assertEquals("Note(b)", text(pmo.lookup(n("link"), null)));
    StateAgent link = (StateAgent) pmo.lookupLink(n("link"), null);
    assertEquals("Shortcut", link.getPersistableAttributes().getObjectType());
    assertEquals(id, link.getNamedRef());
    String linkId = id(pmo, "link");
    assertEquals("Note(b)", text(pmo.getObject(linkId)));
    assertEquals(id, ((StateAgent) pmo.getObjectLink(linkId)).getNamedRef());
    assertEquals(id, id(pmo, "n"));
    assertEquals("Note(b)", text(pmo.getObject(id)));
    assertNull(((StateAgent) pmo.getObjectDefinition(linkId)).getPersistable());
    // The shortcut is listed, by full path, as a dependent of its target.
    assertEquals("[/link]", pmo.listDependents(n("n")).toString());

    pmo.rename(n("n"), n("m"));
    assertEquals(id, id(pmo, "m"));
    pmo.unbind(n("m"));
    assertThrows(BINameNotFoundException.class, () -> pmo.lookup(n("m"), null));
  }

  @Test
  void foldersAndListings() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(dir.toFile());
    // The returned manager is rooted at f, so names bound through it land under f.
    PersistenceManagerObjectImpl sub = (PersistenceManagerObjectImpl) pmo.createSubcontext(n("f"), null);
    sub.bind(n("x"), new StateAgent(new Note("x")), null, null);
    pmo.bind(n("y"), new StateAgent(new Note("y")), null, null);
    // The root listing puts folder f before note y, each with its catalog type.
    Vector list = pmo.list(n(""));
    assertEquals("f", ((BINameClassPair) list.get(0)).getName());
    assertEquals("Folder", ((BINameClassPair) list.get(0)).getObjectType());
    assertEquals("Note", ((BINameClassPair) list.get(1)).getObjectType());
    assertEquals("[x]", pmo.listNamedChildren(n("f")).toString());
    assertEquals("<Note>x</Note>", ((StateAgent) ((Binding) pmo.listBindings(n("f")).get(0)).getObject()).getState());
    // A folder looked up by name yields a manager rooted there, yet the full path is still
    // reported from the catalog root.
    PersistenceManagerObjectImpl looked = (PersistenceManagerObjectImpl) pmo.lookup(n("f"), null);
    assertEquals("Note(x)", text(looked.lookup(n("x"), null)));
    assertEquals("/f/x", looked.getAttributes(n("x"), null).get("obj_fullpath_name").get());
    sub.unbind(n("x"));
    pmo.destroySubcontext(n("f"));
    assertEquals(1, pmo.list(n("")).size());
  }

  @Test
  void searches() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(dir.toFile());
    PersistenceManagerObjectImpl sub = (PersistenceManagerObjectImpl) pmo.createSubcontext(n("f"), null);
    pmo.bind(n("a"), new StateAgent(new Note("a")), new BasicAttributes("kind", "sales"), null);
    pmo.bind(n("b"), new StateAgent(new Note("b")), new BasicAttributes("kind", "cost"), null);
    Attributes deep = new BasicAttributes("kind", "sales");
    deep.put("size", "12");
    sub.bind(n("c"), new StateAgent(new Note("c")), deep, null);

    // This form of search looks one level down only, so c under f is missed. The value match
    // ignores case, and each result keeps only the requested attribute.
    Vector found = pmo.search(n(""), new BasicAttributes("kind", "SALES"), new String[] {"kind"});
    assertEquals(1, found.size());
    assertEquals("a", ((SearchResult) found.get(0)).getName());
    assertEquals(1, ((SearchResult) found.get(0)).getAttributes().size());

    // Subtree scope, with no count or time limit. Results are named relative to the base, so c
    // appears as f/c.
    SearchControls subtree = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, null, false, false);
    found = pmo.search3(n(""), new BasicAttributes("kind", "sales"), subtree);
    assertEquals("f/c", ((SearchResult) found.get(1)).getName());
    // {0} is filled with the wildcard "sal*". a matches because it has no size, and c matches
    // because 12 >= 9. A string comparison of "12" with "9" would fail, so here sizes compare as
    // numbers.
    assertEquals(2, pmo.search2(n(""), "(&(kind={0})(|(size>=9)(!(size=*))))", new Object[] {"sal*"}, subtree).size());
    assertEquals(1, pmo.search2(n(""), "(&(object_type=Note)(kind=c*))", null, subtree).size());
    // A count limit of 1 cuts the two subtree matches to one result.
    subtree.setCountLimit(1);
    assertEquals(1, pmo.search3(n(""), new BasicAttributes("kind", "sales"), subtree).size());
    // The malformed filters are: no parentheses, an unclosed one, an empty conjunction, an
    // argument index with no argument, an empty attribute name and a surplus closing parenthesis.
    for (String bad : new String[] {"kind=sales", "(kind=sales", "(&)", "(kind={3})", "(=x)", "(a=b))"})
      assertThrows(BIInvalidSearchFilterException.class, () -> pmo.search2(n(""), bad, new Object[0], null), bad);
  }

  @Test
  void copyMoveAndAttributes() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(dir.toFile());
    PersistenceManagerObjectImpl f = (PersistenceManagerObjectImpl) pmo.createSubcontext(n("f"), null);
    PersistenceManagerObjectImpl g = (PersistenceManagerObjectImpl) pmo.createSubcontext(n("g"), null);
    f.bind(n("a"), new StateAgent(new Note("a")), new BasicAttributes("kind", "k"), null);
    String id = id(f, "a");
    // Copies folder f with its contents into g under the name copy; the copies get new ids.
    pmo.copy(n("f"), g, n("copy"), 0);
    assertEquals("Note(a)", text(g.lookup(n("copy/a"), null)));
    assertNotEquals(id, id(g, "copy/a"));
    // g receives and f gives: the assertions find a in g with its old id and f empty.
    g.move(n("a"), f);
    assertEquals(id, id(g, "a"));
    assertEquals(0, f.list(n("")).size());

    // One call replaces kind and adds extra, while object_id is left unchanged.
    g.modifyAttributes(n("a"), new ModificationItem[] {
      new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("kind", "new")),
      new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("extra", "e"))});
    Attributes a = g.getAttributes(n("a"), new String[] {"kind", "extra", "object_id"});
    assertEquals("new", a.get("kind").get());
    assertEquals("e", a.get("extra").get());
    assertEquals(id, a.get("object_id").get());
  }

  @Test
  void exportImportAndTransfer() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(new File(dir.toFile(), "one"));
    PersistenceManagerObjectImpl f = (PersistenceManagerObjectImpl) pmo.createSubcontext(n("f"), null);
    f.bind(n("a"), new StateAgent(new Note("a")), new BasicAttributes("kind", "k"), null);
    pmo.bind(n("b"), new StateAgent(new Note("b")), null, null);
    String file = new File(dir.toFile(), "export.xml").getPath();
    // Only top-level bindings of type Folder are exported, so f goes to the file with its child a,
    // and b does not.
    assertTrue(pmo.exportSubcontext(new BasicAttributes("object_type", "Folder"), file));

    PersistenceManagerObjectImpl two = open(new File(dir.toFile(), "two"));
    assertTrue(two.importSubcontext(file));
    assertEquals("k", two.getAttributes(n("f/a"), null).get("kind").get());
    assertEquals(1, two.list(n("")).size());
    // A default TransferControl exports everything. Imported with overwrite on into a catalog that
    // already holds f, it adds b.
    assertTrue(pmo.exportSubcontext2(file, new TransferControl()));
    TransferControl overwrite = new TransferControl();
    overwrite.setOverwrite(true);
    assertTrue(two.importSubcontext2(file, overwrite));
    assertEquals("Note(b)", text(two.lookup(n("b"), null)));

    PersistenceManagerObjectImpl three = open(new File(dir.toFile(), "three"));
    Vector told = new Vector();
    // The destination's listener hears each transferred path, parents before children, and the
    // transfer keeps ids.
    three.addPersistenceManagerListener(new PersistenceManagerListener()
    {
      public void objectTransferred(String path, Attributes attributes)
      {
        told.add(path);
      }
    });
    assertTrue(pmo.transferSubcontext2(three, new TransferControl()));
    assertEquals("[/b, /f, /f/a]", told.toString());
    assertEquals(id(pmo, "f/a"), id(three, "f/a"));
  }

  /** Import gives shortcuts their imported target's new id and takes only matching top-level bindings. */
  @Test
  void importedShortcutsAndMatchingAttributes() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(new File(dir.toFile(), "one"));
    pmo.bind(n("t"), new StateAgent(new Note("t")), new BasicAttributes("kind", "keep"), null);
    // s is a shortcut to t by t's id, and all three bindings carry the kind attribute that the
    // import filter reads.
    pmo.bind(n("s"), new StateAgent(id(pmo, "t")), new BasicAttributes("kind", "keep"), null);
    pmo.bind(n("u"), new StateAgent(new Note("u")), new BasicAttributes("kind", "drop"), null);
    String file = new File(dir.toFile(), "export.xml").getPath();
    assertTrue(pmo.exportSubcontext2(file, new TransferControl()));
    PersistenceManagerObjectImpl two = open(new File(dir.toFile(), "two"));
    TransferControl keep = new TransferControl();
    keep.setMatchingAttributes(new BasicAttributes("kind", "keep"));
    assertTrue(two.importSubcontext2(file, keep));
    // Only s and t match kind keep, and s resolves to the imported t even though t's id in two
    // differs from its id in one.
    assertEquals("[s, t]", two.listNamedChildren(n("")).toString());
    assertEquals("Note(t)", text(two.lookup(n("s"), null)));
    assertNotEquals(id(pmo, "t"), id(two, "t"));
  }

  /** A transfer that fails leaves later copies into the destination with new ids. */
  @Test
  void failedTransferKeepsNoIds() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(new File(dir.toFile(), "one"));
    pmo.createSubcontext(n("f"), null);
    pmo.bind(n("b"), new StateAgent(new Note("b")), null, null);
    PersistenceManagerObjectImpl two = open(new File(dir.toFile(), "two"));
    // two holds a Note named f where one holds a folder f, so the transfer throws.
    two.bind(n("f"), new StateAgent(new Note("f")), null, null);
    assertThrows(NamingException.class, () -> pmo.transferSubcontext2(two, new TransferControl()));
    // A later copy between the same catalogs still gets a new id.
    pmo.copy(n("b"), two, n("c"), 0);
    assertNotEquals(id(pmo, "b"), id(two, "c"));
  }

  @Test
  void handlersAndObjectFactory() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(dir.toFile());
    pmo.bind(n("n"), new StateAgent(new Note("quiet")), null, null);
    ObjectFactory factory = new ObjectFactory();
    // The factory maps the stored class Note to LoudNote, so lookup builds a LoudNote.
    factory.setObjectInstanceClassName(Note.class.getName(), LoudNote.class.getName());
    pmo.bindFactory(factory);
    assertEquals("LoudNote(quiet)", text(pmo.lookup(n("n"), null)));
    pmo.setObjectInstanceClassName(Note.class.getName(), Note.class.getName());
    // A handler bound to type Note runs on lookup and here replaces the agent's object. Once it is
    // unbound, the stored note comes back.
    pmo.bindHandler("Note", (registry, agent, manager, objectFactory, env, client) -> agent.setPersistable(new Note("handled")));
    assertArrayEquals(new String[] {"Note"}, pmo.listHandler());
    assertEquals("Note(handled)", text(pmo.lookup(n("n"), null)));
    pmo.unbindHandler("Note");
    assertEquals("Note(quiet)", text(pmo.lookup(n("n"), null)));
  }

  @Test
  void aclAndPrivileges() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(dir.toFile());
    pmo.bind(n("w"), new StateAgent(new Note("w")), null, null);
    pmo.bind(n("r"), new StateAgent(new Note("r")), null, null);
    // The catalog keeps r as a file of that name under its root. Making that file read-only lowers
    // scott's privilege on r from full control to read, and rebinding r then fails.
    new File(dir.toFile(), "r").setWritable(false);
    AclObject acl = pmo.getAcl();
    assertEquals(Privilege.FULL_CONTROL, acl.getPrivilege());
    assertEquals(Privilege.FULL_CONTROL, pmo.getUserPrivilege(n("w"), new UserImpl("scott")));
    assertEquals(Privilege.READ, pmo.getUserPrivilege(n("r"), new UserImpl("scott")));
    assertFalse(pmo.checkUserPrivilege(n("r"), new UserImpl("scott"), Privilege.WRITE));
    assertTrue(pmo.checkUserPrivilege(n("r"), new UserImpl("scott"), Privilege.READ));
    assertThrows(NamingException.class, () -> pmo.rebind(n("r"), new StateAgent(new Note("x")), null, null));
    // This manager does not support reading or setting ACL entries; both throw with a fixed
    // message.
    BIOperationNotSupportedException ex = assertThrows(BIOperationNotSupportedException.class, () -> acl.entries());
    assertEquals("The operation is not supported.", ex.getMessage());
    assertThrows(BIOperationNotSupportedException.class, () -> pmo.setEntries(n("w"), new Vector(), true, true));
  }

  @Test
  void errorPaths() throws Exception
  {
    PersistenceManagerObjectImpl pmo = open(dir.toFile());
    pmo.bind(n("a"), new StateAgent(new Note("a")), null, null);
    // Each fault throws its own NamingException subclass, with a message that names the cause.
    NamingException ex = assertThrows(BINameAlreadyBoundException.class,
                                      () -> pmo.bind(n("a"), new StateAgent(new Note("a")), null, null));
    assertEquals("The name a is already bound.", ex.getMessage());
    ex = assertThrows(BINameNotFoundException.class, () -> pmo.lookup(n("nothing"), null));
    assertEquals("The name nothing cannot be found.", ex.getMessage());
    ex = assertThrows(BIInvalidSearchFilterException.class, () -> pmo.search2(n(""), "(a=b", null, null));
    assertEquals("The search filter is not valid.", ex.getMessage());
    // a names a Note, not a folder, so listing it fails, and so does creating a folder over it.
    ex = assertThrows(BINotContextException.class, () -> pmo.list(n("a")));
    assertEquals("The name does not name a folder.", ex.getMessage());
    assertThrows(BINameAlreadyBoundException.class, () -> pmo.createSubcontext(n("a"), null));
  }
}
