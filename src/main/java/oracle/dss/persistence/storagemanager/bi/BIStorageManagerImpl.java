/*
 * Keeps the same catalog interface in database tables over JDBC. init opens one connection and one
 * id generator, and each folder instance made by lookup or createSubcontext shares them, holding
 * only its own folder id. Names resolve row by row from that folder through item; items reads rows
 * into Item objects, write stores them back, and save adds ids, times, users and inherited
 * permissions for new rows. Most operations first check the current user's privilege from
 * bism_permissions, bism_subjects and bism_privileged_users; associations live in bism_aggregates
 * and access lists in bism_permissions.
 */
package oracle.dss.persistence.storagemanager.bi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.ModificationItem;

import oracle.dss.bicontext.BICircularReferenceException;
import oracle.dss.bicontext.BINameClassPair;
import oracle.dss.bicontext.Group;
import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;
import oracle.dss.persistence.JDBCGUIDGenerator;
import oracle.dss.persistence.PSRUtilities;
import oracle.dss.persistence.administration.Transfer;
import oracle.dss.persistence.persistencemanager.server.PersistenceManagerSupport;
import oracle.dss.persistence.resource.PersistenceCommonBundle;
import oracle.dss.persistence.security.common.AclEntry;
import oracle.dss.persistence.security.common.UserImpl;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.persistence.storagemanager.bi.scripts.UpgradeCatalog;
import oracle.dss.security.SecurityDriverManagerImpl;
import oracle.dss.util.persistence.PersistableAttributes;
import oracle.jdbc.OracleDriver;

/**
 * The catalog in the tables InstallPersistence creates, reached through the Oracle JDBC driver.
 * Each folder is a BIStorageManagerImpl holding its id and sharing the connection. Attributes
 * with a bism_objects column are kept there, the others (with the class name, a shortcut's
 * target and the order of the entries) in EXTENSIBLE_ATTRIBUTES as a properties XML document.
 * The user is the environment's, else the schema connected to. A user's privilege is the highest
 * of its own entry and PUBLIC's; a schema in bism_privileged_users has Full Control everywhere.
 * Looking up, reading and listing a folder takes List, an object Read; a listing leaves out
 * what the user may not look up.
 */
public class BIStorageManagerImpl implements StorageManager
{
  /**
   * Id of the root folder row; every instance made by init starts here.
   */
  private static final String ROOT = "31";
  /**
   * Property key under which a shortcut's target is kept in extensible_attributes.
   */
  private static final String NAMEDREF = "namedref";
  /**
   * Property key for descending entry order; it is stored only when set and read back as a flag.
   */
  private static final String DESCENDING = "entries_descending";
  /** The columns written; those from time_date_created to comp_subtype3 are attributes. */
  private static final String[] FIELDS = {"object_type_id", "version", "xml",
    "extensible_attributes", "time_date_created", "time_date_modified", "created_by", "last_modified_by", "title",
    "application", "database", "description", "keywords", "application_subtype1", "comp_subtype1", "comp_subtype2",
    "comp_subtype3", "folder_id", "container_id", "object_name"};
  /**
   * Attribute columns run from index 4 (time_date_created) up to but excluding 17 (folder_id);
   * folder_id, container_id and object_name follow at LAST, LAST + 1 and LAST + 2.
   */
  private static final int FIRST = 4, LAST = FIELDS.length - 3;
  /**
   * Result columns: id and folder id as uppercase hex, name, type name, xml state, extensible
   * attributes, then the attribute columns. FIELDS[i] is therefore read at column i + 2. Callers
   * append the where clause.
   */
  private static final String SELECT = "select upper(rawtohex(o.object_id)), upper(rawtohex(o.folder_id)), " +
    "o.object_name, t.object_type_name, o.xml, o.extensible_attributes, o." +
    String.join(", o.", Arrays.copyOfRange(FIELDS, FIRST, LAST)) +
    " from bism_objects o join bism_object_types t on o.object_type_id = t.object_type_id where ";
  private static final String INSERT;
  private static final String UPDATE;
  /**
   * Builds both statements from FIELDS, so their placeholders line up with the value array write
   * fills.
   */
  static
  {
    String cols = "", params = "", set = "";
    for (String f : FIELDS)
    {
      // Columns ending in er_id (folder_id, container_id) take hex text through hextoraw;
      // object_type_id does not match that ending.
      String p = f.endsWith("er_id") ? "hextoraw(?)" : "?";
      cols += f + ", ";
      params += p + ", ";
      set += (set.isEmpty() ? "" : ", ") + f + " = " + p;
    }
    // INSERT binds FIELDS in order, then the object id, and fixes user_visible to Y. UPDATE binds
    // the same FIELDS, then the id in its where clause, so one value array serves both.
    INSERT = "insert into bism_objects (" + cols + "object_id, user_visible) values (" + params + "hextoraw(?), 'Y')";
    UPDATE = "update bism_objects set " + set + " where object_id = hextoraw(?)";
  }

  /**
   * Connection shared by every instance derived from the one init ran on.
   */
  private Connection m_conn;
  /**
   * Two managers count as the same catalog in copy and move only when these URLs are equal.
   */
  private String m_url;
  private Hashtable m_env;
  /**
   * Schema connected as; it stands in for the user when none is given and is the name checked
   * against bism_privileged_users.
   */
  private String m_schema;
  private JDBCGUIDGenerator m_guid;
  /**
   * Id of the folder this instance stands for; names resolve from this row.
   */
  private String m_id = ROOT;
  /**
   * True only on the instance init ran on, so only that instance closes the shared connection.
   */
  private boolean m_owner;

  public BIStorageManagerImpl()
  {
  }

  /** The folder of the given id in the same catalog. */
  private BIStorageManagerImpl(BIStorageManagerImpl sm, String id)
  {
    // m_owner stays false, so closing a folder view leaves the shared connection open.
    m_conn = sm.m_conn;
    m_url = sm.m_url;
    m_env = sm.m_env;
    m_schema = sm.m_schema;
    m_guid = sm.m_guid;
    m_id = id;
  }

  /**
   * Connects as RunSQL does to "service", or to "hostname", "port" and "sid", as "user_name" with
   * "password" through driver type "drivertype" (default oci8), and puts the connection under
   * "olap_jdbc_connection", where the id generator reads it.
   */
  public void init(Hashtable env) throws NamingException
  {
    m_env = env;
    m_schema = (String) env.get("user_name");
    // A service string is used as given. Otherwise a connect descriptor is built, e.g. hostname h,
    // port p and sid s give
    // (DESCRIPTION=(ADDRESS=(HOST=h)(PROTOCOL=tcp)(PORT=p))(CONNECT_DATA=(SID=s))).
    String at = env.get("service") != null ? (String) env.get("service") :
      "(DESCRIPTION=(ADDRESS=(HOST=" + env.get("hostname") + ")(PROTOCOL=tcp)(PORT=" + env.get("port") + "))" +
      "(CONNECT_DATA=(SID=" + env.get("sid") + ")))";
    // For example, jdbc:oracle:oci8:@ followed by that descriptor when no driver type is set.
    m_url = "jdbc:oracle:" + (env.get("drivertype") == null ? "oci8" : env.get("drivertype")) + ":@" + at;
    try
    {
      DriverManager.registerDriver(new OracleDriver());
      m_conn = DriverManager.getConnection(m_url, m_schema, (String) env.get("password"));
    }
    catch (SQLException ex)
    {
      // A failed connection leaves m_owner false and no connection in the environment.
      throw naming(ex);
    }
    m_owner = true;
    // The caller's Hashtable is changed in place.
    env.put("olap_jdbc_connection", m_conn);
    m_guid = new JDBCGUIDGenerator(env);
  }

  /** A stored object or folder. */
  private static class Item
  {
    /**
     * id and folder are uppercase hex strings; a null folder marks a row with no parent, which
     * path, inside and attributes treat as the top.
     */
    String id, folder, name, type, state, namedRef;
    /**
     * Stored in extensible_attributes; sorts this object's entries by subject name in descending
     * order.
     */
    boolean descending;
    /** the stored attributes: the caller's, class_name, and the times and users */
    Attributes attrs = new BasicAttributes(true);

    Item(String type)
    {
      this.type = type;
    }

    /**
     * Folders are recognized by the type name Folder alone.
     */
    boolean isFolder()
    {
      return "Folder".equals(type);
    }
  }

  private static NamingException naming(Exception ex)
  {
    // Keeps the message and the root cause.
    NamingException ne = new NamingException(ex.getMessage());
    ne.setRootCause(ex);
    return ne;
  }

  /**
   * Binds values by position. java.util.Date values become Timestamps, since setObject has no
   * standard mapping for them, so the time of day is kept. The caller closes the statement.
   */
  private PreparedStatement prepare(String sql, Object[] values) throws SQLException
  {
    PreparedStatement st = m_conn.prepareStatement(sql);
    for (int i = 0; i < values.length; i++)
      st.setObject(i + 1, values[i] instanceof Date ? new Timestamp(((Date) values[i]).getTime()) : values[i]);
    return st;
  }

  private void update(String sql, Object... values) throws NamingException
  {
    try (PreparedStatement st = prepare(sql, values))
    {
      // Runs one statement and closes it; any SQLException becomes a NamingException.
      st.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw naming(ex);
    }
  }

  /** @return the rows (Object[]), CLOBs as Strings and times as Dates */
  private Vector query(String sql, Object... values) throws NamingException
  {
    Vector rows = new Vector();
    try (PreparedStatement st = prepare(sql, values); ResultSet rs = st.executeQuery())
    {
      while (rs.next())
      {
        // Each row is copied into an array of all its columns, so the result outlives the closed
        // ResultSet.
        Object[] row = new Object[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < row.length; i++)
        {
          Object v = rs.getObject(i + 1);
          // A CLOB is read whole into a String; the int cast limits it to 2^31 - 1 characters.
          if (v instanceof Clob)
            v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
          // Timestamps come back as plain Dates, so attributes carry the same type as in the file
          // catalog.
          row[i] = v instanceof Timestamp ? new Date(((Timestamp) v).getTime()) : v;
        }
        rows.add(row);
      }
    }
    catch (SQLException ex)
    {
      throw naming(ex);
    }
    return rows;
  }

  private Vector items(String where, Object... values) throws NamingException
  {
    // Rows come ordered by object name, so listings and row's first match follow that order.
    Vector rows = query(SELECT + where + " order by o.object_name", values);
    Vector items = new Vector();
    for (Object o : rows)
    {
      Object[] r = (Object[]) o;
      Item item = new Item((String) r[3]);
      item.id = (String) r[0];
      item.folder = (String) r[1];
      item.name = (String) r[2];
      item.state = (String) r[4];
      Properties ext = new Properties();
      try
      {
        // extensible_attributes holds a Properties XML document; a null column gives no extra
        // attributes.
        if (r[5] != null)
          ext.loadFromXML(new ByteArrayInputStream(((String) r[5]).getBytes(StandardCharsets.UTF_8)));
      }
      catch (IOException ex)
      {
        throw naming(ex);
      }
      // namedref and the order flag are removed before the remaining keys become attributes, so
      // neither shows up as an ordinary attribute.
      item.namedRef = (String) ext.remove(NAMEDREF);
      item.descending = ext.remove(DESCENDING) != null;
      for (String key : ext.stringPropertyNames())
        item.attrs.put(key, ext.getProperty(key));
      // Column values are read at i + 2, following SELECT's layout; null columns are skipped, so
      // an absent attribute stays absent.
      for (int i = FIRST; i < LAST; i++)
        if (r[i + 2] != null)
          item.attrs.put(FIELDS[i], r[i + 2]);
      items.add(item);
    }
    return items;
  }

  private Item row(String where, Object... values) throws NamingException
  {
    Vector items = items(where, values);
    // The first match or null; with the name order, that is the first by object name.
    return items.isEmpty() ? null : (Item) items.get(0);
  }

  private Item byId(String id) throws NamingException
  {
    return row("o.object_id = hextoraw(?)", id);
  }

  private Item child(Item folder, String name) throws NamingException
  {
    // A folder's child by exact name, or null when there is none.
    return row("o.folder_id = hextoraw(?) and o.object_name = ?", folder.id, name);
  }

  /** @return the existing object or folder of the name */
  private Item item(Name name) throws NamingException
  {
    // Starts at this instance's folder row; an empty name returns that row.
    Item item = byId(m_id);
    // Stops once a component is missing, and the null check below then reports the whole name as
    // not found.
    for (int i = 0; item != null && i < name.size(); i++)
    {
      // A component under an object fails with the prefix so far, e.g. a/b with a an object
      // reports a.
      if (!item.isFolder())
        throw new NotContextException(name.getPrefix(i).toString());
      item = child(item, name.get(i));
    }
    if (item == null)
      throw new NameNotFoundException(name.toString());
    return item;
  }

  /** @return the folder a new binding of the name goes to */
  private Item folder(Name name) throws NamingException
  {
    // Rejects an empty name and an empty last component.
    if (name.isEmpty() || last(name).length() == 0)
      throw new InvalidNameException(name.toString());
    // The parent must already exist; no intermediate folders are created.
    Item folder = item(name.getPrefix(name.size() - 1));
    if (!folder.isFolder())
      throw new NotContextException(name.getPrefix(name.size() - 1).toString());
    return folder;
  }

  private static String last(Name name)
  {
    return name.get(name.size() - 1);
  }

  /** Writes the item's row, inserting it or updating the row of its id. */
  private Item write(Item item, boolean insert) throws NamingException
  {
    // The extra last slot holds the object id for the final placeholder of INSERT or UPDATE.
    Object[] values = new Object[FIELDS.length + 1];
    Properties ext = new Properties();
    NamingEnumeration all = item.attrs.getAll();
    while (all.hasMore())
    {
      Attribute a = (Attribute) all.next();
      // An attribute with no value or a null value is stored as an empty string.
      Object v = a.size() == 0 || a.get() == null ? "" : a.get();
      // Ids match columns case-insensitively through lowercasing. One in the attribute range goes
      // to its column; any other, such as class_name, a custom id or xml, goes to the properties
      // document.
      int i = Arrays.asList(FIELDS).indexOf(a.getID().toLowerCase());
      if (i >= FIRST && i < LAST)
        values[i] = v instanceof Date ? v : v.toString();
      else
        ext.setProperty(a.getID(), v.toString());
    }
    if (item.namedRef != null)
      ext.setProperty(NAMEDREF, item.namedRef);
    if (item.descending)
      ext.setProperty(DESCENDING, "true");
    // An unknown type name gets a new row whose id is 100 above the highest existing one (100 in
    // an empty table), and is then read back.
    Vector types = query("select object_type_id from bism_object_types where object_type_name = ?", item.type);
    if (types.isEmpty())
    {
      update("insert into bism_object_types (object_type_id, object_type_name) " +
             "select coalesce(max(object_type_id), 0) + 100, ? from bism_object_types", item.type);
      types = query("select object_type_id from bism_object_types where object_type_name = ?", item.type);
    }
    values[0] = ((Object[]) types.get(0))[0];
    // Every write stamps the current component version.
    values[1] = Integer.valueOf(UpgradeCatalog.COMPONENT_VERSION);
    values[2] = item.state;
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ext.storeToXML(out, null, "UTF-8");
      // An empty property set stores null rather than an empty XML document; items reads null as
      // no extra attributes.
      values[3] = ext.isEmpty() ? null : out.toString("UTF-8");
    }
    catch (IOException ex)
    {
      throw naming(ex);
    }
    // folder_id and container_id both take the parent's id.
    values[LAST] = values[LAST + 1] = item.folder;
    values[LAST + 2] = item.name;
    values[FIELDS.length] = item.id;
    update(insert ? INSERT : UPDATE, values);
    return item;
  }

  /**
   * Writes a new item into the folder (old null; needs the given privilege on the folder, takes
   * the folder's entries) or in place of old, with its id and times.
   */
  private Item save(Item folder, String name, Item item, Item old, Attributes given, Privilege needed)
    throws NamingException
  {
    // One timestamp serves both times, so a new row's created and modified times are equal.
    Date now = new Date();
    item.folder = folder.id;
    item.name = name;
    if (old == null)
    {
      // Only a new item checks the folder; a replacement has already been checked for Write on the
      // old object by rebind.
      check(folder, needed);
      // A caller's object_id is used only when preserve_object_id is set in the global
      // environment; otherwise the generator makes a new id.
      item.id = given != null && given.get("object_id") != null &&
        PSRUtilities.getFromGlobalEnv(m_env, "preserve_object_id") != null ?
        given.get("object_id").get().toString() : m_guid.generateID();
      item.attrs.put("time_date_created", now);
      // user() always gives a name, the schema's when the environment has no user.
      item.attrs.put("created_by", user().getName());
    }
    else
    {
      // A replacement keeps the old row's id, order flag, creation time and creator.
      item.id = old.id;
      item.descending = old.descending;
      for (String id : new String[] {"time_date_created", "created_by"})
        if (old.attrs.get(id) != null)
          item.attrs.put(old.attrs.get(id));
    }
    item.attrs.put("time_date_modified", now);
    item.attrs.put("last_modified_by", user().getName());
    // Inserts when there is no old row, otherwise updates the old id's row.
    write(item, old == null);
    // A new item inherits the folder's entries. A folder copies them all; an object copies only
    // those above 10, lowering 30 to 20. For example, folder entries 10, 20 and 30 give the object
    // 20 and 20.
    if (old == null)
      update("insert into bism_permissions (subject_id, object_id, privilege) select subject_id, hextoraw(?), " +
             (item.isFolder() ? "privilege" : "case privilege when 30 then 20 else privilege end") +
             " from bism_permissions where object_id = hextoraw(?)" + (item.isFolder() ? "" : " and privilege > 10"),
             item.id, folder.id);
    return item;
  }

  /** @return the stored attributes plus object_id, object_type, object_name and obj_fullpath_name */
  private Attributes attributes(Item item) throws NamingException
  {
    // Works on a clone, so the derived attributes never reach attrs and the next write does not
    // store them.
    Attributes a = (Attributes) item.attrs.clone();
    a.put("object_id", item.id);
    a.put("object_type", item.type);
    // A row with no parent has an empty object name.
    a.put("object_name", item.folder == null ? "" : item.name);
    a.put("obj_fullpath_name", path(item));
    return a;
  }

  private String path(Item item) throws NamingException
  {
    // Walks up the parent rows, prepending each name with one query per level. For example, q1 in
    // Sales under the root gives /Sales/q1, and the root gives /.
    String path = "";
    for (Item i = item; i != null && i.folder != null; i = byId(i.folder))
      path = "/" + i.name + path;
    return path.isEmpty() ? "/" : path;
  }

  /** @return whether the folder is the item of the id or lies below it */
  private boolean inside(Item folder, String id) throws NamingException
  {
    // Checks the folder itself and then each ancestor up to the top.
    for (Item i = folder; i != null; i = i.folder == null ? null : byId(i.folder))
      if (i.id.equals(id))
        return true;
    return false;
  }

  private User user()
  {
    // Falls back to a user named after the schema, so a name is always available.
    User user = SecurityDriverManagerImpl.getCurrentUser(m_env);
    return user != null ? user : new UserImpl(m_schema);
  }

  /** @return the user's privilege on the object (0 for none) */
  private int privilege(Item item, User user) throws NamingException
  {
    // A null user means the connected schema.
    String name = user == null ? m_schema : user.getName();
    // A privileged schema, matched without regard to case, gets Full Control on every object.
    if (!query("select schemaname from bism_privileged_users where upper(schemaname) = upper(?)", name).isEmpty())
      return Privilege.FULL_CONTROL.getValue();
    // Takes the highest value among the user's own entry and PUBLIC's, e.g. user 10 and PUBLIC 20
    // give 20. No entry gives 0.
    Object max = ((Object[]) query("select max(p.privilege) from bism_permissions p join bism_subjects s " +
      "on p.subject_id = s.subject_id where p.object_id = hextoraw(?) and s.subject_name in (?, 'PUBLIC')",
      item.id, name).get(0))[0];
    return max == null ? 0 : ((Number) max).intValue();
  }

  private Item check(Item item, Privilege privilege) throws NamingException
  {
    // Fails with the required privilege and the object's path; the item is returned so calls can
    // chain.
    if (privilege(item, user()) < privilege.getValue())
      throw new NoPermissionException(privilege + ": " + path(item));
    return item;
  }

  private boolean readable(Item item) throws NamingException
  {
    // Folders need List and objects Read, matching checkRead.
    return privilege(item, user()) >= (item.isFolder() ? Privilege.LIST : Privilege.READ).getValue();
  }

  private Item checkRead(Item item) throws NamingException
  {
    return check(item, item.isFolder() ? Privilege.LIST : Privilege.READ);
  }

  private Object lookup(Item item) throws NamingException
  {
    // Every lookup, including getObject and association lookups, passes this read check.
    checkRead(item);
    if (item.isFolder())
      return new BIStorageManagerImpl(this, item.id);
    StateAgent agent = new StateAgent(item.namedRef);
    agent.setState(item.state);
    Attribute className = item.attrs.get("class_name");
    agent.setPersistableAttributes(new PersistableAttributes(item.type,
      className == null ? null : className.get().toString()));
    agent.setAttributes(attributes(item));
    return agent;
  }

  public Attributes[] bind(Name name, StateAgent agent, Attributes attributes) throws NamingException
  {
    Item folder = folder(name);
    // Any existing object or folder under the name is refused.
    if (child(folder, last(name)) != null)
      throw new NameAlreadyBoundException(name.toString());
    return store(folder, last(name), agent, attributes, null);
  }

  public Attributes[] rebind(Name name, StateAgent agent, Attributes attributes) throws NamingException
  {
    Item folder = folder(name);
    Item old = child(folder, last(name));
    if (old != null && old.isFolder())
      throw new NameAlreadyBoundException(name.toString());
    // Replacing needs Write on the old object; creating needs Write on the folder, which save
    // checks.
    return store(folder, last(name), agent, attributes, old == null ? null : check(old, Privilege.WRITE));
  }

  private Attributes[] store(Item folder, String name, StateAgent agent, Attributes attributes, Item old)
    throws NamingException
  {
    PersistableAttributes pa = agent.getPersistableAttributes();
    Item item = new Item(pa == null || pa.getObjectType() == null ? "Object" : pa.getObjectType());
    item.namedRef = agent.getNamedRef();
    item.state = agent.getState();
    item.attrs = PersistenceManagerSupport.userAttributes(agent.getAttributes(), attributes);
    if (pa != null && pa.getClassName() != null)
      item.attrs.put("class_name", pa.getClassName());
    // A new object needs Write on its folder.
    return new Attributes[] {attributes(save(folder, name, item, old, attributes, Privilege.WRITE))};
  }

  public void unbind(Name name) throws NamingException
  {
    Item item = item(name);
    // A folder goes through destroySubcontext, so only an empty folder can be unbound.
    if (item.isFolder())
      destroySubcontext(name);
    else
      update("delete from bism_objects where object_id = hextoraw(?)", check(item, Privilege.WRITE).id);
  }

  public void rename(Name oldName, Name newName) throws NamingException
  {
    // Needs Write on the item and on the new folder.
    Item item = check(item(oldName), Privilege.WRITE);
    Item folder = folder(newName);
    if (child(folder, last(newName)) != null)
      throw new NameAlreadyBoundException(newName.toString());
    // A folder cannot be renamed into itself or its own subtree, e.g. /a to /a/b/a.
    if (inside(check(folder, Privilege.WRITE), item.id))
      throw new BICircularReferenceException(PersistenceCommonBundle.class, "14072", null, null, null);
    // Only the folder, container and name change; the id and the permission rows stay as they are.
    item.folder = folder.id;
    item.name = last(newName);
    write(item, false);
  }

  public void destroySubcontext(Name name) throws NamingException
  {
    Item item = item(name);
    if (!item.isFolder())
      throw new NotContextException(name.toString());
    check(item, Privilege.WRITE);
    // Any child row, readable by the user or not, keeps the folder from being deleted.
    if (!items("o.folder_id = hextoraw(?)", item.id).isEmpty())
      throw new ContextNotEmptyException(name.toString());
    update("delete from bism_objects where object_id = hextoraw(?)", item.id);
  }

  public Object lookup(Name name) throws NamingException
  {
    return lookup(item(name));
  }

  public StorageManager createSubcontext(Name name, Attributes attributes) throws NamingException
  {
    Item folder = folder(name);
    if (child(folder, last(name)) != null)
      throw new NameAlreadyBoundException(name.toString());
    Item item = new Item("Folder");
    item.attrs = PersistenceManagerSupport.userAttributes(null, attributes);
    // A new folder needs Add Folder on its parent rather than Write.
    return new BIStorageManagerImpl(this, save(folder, last(name), item, null, attributes, Privilege.ADD_FOLDER).id);
  }

  public Vector list(Name name) throws NamingException
  {
    Item folder = item(name);
    if (!folder.isFolder())
      throw new NotContextException(name.toString());
    check(folder, Privilege.LIST);
    Vector pairs = new Vector();
    for (Object o : items("o.folder_id = hextoraw(?)", folder.id))
    {
      Item item = (Item) o;
      Attribute className = item.attrs.get("class_name");
      // Children the user may not look up are left out; checking each one costs privilege queries.
      if (readable(item))
        pairs.add(new BINameClassPair(item.name, item.isFolder() ? getClass().getName() :
                                      className == null ? null : className.get().toString(), item.type));
    }
    return pairs;
  }

  public Vector listBindings(Name name) throws NamingException
  {
    Vector pairs = list(name);
    Vector bindings = new Vector();
    for (Object o : pairs)
    {
      BINameClassPair pair = (BINameClassPair) o;
      // Each child is looked up through a clone, because add would change the caller's Name;
      // lookup repeats the read check.
      bindings.add(new Binding(pair.getName(), pair.getClassName(), lookup(((Name) name.clone()).add(pair.getName()))));
    }
    return bindings;
  }

  public Vector listNamedChildren(Name name) throws NamingException
  {
    Vector names = new Vector();
    // Takes list's names in its name order.
    for (Object o : list(name))
      names.add(((BINameClassPair) o).getName());
    return names;
  }

  public void copy(Name name, StorageManager dest, Name newName, int dupType) throws NamingException
  {
    Item item = item(name);
    // Refuses to copy a folder into itself or its subtree, but only when the destination is a
    // database catalog at the same URL.
    if (item.isFolder() && dest instanceof BIStorageManagerImpl && m_url.equals(((BIStorageManagerImpl) dest).m_url) &&
        inside(byId(((BIStorageManagerImpl) dest).m_id), item.id))
      throw new BICircularReferenceException(PersistenceCommonBundle.class, "14070", null, null, null);
    // The copying itself goes through Transfer over the StorageManager interface.
    Transfer.copy(this, name, dest, newName, dupType, m_env);
  }

  public void move(Name name, StorageManager source) throws NamingException
  {
    // A move only rewrites folder_id, so both managers must reach the same database.
    if (!(source instanceof BIStorageManagerImpl) || !m_url.equals(((BIStorageManagerImpl) source).m_url))
      throw new OperationNotSupportedException("move from another store");
    // Needs Write on the item and on this folder.
    Item item = check(((BIStorageManagerImpl) source).item(name), Privilege.WRITE);
    // The empty name resolves to this instance's own folder row.
    Item folder = check(item(new CompositeName()), Privilege.WRITE);
    Item same = child(folder, item.name);
    // Refuses to move a folder into itself or below itself, e.g. /a into /a/b.
    if (inside(folder, item.id))
      throw new BICircularReferenceException(PersistenceCommonBundle.class, "14072", null, null, null);
    // A different folder of the same name here receives the contents through Transfer.moveInto
    // instead of being refused.
    if (same != null && same.isFolder() && item.isFolder() && !same.id.equals(item.id))
    {
      Transfer.moveInto((StorageManager) lookup(same), source, name);
      return;
    }
    if (same != null)
      throw new NameAlreadyBoundException(item.name);
    // The item keeps its name and id; write also sets container_id to the new folder.
    item.folder = folder.id;
    write(item, false);
  }

  public Attributes getAttributes(Name name, String[] ids) throws NamingException
  {
    // Reading attributes needs the same privilege as a lookup.
    return PersistenceManagerSupport.select(attributes(checkRead(item(name))), ids);
  }

  public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException
  {
    Item item = check(item(name), Privilege.WRITE);
    // Modifications apply only to the stored attributes; the derived ones are rebuilt on each
    // read.
    PersistenceManagerSupport.modify(item.attrs, mods, NAMEDREF);
    // Only the modified time and user are refreshed; the creation ones stay.
    item.attrs.put("time_date_modified", new Date());
    item.attrs.put("last_modified_by", user().getName());
    write(item, false);
  }

  /** Closes the connection, when this is the storage manager that opened it. */
  public void close() throws NamingException
  {
    try
    {
      // A folder view leaves the shared connection open.
      if (m_owner)
        m_conn.close();
    }
    catch (SQLException ex)
    {
      throw naming(ex);
    }
  }

  public Object getObject(String id) throws NamingException
  {
    // Found by id anywhere in the catalog, whatever this instance's folder, but lookup still
    // applies the read check.
    Item item = byId(id);
    if (item == null)
      throw new NameNotFoundException(id);
    return lookup(item);
  }

  /** @return the paths of the shortcuts to the object and of the objects associated with it */
  public Vector listDependents(Name name) throws NamingException
  {
    Item item = checkRead(item(name));
    Vector paths = new Vector();
    // Every Shortcut row in the catalog is read and its namedref compared with this object's id.
    for (Object o : items("t.object_type_name = 'Shortcut'"))
      if (item.id.equals(((Item) o).namedRef))
        paths.add(path((Item) o));
    // Containers that hold this object in bism_aggregates are added after the shortcuts.
    for (Object o : items("o.object_id in (select container_id from bism_aggregates where containee_id = hextoraw(?))",
                          item.id))
      paths.add(path((Item) o));
    return paths;
  }

  /** @return an association's aggregate_info: the attribute's id and value */
  private static String info(Attribute attribute) throws NamingException
  {
    // For example, an attribute role with value x gives role=x, and one without a value gives
    // role=.
    return attribute.getID() + "=" + (attribute.size() == 0 || attribute.get() == null ? "" : attribute.get());
  }

  /**
   * @return the (container, containee, aggregate_info) rows of the object, as container or as
   * containee (referring), that match the attribute (null for all, one without value by its id)
   */
  private Vector associations(Item item, boolean referring, Attribute attribute) throws NamingException
  {
    Vector rows = query("select upper(rawtohex(container_id)), upper(rawtohex(containee_id)), aggregate_info " +
      "from bism_aggregates where " + (referring ? "containee_id" : "container_id") + " = hextoraw(?) " +
      "order by aggregate_info", item.id);
    // Filters from the end so that removals do not shift rows not yet visited. A valueless
    // attribute keeps each row whose info starts with its id and =; one with a value keeps only
    // exact matches. Thus role matches role=x but not roles=x.
    for (int i = rows.size() - 1; attribute != null && i >= 0; i--)
    {
      String info = (String) ((Object[]) rows.get(i))[2];
      if (!(attribute.size() == 0 ? info.startsWith(attribute.getID() + "=") : info.equals(info(attribute))))
        rows.remove(i);
    }
    return rows;
  }

  public void associate(Name name, Name[] names, Attribute[] attributes) throws NamingException
  {
    Item item = check(item(name), Privilege.WRITE);
    // names and attributes pair by index, each pair adding one row, so attributes must be at least
    // as long as names.
    for (int i = 0; i < names.length; i++)
      update("insert into bism_aggregates (container_id, containee_id, aggregate_info) " +
             "values (hextoraw(?), hextoraw(?), ?)", item.id, item(names[i]).id, info(attributes[i]));
  }

  /** Removes the object's associations under the attributes (null: all). */
  public void dissociate(Name name, Attribute[] attributes) throws NamingException
  {
    Item item = check(item(name), Privilege.WRITE);
    // A null array becomes one null attribute, which associations treats as matching every row.
    for (Attribute attribute : attributes == null ? new Attribute[1] : attributes)
      for (Object o : associations(item, false, attribute))
        update("delete from bism_aggregates where container_id = hextoraw(?) and containee_id = hextoraw(?) " +
               "and aggregate_info = ?", (Object[]) o);
  }

  private Vector associates(Name name, String[] ids, Attribute attribute, boolean referring) throws NamingException
  {
    Vector result = new Vector();
    for (Object o : associations(checkRead(item(name)), referring, attribute))
    {
      // The other end of each row: the container when referring, the containee otherwise.
      Item other = byId((String) ((Object[]) o)[referring ? 0 : 1]);
      // Associates the user may not look up are left out.
      if (readable(other))
        result.add(PersistenceManagerSupport.select(attributes(other), ids));
    }
    return result;
  }

  public Vector listAssociates(Name name, String[] ids, Attribute attribute) throws NamingException
  {
    return associates(name, ids, attribute, false);
  }

  public Vector listReferringAssociates(Name name, String[] ids, Attribute attribute) throws NamingException
  {
    return associates(name, ids, attribute, true);
  }

  public Object getAssociateObject(Name name, Attribute attribute) throws NamingException
  {
    Vector rows = associations(checkRead(item(name)), false, attribute);
    if (rows.isEmpty())
      throw new NameNotFoundException(name + ": " + attribute);
    // Takes the first row in aggregate_info order; lookup applies the read check to the target.
    return lookup(byId((String) ((Object[]) rows.get(0))[1]));
  }

  /** A group of bism_subjects. */
  private static class GroupImpl extends UserImpl implements Group
  {
    GroupImpl(String name)
    {
      super(name);
    }
  }

  private static User subject(Object name, Object type)
  {
    // Subject type g makes a Group; any other type makes a plain user.
    return "g".equals(type) ? new GroupImpl((String) name) : new UserImpl((String) name);
  }

  /** @return the object's entries, sorted by user name as the object's order says */
  private Vector entries(Item item) throws NamingException
  {
    Vector entries = new Vector();
    // Sorted by subject name, ascending unless the object's order flag is set.
    for (Object o : query("select s.subject_name, s.subject_type, p.privilege from bism_permissions p " +
      "join bism_subjects s on p.subject_id = s.subject_id where p.object_id = hextoraw(?) order by s.subject_name" +
      (item.descending ? " desc" : ""), item.id))
    {
      Object[] r = (Object[]) o;
      // Privilege numbers are turned back into Privilege values.
      entries.add(new AclEntry(subject(r[0], r[1]), Privilege.getPrivilege(((Number) r[2]).intValue())));
    }
    return entries;
  }

  /** Replaces the object's entries, adding the subjects not yet known (a Group as 'g'). */
  private boolean saveEntries(Item item, Vector entries) throws NamingException
  {
    // Deletes every entry and reinserts the list, so the list becomes the complete new set.
    update("delete from bism_permissions where object_id = hextoraw(?)", item.id);
    for (Object o : entries)
    {
      AclEntry entry = (AclEntry) o;
      String sql = "select upper(rawtohex(subject_id)) from bism_subjects where subject_name = ?";
      // Subjects are found by exact name.
      Vector rows = query(sql, entry.getUser().getName());
      if (rows.isEmpty())
      {
        // An unknown subject is created with a new id, then read back for its hex id.
        update("insert into bism_subjects (subject_id, subject_name, subject_type) values (hextoraw(?), ?, ?)",
               m_guid.generateID(), entry.getUser().getName(), entry.getUser() instanceof Group ? "g" : "u");
        rows = query(sql, entry.getUser().getName());
      }
      update("insert into bism_permissions (subject_id, object_id, privilege) values (hextoraw(?), hextoraw(?), ?)",
             ((Object[]) rows.get(0))[0], item.id, entry.getPrivilege().getValue());
    }
    // Always true once saved, which lets callers join it with && after a change test.
    return true;
  }

  /** @return the index of the user's entry, or -1 */
  private static int find(Vector entries, String user, boolean caseSensitive)
  {
    for (int i = 0; i < entries.size(); i++)
    {
      String name = ((AclEntry) entries.get(i)).getUser().getName();
      // Only the first matching entry is found.
      if (caseSensitive ? name.equals(user) : name.equalsIgnoreCase(user))
        return i;
    }
    return -1;
  }

  /** Adds the entries to current; a user's entry there is replaced where replace is set, else kept. */
  private static boolean add(Vector current, Vector entries, boolean replace)
  {
    boolean changed = false;
    for (Object o : entries)
    {
      // Matching is case-sensitive. A user already present is kept unless replace is set, in which
      // case the new entry takes the old one's place.
      int i = find(current, ((AclEntry) o).getUser().getName(), true);
      if (i < 0)
        current.add(o);
      else if (replace)
        current.set(i, o);
      // True once anything is added or replaced; re-adding an existing user without replace leaves
      // it false.
      changed |= i < 0 || replace;
    }
    return changed;
  }

  public boolean addEntries(Name name, Vector entries, boolean replace) throws NamingException
  {
    Item item = check(item(name), Privilege.FULL_CONTROL);
    Vector current = entries(item);
    // Saves only on a change, since && skips saveEntries otherwise.
    return add(current, entries, replace) && saveEntries(item, current);
  }

  public boolean addEntries(Name name, Vector entries, boolean isAscending, boolean isDuplicateOK)
    throws NamingException
  {
    Item item = check(item(name), Privilege.FULL_CONTROL);
    // The order flag is written first when it differs, e.g. isAscending false sets descending to
    // true.
    if (item.descending == isAscending)
    {
      item.descending = !isAscending;
      write(item, false);
    }
    Vector current = entries(item);
    // isDuplicateOK acts as replace: an existing user's entry is overwritten only when it is set.
    return add(current, entries, isDuplicateOK) && saveEntries(item, current);
  }

  public boolean removeEntries(Name name, Vector entries, boolean removeAll) throws NamingException
  {
    // Matches names case-sensitively by default.
    return removeEntries(name, entries, removeAll, true);
  }

  public boolean removeEntries(Name name, Vector entries, boolean removeAll, boolean caseSensitive)
    throws NamingException
  {
    Item item = check(item(name), Privilege.FULL_CONTROL);
    Vector current = entries(item);
    int size = current.size();
    for (Object o : entries)
    {
      AclEntry entry = (AclEntry) o;
      // Each entry searches a working copy, so a match of another privilege is passed over instead
      // of being found again.
      Vector rest = new Vector(current);
      for (int i; (i = find(rest, entry.getUser().getName(), caseSensitive)) >= 0; )
      {
        AclEntry match = (AclEntry) rest.remove(i);
        // A null privilege matches any entry of the user; otherwise the values must be equal.
        if (entry.getPrivilege() == null || entry.getPrivilege().getValue() == match.getPrivilege().getValue())
        {
          current.remove(match);
          // Without removeAll, only the first fitting match per entry is removed.
          if (!removeAll)
            break;
        }
      }
    }
    // Saved only when something was removed.
    return current.size() < size && saveEntries(item, current);
  }

  public boolean setEntries(Name name, Vector entries, boolean removeAll, boolean overWrite) throws NamingException
  {
    Item item = check(item(name), Privilege.FULL_CONTROL);
    // With removeAll the given entries become the whole set; the list is saved even when nothing
    // changed.
    Vector current = removeAll ? new Vector() : entries(item);
    add(current, entries, overWrite);
    return saveEntries(item, current);
  }

  public Vector entries(Name name) throws NamingException
  {
    // Reading entries needs List on a folder or Read on an object.
    return entries(checkRead(item(name)));
  }

  public AclEntry getEntry(Name name, User user) throws NamingException
  {
    // Uses the full entry list with a case-sensitive name match and gives null when the user has
    // no entry.
    Vector entries = entries(item(name));
    int i = find(entries, user.getName(), true);
    return i < 0 ? null : (AclEntry) entries.get(i);
  }

  public Vector getAllUsers() throws NamingException
  {
    Vector users = new Vector();
    // Every subject, users and groups alike, sorted by name.
    for (Object o : query("select subject_name, subject_type from bism_subjects order by subject_name"))
      users.add(subject(((Object[]) o)[0], ((Object[]) o)[1]));
    return users;
  }

  public Privilege getUserPrivilege(Name name, User user) throws NamingException
  {
    // The value from privilege is passed to getPrivilege as is, including 0 when there is no
    // entry.
    return Privilege.getPrivilege(privilege(item(name), user));
  }

  public boolean checkUserPrivilege(Name name, User user, Privilege privilege) throws NamingException
  {
    // Compares numbers directly, so any privilege at or below the user's level passes.
    return privilege(item(name), user) >= privilege.getValue();
  }
}
