/*
 * Sets up a BISession for the user "scott" and opens the root context on an environment chosen
 * from the arguments. It then writes Note objects wrapped in StateAgents and reads them back, so
 * each printed line shows one catalog call's result. A Note's whole state travels as the text
 * produced by getXMLAsString and read by setXMLAsString.
 */
package oracle.dss.persistence.persistencemanager.server;

import java.io.File;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject;
import oracle.dss.persistence.persistencemanager.common.PersistenceNameParserImpl;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.security.BIUser;
import oracle.dss.util.persistence.Persistable;
import oracle.dss.util.persistence.PersistableAttributes;

/**
 * Creates a file catalog in the folder given (one that does not exist yet), or with -db user password service opens
 * the database catalog, binds two notes, makes a folder, lists, looks up, searches and exports the catalog, printing
 * what comes back.
 */
public class PersistenceExample
{
  /** A small persistable: a text kept as its state. */
  public static class Note implements Persistable
  {
    private String m_text;
    private PersistableAttributes m_attributes;

    public Note()
    {
    }

    public Note(String text)
    {
      m_text = text;
    }

    public String getXMLAsString()
    {
      return "<Note>" + m_text + "</Note>";
    }

    public boolean setXMLAsString(String xml)
    {
      // Strips every opening and closing Note tag, so "<Note>sales rose</Note>" gives back "sales
      // rose".
      m_text = xml.replaceAll("</?Note>", "");
      return true;
    }

    public PersistableAttributes getPersistableAttributes()
    {
      return m_attributes;
    }

    public void setPersistableAttributes(PersistableAttributes attributes)
    {
      m_attributes = attributes;
    }

    public String toString()
    {
      return "Note(" + m_text + ")";
    }
  }

  public static void main(String[] args) throws Exception
  {
    // With no arguments the file catalog goes to "catalog", relative to the working directory.
    String folder = args.length > 0 ? args[0] : "catalog";
    Hashtable env = new Hashtable();
    // Only exactly four arguments starting with "-db" select the database. "-db" with any other
    // count is taken as a folder name.
    if (args.length == 4 && args[0].equals("-db"))
    {
      // The database catalog that InstallPersistence installed, through the default storage manager.
      env.put("user_name", args[1]);
      env.put("password", args[2]);
      env.put("service", args[3]);
      env.put("drivertype", "thin");
      folder = "catalog";
    }
    else
    {
      env.put("sm_driver", "oracle.dss.persistence.storagemanager.bi.BIFileStorageManagerImpl");
      env.put("path", folder);
    }
    env.put(Context.SECURITY_PRINCIPAL, "scott");
    BISession session = new BISession();
    session.setBIUser(new BIUser("scott"));
    session.connect();
    PersistenceManagerObjectImpl root = new PersistenceManagerObjectImpl(session);
    // init must run before any bind; it gets the environment wrapped in an Object array.
    root.init(new Object[] {env});

    Attributes attrs = new BasicAttributes("description", "first quarter");
    root.bind(name("q1"), new StateAgent(new Note("sales rose")), attrs, null);
    PersistenceManagerObject reports = root.createSubcontext(name("reports"), null);
    ((PersistenceManagerObjectImpl) reports).bind(name("q2"), new StateAgent(new Note("sales fell")),
                                                 new BasicAttributes("description", "second quarter"), null);
    System.out.println("list: " + root.list(name("")));
    System.out.println("lookup q1: " + ((StateAgent) root.lookup(name("q1"), null)).getPersistable());
    System.out.println("lookup reports/q2: " + ((StateAgent) root.lookup(name("reports/q2"), null)).getPersistable());
    System.out.println("attributes of reports/q2: " + root.getAttributes(name("reports/q2"), null));
    // SearchControls scope 2 is SUBTREE_SCOPE, so the search also descends into reports. Count
    // limit 0 means no limit, and only object_id is returned. The argument "quarter" takes the
    // place of {0}, so both descriptions match.
    System.out.println("search (description=*quarter) in the tree: " +
                       root.search2(name(""), "(description=*{0})", new Object[] {"quarter"},
                                    new javax.naming.directory.SearchControls(2, 0, 0, new String[] {"object_id"},
                                                                              false, false)));
    // The export file goes into the parent directory of the catalog folder's absolute path, beside
    // the folder rather than inside it.
    String export = new File(folder).getAbsoluteFile().getParent() + File.separator + "catalog-export.xml";
    System.out.println("export to " + export + ": " + root.exportSubcontext(null, export));
  }

  /**
   * Turns "reports/q2" into two components, and "" into an empty name for the root itself.
   */
  private static Name name(String name) throws Exception
  {
    return PersistenceNameParserImpl.parseName(name);
  }
}
