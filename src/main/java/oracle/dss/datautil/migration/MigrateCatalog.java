/*
 * Migrates catalogs into a database catalog in one of two ways, chosen by the migrate overload
 * called. The transfer path opens a file storage manager and a database storage manager by class
 * name, copies the whole file tree across with overwriting and preserved ids, then brings older
 * database objects up to the given version. The rewrite path opens only the database catalog and
 * does the second step alone. Both paths walk the folder tree recursively, rebinding each object
 * whose id the database lists as older and stamping its row with the new version. Naming and SQL
 * failures come back as a BIException.
 */
package oracle.dss.datautil.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import oracle.dss.bicontext.BINameClassPair;
import oracle.dss.persistence.PSRUtilities;
import oracle.dss.persistence.administration.Transfer;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerListener;
import oracle.dss.persistence.persistencemanager.common.TransferControl;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.security.BIUser;
import oracle.dss.util.BIException;
import oracle.dss.util.DefaultErrorHandler;
import oracle.dss.util.ErrorHandler;

/**
 * Migrates a catalog into the database catalog: a file catalog is transferred into it with its
 * ids, and the objects of a database catalog whose VERSION is below the given version are
 * rewritten with that version. Each listener is told of each object migrated. UpgradeCatalog
 * loads this class by name.
 */
public class MigrateCatalog
{
  /**
   * Both class names are instantiated by reflection in open; DATABASE is the target of both paths,
   * FILES the source of the transfer path only.
   */
  private static final String DATABASE = "oracle.dss.persistence.storagemanager.bi.BIStorageManagerImpl";
  private static final String FILES = "oracle.dss.persistence.storagemanager.bi.BIFileStorageManagerImpl";

  /**
   * open hands this handler to each storage manager's environment under persistence_errorhandler,
   * so setErrorHandler must be called before migrate to take effect there.
   */
  private ErrorHandler m_errorHandler = new DefaultErrorHandler();
  /**
   * On the transfer path these are handed to the Transfer; on the rewrite path the recursive
   * rewrite tells them directly.
   */
  private Vector m_listeners = new Vector();

  public void setErrorHandler(ErrorHandler errorHandler)
  {
    m_errorHandler = errorHandler;
  }

  public void addPersistenceManagerListener(PersistenceManagerListener listener)
  {
    m_listeners.add(listener);
  }

  public void removePersistenceManagerListener(PersistenceManagerListener listener)
  {
    m_listeners.remove(listener);
  }

  /** Transfers the file catalog into the database catalog at host, port and sid. */
  public boolean migrate(String loginUser, String rootFolderPath, String version, String dbuser, String dbpassword,
                         String host, String port, String sid, String jdbcDriver)
    throws BIException
  {
    // The overloads are told apart by parameter count and order: the two taking rootFolderPath
    // transfer a file catalog, and the two ending in version only rewrite the database catalog.
    Hashtable db = database(loginUser, dbuser, dbpassword, jdbcDriver);
    db.put("hostname", host);
    db.put("port", port);
    db.put("sid", sid);
    return transfer(loginUser, rootFolderPath, version, db);
  }

  /** Transfers the file catalog into the database catalog of the service. */
  public boolean migrate(String loginUser, String rootFolderPath, String version, String dbuser, String dbpassword,
                         String service, String jdbcDriver)
    throws BIException
  {
    Hashtable db = database(loginUser, dbuser, dbpassword, jdbcDriver);
    // A service key is put in place of the hostname, port and sid keys of the other form.
    db.put("service", service);
    return transfer(loginUser, rootFolderPath, version, db);
  }

  /** Rewrites the objects of the database catalog at host, port and sid older than version. */
  public boolean migrate(String loginUser, String dbuser, String dbpassword, String hostname, String port,
                         String sid, String jdbcDriver, String version)
    throws BIException
  {
    Hashtable db = database(loginUser, dbuser, dbpassword, jdbcDriver);
    db.put("hostname", hostname);
    db.put("port", port);
    db.put("sid", sid);
    return rewrite(db, version);
  }

  /** Rewrites the objects of the database catalog of the service older than version. */
  public boolean migrate(String loginUser, String dbuser, String dbpassword, String service, String jdbcDriver,
                         String version)
    throws BIException
  {
    Hashtable db = database(loginUser, dbuser, dbpassword, jdbcDriver);
    db.put("service", service);
    return rewrite(db, version);
  }

  private static Hashtable environment(String loginUser)
  {
    Hashtable env = new Hashtable();
    // The login user goes in twice: as the security principal string and as a BIUser object under
    // user.
    env.put(Context.SECURITY_PRINCIPAL, loginUser);
    env.put("user", new BIUser(loginUser));
    return env;
  }

  private static Hashtable database(String loginUser, String dbuser, String dbpassword, String jdbcDriver)
  {
    // Database keys are laid over the login environment, so each database environment also carries
    // the principal and the user.
    Hashtable env = environment(loginUser);
    env.put("user_name", dbuser);
    env.put("password", dbpassword);
    env.put("drivertype", jdbcDriver);
    return env;
  }

  /** Creates the storage manager class by name and gives it the environment. */
  private StorageManager open(String className, Hashtable env)
    throws NamingException, BIException
  {
    // Put into the environment's global table before init runs, so the handler is already present
    // while the storage manager initializes.
    PSRUtilities.putInGlobalEnv(env, "persistence_errorhandler", m_errorHandler);
    try
    {
      // Needs an accessible no-argument constructor; a missing class or constructor surfaces as a
      // ReflectiveOperationException and is wrapped by failure, while a NamingException from init
      // goes on to the caller.
      StorageManager sm = (StorageManager) Class.forName(className).getDeclaredConstructor().newInstance();
      sm.init(env);
      return sm;
    }
    catch (ReflectiveOperationException ex)
    {
      throw failure(ex);
    }
  }

  private boolean transfer(String loginUser, String rootFolderPath, String version, Hashtable db)
    throws BIException
  {
    Hashtable files = environment(loginUser);
    // The file catalog gets its own environment holding only the login keys and its root folder
    // path.
    files.put("path", rootFolderPath);
    try
    {
      StorageManager from = open(FILES, files);
      StorageManager to = open(DATABASE, db);
      // Set in the database environment's global table after the target is opened and before the
      // transfer runs, so the copied objects keep their ids.
      PSRUtilities.putInGlobalEnv(db, "preserve_object_id", Boolean.TRUE);
      Transfer transfer = new Transfer();
      for (int i = 0; i < m_listeners.size(); i++)
        transfer.addPersistenceManagerListener((PersistenceManagerListener) m_listeners.elementAt(i));
      TransferControl control = new TransferControl();
      // Overwrite lets objects already in the database under the same names be replaced.
      control.setOverwrite(true);
      transfer.Transfer(from, to, control);
      // The listeners were handed to the Transfer, so rewrite is told not to notify them itself;
      // any object, copied or not, whose VERSION is below version is rewritten.
      rewrite(to, db, version, false);
      return true;
    }
    catch (NamingException | SQLException ex)
    {
      // throw failure(ex) reports the cause and lets the compiler see that the method ends here.
      throw failure(ex);
    }
  }

  private boolean rewrite(Hashtable db, String version)
    throws BIException
  {
    try
    {
      // The rewrite path opens only the database catalog and tells the listeners of each object
      // rewritten.
      rewrite(open(DATABASE, db), db, version, true);
      return true;
    }
    catch (NamingException | SQLException ex)
    {
      throw failure(ex);
    }
  }

  /** Rewrites each object of the database catalog whose VERSION is below the given one, with that version. */
  private void rewrite(StorageManager sm, Hashtable db, String version, boolean tell)
    throws NamingException, SQLException
  {
    // Read only after open has run init on this same environment; both statements below go through
    // this connection to the bism_objects table.
    Connection c = (Connection) db.get("olap_jdbc_connection");
    HashSet old = new HashSet();
    // Object type 100 is never selected, and a null VERSION counts as 0. With version "3", rows at
    // null, 0, 1 or 2 are picked and a row at 3 is not. The ids come back as hex and are
    // uppercased before being kept.
    try (PreparedStatement st = c.prepareStatement("select rawtohex(object_id) from bism_objects " +
                                                   "where object_type_id <> 100 and coalesce(version, 0) < ?"))
    {
      // A version that is not an integer throws NumberFormatException here, which neither caller's
      // catch takes, so it reaches the caller of migrate unwrapped.
      st.setInt(1, Integer.parseInt(version));
      for (ResultSet rs = st.executeQuery(); rs.next(); )
        old.add(rs.getString(1).toUpperCase());
    }
    // The new version is bound once; the recursive walk binds each object's id as the second
    // parameter and runs the update per object.
    try (PreparedStatement st = c.prepareStatement("update bism_objects set version = ? where object_id = hextoraw(?)"))
    {
      st.setInt(1, Integer.parseInt(version));
      rewrite(sm, "", old, st, tell);
    }
    // Reached only when the walk finished without an exception.
    sm.close();
  }

  private void rewrite(StorageManager folder, String path, HashSet old, PreparedStatement setVersion, boolean tell)
    throws NamingException, SQLException
  {
    // An empty name lists the folder's own children; each is then looked up by a single-component
    // name.
    Vector pairs = folder.list(new CompositeName());
    for (int i = 0; i < pairs.size(); i++)
    {
      String name = ((BINameClassPair) pairs.elementAt(i)).getName();
      Name n = new CompositeName().add(name);
      Object object = folder.lookup(n);
      // A nested storage manager is a subfolder: its path grows from "" to "/a" to "/a/b", and its
      // objects are handled before the loop goes on.
      if (object instanceof StorageManager)
      {
        rewrite((StorageManager) object, path + "/" + name, old, setVersion, tell);
        continue;
      }
      Attributes attributes = folder.getAttributes(n, null);
      // The object_id string must equal one of the uppercased hex ids from the query, or the
      // object is left as it is.
      String id = attributes.get("object_id").get().toString();
      if (old.contains(id))
      {
        // The object is rebound with its own attributes before its row is stamped, so VERSION
        // moves only after the rebind succeeded.
        folder.rebind(n, (StateAgent) object, attributes);
        setVersion.setString(2, id);
        setVersion.executeUpdate();
        m_errorHandler.trace("migrated " + path + "/" + name, getClass().getName(), "migrate");
        // Listeners get the slash path, for example /a/b, with the attributes read above.
        for (int j = 0; tell && j < m_listeners.size(); j++)
          ((PersistenceManagerListener) m_listeners.elementAt(j)).objectTransferred(path + "/" + name, attributes);
      }
    }
  }

  /** Reports a failure and gives it back as a BIException with its message. */
  private BIException failure(Exception ex)
  {
    // Reports under the method name migrate whichever path failed, then keeps the cause in the
    // BIException returned for the caller to throw.
    m_errorHandler.error(ex, getClass().getName(), "migrate");
    return new BIException(ex.getMessage(), ex);
  }
}
