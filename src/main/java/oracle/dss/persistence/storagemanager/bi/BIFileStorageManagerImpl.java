/*
 * Keeps a naming catalog as a directory tree on disk. init fixes the root, and each instance
 * resolves Names from its own directory m_dir: file finds existing entries, and target finds the
 * place for a new binding in an existing folder. Objects pass through store into write, which
 * turns an Item into one XML element line plus CDATA state; read and parseElement parse that back,
 * and stamp fills the id, times and users before each write. lookup turns a directory into a new
 * instance sharing the root and environment, and a file into a StateAgent. Privileges come only
 * from the owner write permission of the file.
 */
package oracle.dss.persistence.storagemanager.bi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Binding;
import javax.naming.ConfigurationException;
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
import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;
import oracle.dss.persistence.PSRUtilities;
import oracle.dss.persistence.administration.Transfer;
import oracle.dss.persistence.persistencemanager.server.PersistenceManagerSupport;
import oracle.dss.persistence.resource.PersistenceCommonBundle;
import oracle.dss.persistence.security.common.AclEntry;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.storagemanager.StorageManager;
import oracle.dss.security.SecurityDriverManagerImpl;
import oracle.dss.util.persistence.PersistableAttributes;

/**
 * A catalog kept in a folder tree under the environment's "path". A folder is a directory holding
 * folder.uid (its id on the first line, its other attributes as a Folder element on the second);
 * an object is a UTF-8 file named after it: the XML declaration, the object's element (its type)
 * with object_id, namedref for a shortcut and its other attributes, its state as CDATA on its own
 * line, and the closing tag. Times are kept as milliseconds. A writable file or directory gives
 * Full Control, a read-only one Read; the store has no entries and no associations.
 */
public class BIFileStorageManagerImpl implements StorageManager
{
  /**
   * Name of the metadata file in each directory. file, target, list and all each refuse or skip
   * it, so it can never be bound, looked up or listed as a child.
   */
  private static final String FOLDER_ID = "folder.uid";
  /**
   * Matches name="value" pairs on one element line: group 1 is the id (no whitespace, =, <, > or
   * quote) and group 2 the raw value up to the next quote, which is why write turns quotes into
   * &quot;. For example, title="Q1" gives title and Q1.
   */
  private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=<>\"]+)\\s*=\\s*\"([^\"]*)\"");

  /**
   * Root of the catalog; obj_fullpath_name is computed relative to it, and getObject and
   * listDependents search every file below it.
   */
  private File m_root;
  /**
   * Directory this instance stands for; every Name given to a public method resolves from here,
   * and move places entries here.
   */
  private File m_dir;
  /**
   * Environment from init, shared by every instance derived from it; stamp reads the current user
   * and the preserve_object_id setting from it.
   */
  private Hashtable m_env;

  /**
   * Fields stay null until init sets them.
   */
  public BIFileStorageManagerImpl()
  {
  }

  /**
   * View of a subfolder sharing the root and environment, used by lookup and createSubcontext, so
   * no further init is needed.
   */
  private BIFileStorageManagerImpl(File root, File dir, Hashtable env)
  {
    m_root = root;
    m_dir = dir;
    m_env = env;
  }

  /** Opens the catalog at "path", creating it (root id 31) where there is none. */
  public void init(Hashtable env) throws NamingException
  {
    // With no path there is nothing to open, so the environment is rejected before any field is
    // set.
    if (env.get("path") == null)
      throw new ConfigurationException("path");
    m_env = env;
    // The root starts as this instance's own directory.
    m_root = m_dir = new File((String) env.get("path")).getAbsoluteFile();
    // folder.uid is written only when this call created the directory; an existing directory
    // without one reads back with no object_id.
    if (!m_root.exists() && m_root.mkdirs())
    {
      Item root = new Item("Folder");
      // stamp keeps an object_id already on the item when no preserved id is given, so the root
      // keeps this fixed id instead of a random one.
      root.attrs.put("object_id", "31");
      stamp(root, null, null);
      write(m_root, root);
    }
    // Also fails when path names an existing regular file, or when mkdirs could not create the
    // directory.
    if (!m_root.isDirectory())
      throw new NotContextException(m_root.getPath());
  }

  /** A stored object or folder: its type, its stored attributes, shortcut target and state. */
  private static class Item
  {
    /**
     * Element name: Folder for directories, or the object's type, which store defaults to Object.
     */
    String type;
    /**
     * Attribute ids ignore case (the true flag), so putting an id in another case replaces the
     * value instead of adding a second attribute.
     */
    Attributes attrs = new BasicAttributes(true);
    /**
     * Target id of a shortcut, written as the namedref attribute and kept out of attrs.
     */
    String namedRef;
    /**
     * Object state text, written inside CDATA; write never stores it for a folder.
     */
    String state;

    Item(String type)
    {
      this.type = type;
    }
  }

  /** @return the existing file or directory of the name */
  private File file(Name name) throws NamingException
  {
    // Walks one component at a time from this instance's directory; an empty name returns m_dir
    // itself.
    File f = m_dir;
    for (int i = 0; i < name.size(); i++)
    {
      // A component below a regular file fails with the prefix so far. For example, a/b with a a
      // file reports a as not a context.
      if (!f.isDirectory())
        throw new NotContextException(name.getPrefix(i).toString());
      f = new File(f, name.get(i));
      // folder.uid is reported as missing, so the metadata file can never be reached by name.
      if (!f.exists() || FOLDER_ID.equals(name.get(i)))
        throw new NameNotFoundException(name.toString());
    }
    return f;
  }

  /** @return the file a new binding of the name goes to, in an existing folder */
  private File target(Name name) throws NamingException
  {
    // Rejects the empty name, an empty last component and folder.uid as the last component, since
    // none of these can be a new file name.
    if (name.isEmpty() || name.get(name.size() - 1).length() == 0 || FOLDER_ID.equals(name.get(name.size() - 1)))
      throw new InvalidNameException(name.toString());
    // The parent must already exist; no intermediate folders are created.
    File parent = file(name.getPrefix(name.size() - 1));
    if (!parent.isDirectory())
      throw new NotContextException(name.getPrefix(name.size() - 1).toString());
    // Whether the result exists is left to the caller: bind rejects it, and rebind overwrites it.
    return new File(parent, name.get(name.size() - 1));
  }

  /**
   * Builds an Item from disk. The type starts as Folder and is replaced by the element's tag name,
   * and an IOException becomes a NamingException carrying the path and root cause.
   */
  private Item read(File f) throws NamingException
  {
    Item item = new Item("Folder");
    try
    {
      if (f.isDirectory())
      {
        File uid = new File(f, FOLDER_ID);
        // A missing folder.uid reads as no lines, leaving the folder with no attributes.
        String[] lines = uid.exists() ? Files.readString(uid.toPath(), StandardCharsets.UTF_8).split("\r?\n") : new String[0];
        if (lines.length > 1)
          parseElement(lines[1], item);
        if (lines.length > 0 && lines[0].trim().length() > 0)
          item.attrs.put("object_id", lines[0].trim());
      }
      else
      {
        String text = Files.readString(f.toPath(), StandardCharsets.UTF_8);
        String[] lines = text.split("\r?\n", 3);
        parseElement(lines.length > 1 ? lines[1] : "", item);
        // State runs from the first CDATA start to the last end marker, so the split markers that
        // write puts inside the state stay inside it.
        int start = text.indexOf("<![CDATA[");
        int end = text.lastIndexOf("]]>");
        if (start >= 0 && end > start)
          item.state = text.substring(start + 9, end).replace("]]]]><![CDATA[>", "]]>");
      }
    }
    catch (IOException ex)
    {
      NamingException ne = new NamingException(f.getPath());
      ne.setRootCause(ex);
      throw ne;
    }
    return item;
  }

  /**
   * Unescapes in the reverse order of escape, with &amp; last, so a stored &amp;lt; becomes the
   * text &lt; and not <.
   */
  private static void parseElement(String line, Item item)
  {
    // The first tag name on the line becomes the item's type.
    Matcher tag = Pattern.compile("<([^\\s/>]+)").matcher(line);
    if (tag.find())
      item.type = tag.group(1);
    Matcher m = ATTRIBUTE.matcher(line);
    while (m.find())
    {
      String value = m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                      .replace("&#10;", "\n").replace("&#13;", "\r").replace("&amp;", "&");
      // namedref goes to the shortcut field, and time_date_ values are turned back into Dates from
      // the milliseconds write stored (a non-numeric value there throws NumberFormatException).
      // Every other value stays a string.
      if ("namedref".equals(m.group(1)))
        item.namedRef = value;
      else if (m.group(1).startsWith("time_date_"))
        item.attrs.put(m.group(1), new Date(Long.parseLong(value)));
      else
        item.attrs.put(m.group(1), value);
    }
  }

  /** Writes an object's file, or a folder's folder.uid. */
  private void write(File f, Item item) throws NamingException
  {
    // Builds the whole file text first, then writes it in one call.
    StringBuilder buf = new StringBuilder();
    // A folder's text is its bare id line followed by an attribute-only Folder element; an
    // object's is the XML declaration followed by an element named after its type.
    if (f.isDirectory())
      buf.append(value(item.attrs.get("object_id"))).append('\n').append("<Folder");
    else
    {
      buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(item.type);
      buf.append(" object_id=\"").append(escape(value(item.attrs.get("object_id")))).append('"');
      if (item.namedRef != null)
        buf.append(" namedref=\"").append(escape(item.namedRef)).append('"');
    }
    NamingEnumeration all = item.attrs.getAll();
    while (all.hasMore())
    {
      Attribute a = (Attribute) all.next();
      // An attribute with no values is written as an empty string, and only the first value of a
      // multi-valued attribute is kept.
      Object v = a.size() == 0 ? "" : a.get();
      // Dates are written as epoch milliseconds, which parseElement turns back into Dates only for
      // ids starting with time_date_.
      if (!a.getID().equals("object_id"))
        buf.append(' ').append(a.getID()).append("=\"")
           .append(escape(v instanceof Date ? String.valueOf(((Date) v).getTime()) : String.valueOf(v))).append('"');
    }
    // A folder's element is self-closing; an object's holds the CDATA state on its own line, with
    // every ]]> split so it cannot end the section early.
    if (f.isDirectory())
      buf.append("/>\n");
    else
      buf.append(">\n<![CDATA[").append(item.state == null ? "" : item.state.replace("]]>", "]]]]><![CDATA[>"))
         .append("]]>\n</").append(item.type).append(">\n");
    try
    {
      // A folder's text goes to its folder.uid and an object's to its own file; any earlier
      // content is replaced.
      Files.writeString(f.isDirectory() ? new File(f, FOLDER_ID).toPath() : f.toPath(), buf, StandardCharsets.UTF_8);
    }
    catch (IOException ex)
    {
      NamingException ne = new NamingException(f.getPath());
      ne.setRootCause(ex);
      throw ne;
    }
  }

  /**
   * A null attribute or a null first value gives an empty string, so write and the id comparisons
   * never handle null.
   */
  private static String value(Attribute a) throws NamingException
  {
    return a == null || a.get() == null ? "" : a.get().toString();
  }

  /**
   * & is replaced first so the entities added after it are not escaped twice. Newlines become
   * character references, which keeps each element on one line, as read's line split needs.
   */
  private static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\n", "&#10;").replace("\r", "&#13;");
  }

  /** Sets the id (kept from the old item, or the given one while ids are preserved), times and users. */
  private void stamp(Item item, Item old, Attributes given) throws NamingException
  {
    // One timestamp serves both times, so a new item's created and modified times are equal.
    Date now = new Date();
    // The user may be null; the by-user attributes are then left unset.
    User user = SecurityDriverManagerImpl.getCurrentUser(m_env);
    if (old != null)
    {
      // The old id is reused, so a rebind or an attribute change keeps the object's identity.
      item.attrs.put(old.attrs.get("object_id"));
      // An old item with no creation time gets the current time instead.
      item.attrs.put("time_date_created", old.attrs.get("time_date_created") == null ? now : old.attrs.get("time_date_created").get());
      if (old.attrs.get("created_by") != null)
        item.attrs.put(old.attrs.get("created_by"));
    }
    else
    {
      // A caller's object_id is used only when preserve_object_id is set in the global
      // environment. Otherwise an id already on the item (the root's) is kept, or else a new UUID
      // is made: 32 uppercase hex digits without dashes.
      if (given != null && given.get("object_id") != null &&
          PSRUtilities.getFromGlobalEnv(m_env, "preserve_object_id") != null)
        item.attrs.put("object_id", value(given.get("object_id")));
      else if (item.attrs.get("object_id") == null)
        item.attrs.put("object_id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
      item.attrs.put("time_date_created", now);
      if (user != null)
        item.attrs.put("created_by", user.getName());
    }
    // The modified time is refreshed on every write.
    item.attrs.put("time_date_modified", now);
    if (user != null)
      item.attrs.put("last_modified_by", user.getName());
  }

  /** @return the stored attributes plus object_type, object_name and obj_fullpath_name */
  private Attributes attributes(File f, Item item)
  {
    // Works on a clone, so the derived attributes never reach attrs and a later write of the same
    // item does not store them.
    Attributes a = (Attributes) item.attrs.clone();
    // Path relative to the root with / separators. For example, root/Sales/q1 gives /Sales/q1, and
    // the root itself gives /.
    String path = m_root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    a.put("object_type", item.type);
    // The root has an empty object name.
    a.put("object_name", f.equals(m_root) ? "" : f.getName());
    a.put("obj_fullpath_name", "/" + path);
    return a;
  }

  private static boolean writable(File f)
  {
    try
    {
      // The owner write bit decides, whoever runs the process. Where POSIX attributes are
      // unsupported or cannot be read, File.canWrite decides instead.
      return Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OWNER_WRITE);
    }
    catch (UnsupportedOperationException | IOException ex)
    {
      return f.canWrite();
    }
  }

  /**
   * Turns a read-only file or folder into a NoPermissionException carrying its path.
   */
  private void checkWritable(File f) throws NamingException
  {
    if (!writable(f))
      throw new NoPermissionException(f.getPath());
  }

  /**
   * A folder becomes an instance over the same catalog; an object becomes a StateAgent with its
   * shortcut target, state, type, class name and the derived attributes.
   */
  private Object lookup(File f) throws NamingException
  {
    if (f.isDirectory())
      return new BIFileStorageManagerImpl(m_root, f, m_env);
    Item item = read(f);
    StateAgent agent = new StateAgent(item.namedRef);
    agent.setState(item.state);
    // class_name is optional; without it the class name is null.
    agent.setPersistableAttributes(new PersistableAttributes(item.type,
      item.attrs.get("class_name") == null ? null : value(item.attrs.get("class_name"))));
    agent.setAttributes(attributes(f, item));
    return agent;
  }

  /**
   * Refuses any existing file or folder under the name, then writes a new object.
   */
  public Attributes[] bind(Name name, StateAgent agent, Attributes attributes) throws NamingException
  {
    File f = target(name);
    if (f.exists())
      throw new NameAlreadyBoundException(name.toString());
    return store(f, agent, attributes, null);
  }

  public Attributes[] rebind(Name name, StateAgent agent, Attributes attributes) throws NamingException
  {
    File f = target(name);
    // An object cannot replace a folder, so rebinding over a folder fails like a duplicate bind.
    if (f.isDirectory())
      throw new NameAlreadyBoundException(name.toString());
    // An existing object must be writable; its old item is read so stamp can keep its id, creation
    // time and creator.
    if (f.exists())
      checkWritable(f);
    return store(f, agent, attributes, f.exists() ? read(f) : null);
  }

  private Attributes[] store(File f, StateAgent agent, Attributes attributes, Item old) throws NamingException
  {
    // New and replaced objects both need a writable folder.
    checkWritable(f.getParentFile());
    PersistableAttributes pa = agent.getPersistableAttributes();
    // Without a type, the element is named Object.
    Item item = new Item(pa == null || pa.getObjectType() == null ? "Object" : pa.getObjectType());
    item.namedRef = agent.getNamedRef();
    item.state = agent.getState();
    // The attributes come from PersistenceManagerSupport.userAttributes; class_name and stamp's
    // values are then added on top.
    item.attrs = PersistenceManagerSupport.userAttributes(agent.getAttributes(), attributes);
    if (pa != null && pa.getClassName() != null)
      item.attrs.put("class_name", pa.getClassName());
    // The caller's attributes are passed on so a preserved object_id can be honoured.
    stamp(item, old, attributes);
    write(f, item);
    return new Attributes[] {attributes(f, item)};
  }

  public void unbind(Name name) throws NamingException
  {
    File f = file(name);
    // A folder goes through destroySubcontext, so only an empty folder can be unbound.
    if (f.isDirectory())
      destroySubcontext(name);
    else
    {
      // Deleting needs both the folder and the object to be writable.
      checkWritable(f.getParentFile());
      checkWritable(f);
      if (!f.delete())
        throw new NamingException(f.getPath());
    }
  }

  public void rename(Name oldName, Name newName) throws NamingException
  {
    File from = file(oldName);
    File to = target(newName);
    // The new name must be free; an existing target is never overwritten.
    if (to.exists())
      throw new NameAlreadyBoundException(newName.toString());
    // The entry and both folders must be writable. A failed renameTo becomes a NamingException
    // with the source path.
    checkWritable(from);
    checkWritable(from.getParentFile());
    checkWritable(to.getParentFile());
    if (!from.renameTo(to))
      throw new NamingException(from.getPath());
  }

  public void destroySubcontext(Name name) throws NamingException
  {
    File d = file(name);
    if (!d.isDirectory())
      throw new NotContextException(name.toString());
    checkWritable(d);
    checkWritable(d.getParentFile());
    // Counts as empty when nothing but folder.uid is there: one entry is allowed when folder.uid
    // exists, none otherwise.
    if (d.list().length > (new File(d, FOLDER_ID).exists() ? 1 : 0))
      throw new ContextNotEmptyException(name.toString());
    // folder.uid is removed first, since a directory can only be deleted once it is empty.
    new File(d, FOLDER_ID).delete();
    if (!d.delete())
      throw new NamingException(d.getPath());
  }

  public Object lookup(Name name) throws NamingException
  {
    // Directories come back as storage managers and files as StateAgents.
    return lookup(file(name));
  }

  public StorageManager createSubcontext(Name name, Attributes attributes) throws NamingException
  {
    File d = target(name);
    if (d.exists())
      throw new NameAlreadyBoundException(name.toString());
    checkWritable(d.getParentFile());
    // mkdir creates only the last level; target has already checked the parent.
    if (!d.mkdir())
      throw new NamingException(d.getPath());
    Item item = new Item("Folder");
    // A folder starts from the caller's attributes alone, with no agent.
    item.attrs = PersistenceManagerSupport.userAttributes(null, attributes);
    stamp(item, null, attributes);
    // d is now a directory, so write puts the metadata in its folder.uid.
    write(d, item);
    return new BIFileStorageManagerImpl(m_root, d, m_env);
  }

  public Vector list(Name name) throws NamingException
  {
    File d = file(name);
    if (!d.isDirectory())
      throw new NotContextException(name.toString());
    // Entries are sorted by file name so listings come in a stable order; each object file is read
    // to report its type and class name.
    String[] names = d.list();
    Arrays.sort(names);
    Vector pairs = new Vector();
    for (String n : names)
    {
      File f = new File(d, n);
      if (FOLDER_ID.equals(n))
        continue;
      // Folders report this class as their class name.
      if (f.isDirectory())
        pairs.add(new BINameClassPair(n, getClass().getName(), "Folder"));
      else
      {
        Item item = read(f);
        pairs.add(new BINameClassPair(n, item.attrs.get("class_name") == null ? null : value(item.attrs.get("class_name")),
                                      item.type));
      }
    }
    return pairs;
  }

  public Vector listBindings(Name name) throws NamingException
  {
    Vector pairs = list(name);
    Vector bindings = new Vector();
    for (int i = 0; i < pairs.size(); i++)
    {
      BINameClassPair pair = (BINameClassPair) pairs.elementAt(i);
      // Each child is looked up through a clone, because add would change the caller's Name.
      bindings.add(new Binding(pair.getName(), pair.getClassName(),
                               lookup(((Name) name.clone()).add(pair.getName()))));
    }
    return bindings;
  }

  public Vector listNamedChildren(Name name) throws NamingException
  {
    Vector pairs = list(name);
    Vector names = new Vector();
    for (int i = 0; i < pairs.size(); i++)
      names.add(((BINameClassPair) pairs.elementAt(i)).getName());
    return names;
  }

  public void copy(Name name, StorageManager dest, Name newName, int dupType) throws NamingException
  {
    File src = file(name);
    // Copying a folder into itself or anywhere below it is refused before any work. The check
    // compares paths, so it applies only when the destination is also a file catalog.
    if (dest instanceof BIFileStorageManagerImpl && src.isDirectory() &&
        ((BIFileStorageManagerImpl) dest).m_dir.toPath().startsWith(src.toPath()))
      throw new BICircularReferenceException(PersistenceCommonBundle.class, "14070", null, null, null);
    // The copying itself goes through Transfer over the StorageManager interface.
    Transfer.copy(this, name, dest, newName, dupType, m_env);
  }

  public void move(Name name, StorageManager source) throws NamingException
  {
    if (!(source instanceof BIFileStorageManagerImpl))
      throw new OperationNotSupportedException("move from another store");
    // The name resolves from the source's directory, and the entry keeps its last name here.
    File from = ((BIFileStorageManagerImpl) source).file(name);
    File to = new File(m_dir, from.getName());
    // Refuses to move a folder into itself or below itself, e.g. /a into /a/b.
    if (m_dir.toPath().startsWith(from.toPath()))
      throw new BICircularReferenceException(PersistenceCommonBundle.class, "14072", null, null, null);
    // When a different folder of the same name already exists here, the contents are merged into
    // it through Transfer.moveInto instead of being refused.
    if (to.isDirectory() && from.isDirectory() && !to.equals(from))
    {
      Transfer.moveInto((StorageManager) lookup(to), source, name);
      return;
    }
    // Any other name clash is refused.
    if (to.exists())
      throw new NameAlreadyBoundException(from.getName());
    checkWritable(from.getParentFile());
    checkWritable(m_dir);
    if (!from.renameTo(to))
      throw new NamingException(from.getPath());
  }

  public Attributes getAttributes(Name name, String[] ids) throws NamingException
  {
    File f = file(name);
    // select picks the requested ids from the stored and derived attributes together.
    return PersistenceManagerSupport.select(attributes(f, read(f)), ids);
  }

  public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException
  {
    File f = file(name);
    // Changing attributes needs a writable file.
    checkWritable(f);
    Item item = read(f);
    // Modifications apply only to the stored attributes; the derived ones are rebuilt on each
    // read.
    PersistenceManagerSupport.modify(item.attrs, mods, "namedref");
    // Passing the item as its own old value keeps its id, creation time and creator while
    // refreshing the modified time and user.
    stamp(item, item, null);
    write(f, item);
  }

  /** A file catalog holds nothing open between calls. */
  public void close() throws NamingException
  {
  }

  /** @return every folder and object file below the directory, the directory first */
  private static Vector all(File dir, Vector found)
  {
    // The directory itself is included, so getObject and listDependents read folders too.
    found.add(dir);
    for (File f : dir.listFiles())
      if (f.isDirectory())
        all(f, found);
      else if (!FOLDER_ID.equals(f.getName()))
        found.add(f);
    return found;
  }

  public Object getObject(String id) throws NamingException
  {
    // Scans the whole catalog depth-first, reading every file, and returns the first whose id
    // matches; an unknown id costs a full scan.
    Vector files = all(m_root, new Vector());
    for (int i = 0; i < files.size(); i++)
    {
      File f = (File) files.elementAt(i);
      if (id.equals(value(read(f).attrs.get("object_id"))))
        return lookup(f);
    }
    throw new NameNotFoundException(id);
  }

  public Vector listDependents(Name name) throws NamingException
  {
    // Shortcuts are found by comparing each item's namedref with this object's id; folders have no
    // namedref, so they never match.
    String id = value(read(file(name)).attrs.get("object_id"));
    Vector files = all(m_root, new Vector());
    Vector paths = new Vector();
    for (int i = 0; i < files.size(); i++)
    {
      File f = (File) files.elementAt(i);
      Item item = read(f);
      if (id.equals(item.namedRef))
        paths.add(attributes(f, item).get("obj_fullpath_name").get());
    }
    return paths;
  }

  public Privilege getUserPrivilege(Name name, User user) throws NamingException
  {
    // The user is not consulted: a writable entry gives Full Control and a read-only one Read.
    return writable(file(name)) ? Privilege.FULL_CONTROL : Privilege.READ;
  }

  public boolean checkUserPrivilege(Name name, User user, Privilege privilege) throws NamingException
  {
    // Compares numeric values, so any privilege at or below the entry's level passes.
    return getUserPrivilege(name, user).getValue() >= privilege.getValue();
  }

  private static OperationNotSupportedException notSupported(String what)
  {
    // Every unsupported feature reports with this one message form.
    return new OperationNotSupportedException("A file catalog has no " + what + ".");
  }

  public void associate(Name name, Name[] names, Attribute[] attributes) throws NamingException
  {
    // Associations are not stored in a file catalog, so every association method fails whatever
    // its arguments.
    throw notSupported("associations");
  }

  public void dissociate(Name name, Attribute[] attributes) throws NamingException
  {
    throw notSupported("associations");
  }

  public Vector listAssociates(Name name, String[] ids, Attribute attribute) throws NamingException
  {
    throw notSupported("associations");
  }

  public Vector listReferringAssociates(Name name, String[] ids, Attribute attribute) throws NamingException
  {
    throw notSupported("associations");
  }

  public Object getAssociateObject(Name name, Attribute attribute) throws NamingException
  {
    throw notSupported("associations");
  }

  public boolean addEntries(Name name, Vector entries, boolean replace) throws NamingException
  {
    // Access entries are not stored either, so each entry method fails.
    throw notSupported("entries");
  }

  public boolean addEntries(Name name, Vector entries, boolean isAscending, boolean isDuplicateOK) throws NamingException
  {
    throw notSupported("entries");
  }

  public boolean removeEntries(Name name, Vector entries, boolean removeAll) throws NamingException
  {
    throw notSupported("entries");
  }

  public boolean removeEntries(Name name, Vector entries, boolean removeAll, boolean caseSensitive) throws NamingException
  {
    throw notSupported("entries");
  }

  public boolean setEntries(Name name, Vector entries, boolean removeAll, boolean overWrite) throws NamingException
  {
    throw notSupported("entries");
  }

  public Vector entries(Name name) throws NamingException
  {
    throw notSupported("entries");
  }

  public AclEntry getEntry(Name name, User user) throws NamingException
  {
    throw notSupported("entries");
  }

  public Vector getAllUsers() throws NamingException
  {
    // There is no user list to return.
    throw notSupported("users");
  }
}
