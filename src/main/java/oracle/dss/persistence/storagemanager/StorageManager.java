package oracle.dss.persistence.storagemanager;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;

import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;
import oracle.dss.persistence.security.common.AclEntry;
import oracle.dss.persistence.state.StateAgent;

/**
 * A folder of the catalog and the store behind it. Every folder is a StorageManager of its own:
 * createSubcontext and the lookup of a folder return one. Names are relative to this folder (an
 * empty name is the folder itself); a name of several components goes through the folders it
 * names. Objects carry Attributes: the ones they were bound with plus the catalog's own
 * (object_id, object_type, object_name, class_name, obj_fullpath_name, time_date_created and
 * time_date_modified as java.util.Date, created_by, last_modified_by); other values are Strings.
 * The store sets the catalog's own attributes itself and ignores values given for them;
 * obj_fullpath_name is the path from the root, e.g. "/Sales/Q1" ("/" for the root).
 * Object types: "Folder", "Shortcut", or the type of the object's PersistableAttributes.
 * <p>
 * Failures: a missing name gives NameNotFoundException, a taken one NameAlreadyBoundException, a
 * name that is not a folder where one is needed NotContextException, a missing privilege
 * NoPermissionException, an operation the store does not have OperationNotSupportedException.
 * While the global environment (PSRUtilities) holds "preserve_object_id", bind, rebind and
 * createSubcontext keep the object_id found in the attributes given to them.
 */
public interface StorageManager
{
  /** Opens the store the environment names; keeps the environment for later calls. */
  public void init(Hashtable env) throws NamingException;

  /**
   * Binds the agent's state (StateAgent.getState), PersistableAttributes and shortcut target
   * (getNamedRef) under a new name, with the agent's attributes overlaid by the given ones.
   * @return element 0: the object's attributes as stored, catalog attributes included
   */
  public Attributes[] bind(Name name, StateAgent agent, Attributes attributes) throws NamingException;

  /** As bind, but replaces an object already bound under the name, keeping its id. */
  public Attributes[] rebind(Name name, StateAgent agent, Attributes attributes) throws NamingException;

  /** Removes an object (not a folder). */
  public void unbind(Name name) throws NamingException;

  /** Renames (and possibly moves) an object or folder; both names relative to this folder. */
  public void rename(Name oldName, Name newName) throws NamingException;

  /** Removes an empty folder (ContextNotEmptyException otherwise). */
  public void destroySubcontext(Name name) throws NamingException;

  /**
   * @return for a folder its StorageManager; for an object a new StateAgent with its state,
   * PersistableAttributes and attributes; for a shortcut such an agent with object type
   * "Shortcut" and getNamedRef() the target's id
   */
  public Object lookup(Name name) throws NamingException;

  /** @return the new folder's StorageManager */
  public StorageManager createSubcontext(Name name, Attributes attributes) throws NamingException;

  /** @return BINameClassPair (name, class name, object type) of each binding of a folder */
  public Vector list(Name name) throws NamingException;

  /** @return javax.naming.Binding of each binding of a folder, its object as lookup gives it */
  public Vector listBindings(Name name) throws NamingException;

  /**
   * Copies an object or folder tree of this folder into the folder dest, under newName (null:
   * the same name), with new ids (Transfer.copy): a folder already there takes the bindings it
   * lacks. dupType is one of PersistenceManagerObject's DUP_ constants.
   */
  public void copy(Name name, StorageManager dest, Name newName, int dupType) throws NamingException;

  /**
   * Moves the object or folder tree named in the folder source into this folder, ids kept; a
   * folder onto a same-named folder proceeds into it (Transfer.moveInto).
   */
  public void move(Name name, StorageManager source) throws NamingException;

  /** @return the attributes of an object or folder; ids null for all, else only those named */
  public Attributes getAttributes(Name name, String[] ids) throws NamingException;

  /**
   * Adds, replaces or removes attributes; object_id, object_type and class_name cannot be changed
   * (AttributeModificationException).
   */
  public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException;

  /** Releases the store. */
  public void close() throws NamingException;

  /** @return what lookup gives for the object or folder with this id, anywhere in the catalog */
  public Object getObject(String id) throws NamingException;

  /** @return the full path names (Strings) of the shortcuts whose target is the named object */
  public Vector listDependents(Name name) throws NamingException;

  /** Associates the named objects with an object, one Attribute per association. */
  public void associate(Name name, Name[] names, Attribute[] attributes) throws NamingException;

  public void dissociate(Name name, Attribute[] attributes) throws NamingException;

  /** @return the attributes (ids, null for all) of the objects the object is associated with */
  public Vector listAssociates(Name name, String[] ids, Attribute attribute) throws NamingException;

  /** @return the attributes of the objects associated with the named object */
  public Vector listReferringAssociates(Name name, String[] ids, Attribute attribute) throws NamingException;

  /** @return what lookup gives for the object of the association */
  public Object getAssociateObject(Name name, Attribute attribute) throws NamingException;

  /** @return the names (Strings, sorted) of the bindings of a folder */
  public Vector listNamedChildren(Name name) throws NamingException;

  /**
   * Adds AclEntry elements to an object's entries; with replace an entry of a user who already
   * has one replaces it, else the old one stays. Needs Full Control.
   */
  public boolean addEntries(Name name, Vector entries, boolean replace) throws NamingException;

  /**
   * Adds AclEntry elements, keeping the entries sorted by user name (ascending or descending);
   * without isDuplicateOK an entry of a user who already has one is not added.
   */
  public boolean addEntries(Name name, Vector entries, boolean isAscending, boolean isDuplicateOK) throws NamingException;

  /** Same as removeEntries(name, entries, removeAll, true). */
  public boolean removeEntries(Name name, Vector entries, boolean removeAll) throws NamingException;

  /**
   * Removes the entries of the users of the given AclEntry elements (with a privilege: only
   * entries with that privilege); removeAll removes every match, else only the first.
   */
  public boolean removeEntries(Name name, Vector entries, boolean removeAll, boolean caseSensitive) throws NamingException;

  /**
   * Sets entries: removeAll clears the object's entries first; overWrite replaces the entry of a
   * user who already has one, else it stays.
   */
  public boolean setEntries(Name name, Vector entries, boolean removeAll, boolean overWrite) throws NamingException;

  /** @return the object's AclEntry elements */
  public Vector entries(Name name) throws NamingException;

  /** @return the user's own entry on the object, or null */
  public AclEntry getEntry(Name name, User user) throws NamingException;

  /** @return every User (and Group) the catalog knows */
  public Vector getAllUsers() throws NamingException;

  /** @return the user's privilege on the object (null: none) */
  public Privilege getUserPrivilege(Name name, User user) throws NamingException;

  /** @return whether the user's privilege on the object is at least the given one */
  public boolean checkUserPrivilege(Name name, User user, Privilege privilege) throws NamingException;
}
