package oracle.dss.persistence.administration;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;

import oracle.dss.bicontext.BINameClassPair;
import oracle.dss.persistence.PSRUtilities;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerListener;
import oracle.dss.persistence.persistencemanager.common.TransferControl;
import oracle.dss.persistence.persistencemanager.server.PersistenceManagerSupport;
import oracle.dss.persistence.state.StateAgent;
import oracle.dss.persistence.storagemanager.StorageManager;

/**
 * Copies the tree of one storage manager into another, with attributes and, where both stores
 * have them, entries. Ids are kept while the destination's environment holds
 * "preserve_object_id". Each listener is told of each object written. Also the copy and move
 * of a tree that both storage managers share.
 */
public class Transfer
{
  private Vector m_listeners = new Vector();

  public void addPersistenceManagerListener(PersistenceManagerListener listener)
  {
    m_listeners.add(listener);
  }

  public boolean Transfer(StorageManager from, StorageManager to, TransferControl control)
    throws NamingException
  {
    transferFolder(from, to, control, "", true);
    return true;
  }

  private void transferFolder(StorageManager from, StorageManager to, TransferControl control, String path,
                              boolean top)
    throws NamingException
  {
    Vector pairs = from.list(new CompositeName());
    for (int i = 0; i < pairs.size(); i++)
    {
      String name = ((BINameClassPair) pairs.elementAt(i)).getName();
      Name n = new CompositeName().add(name);
      Attributes attributes = from.getAttributes(n, null);
      if (top && !PersistenceManagerSupport.matches(attributes, control.getMatchingAttributes()))
        continue;
      Object object = from.lookup(n);
      StorageManager folder = write(to, name, object instanceof StateAgent ? (StateAgent) object : null,
                                    attributes, entries(from, n), control, path);
      if (folder != null)
        transferFolder((StorageManager) object, folder, control, path + "/" + name, false);
    }
  }

  /**
   * Copies the binding name of the folder from into the folder to, under newName (null: the same
   * name), as StorageManager.copy does, telling the listeners the environment holds under
   * "copy_listeners" of each binding written.
   */
  public static void copy(StorageManager from, Name name, StorageManager to, Name newName, int dupType, Hashtable env)
    throws NamingException
  {
    Transfer transfer = new Transfer();
    Vector listeners = (Vector) PSRUtilities.getFromGlobalEnv(env, "copy_listeners");
    if (listeners != null)
      transfer.m_listeners.addAll(listeners);
    Name target = newName != null ? newName : name;
    transfer.copy(from, name, to, target.get(target.size() - 1), dupType, "", true);
  }

  /**
   * Copies with new ids. A folder already bound under the name takes the bindings it lacks, down
   * the tree; an object already bound there stays, except at the top, where binding it fails.
   * A folder's shortcuts go before or after its other contents, or not at all, as dupType says.
   */
  private void copy(StorageManager from, Name name, StorageManager to, String target, int dupType, String path,
                    boolean top)
    throws NamingException
  {
    Object object = from.lookup(name);
    if (object instanceof StateAgent && !top && to.listNamedChildren(new CompositeName()).contains(target))
      return;
    StorageManager folder = write(to, target, object instanceof StateAgent ? (StateAgent) object : null,
                                  from.getAttributes(name, null), null, new TransferControl(), path);
    if (folder == null)
      return;
    Vector pairs = ((StorageManager) object).list(new CompositeName());
    for (int pass = 0; pass < 2; pass++)
      for (int i = 0; i < pairs.size(); i++)
      {
        BINameClassPair pair = (BINameClassPair) pairs.elementAt(i);
        boolean shortcut = "Shortcut".equals(pair.getObjectType());
        if ((pass == 0) == (shortcut == (dupType == PersistenceManagerObject.DUP_SHORTCUTS_BEFORE_CONTENTS)) &&
            !(shortcut && dupType == PersistenceManagerObject.DUP_DONT_COPY_SHORTCUTS))
          copy((StorageManager) object, new CompositeName().add(pair.getName()), folder, pair.getName(), dupType,
               path + "/" + target, false);
      }
  }

  /**
   * Moves the bindings of the folder name of source into the same-named folder into of the
   * destination, down the tree, then unbinds the emptied folder.
   */
  public static void moveInto(StorageManager into, StorageManager source, Name name)
    throws NamingException
  {
    StorageManager from = (StorageManager) source.lookup(name);
    Vector names = from.listNamedChildren(new CompositeName());
    for (int i = 0; i < names.size(); i++)
      into.move(new CompositeName().add((String) names.elementAt(i)), from);
    source.destroySubcontext(name);
  }

  /** @return the object's entries, or null where the store has none */
  static Vector entries(StorageManager sm, Name name)
    throws NamingException
  {
    try
    {
      return sm.entries(name);
    }
    catch (OperationNotSupportedException ex)
    {
      return null;
    }
  }

  /**
   * Writes one folder (agent null; an existing folder is reused) or object into a folder, then its
   * entries where the store has them, and tells the listeners.
   * @return the folder written, or null for an object
   */
  public StorageManager write(StorageManager to, String name, StateAgent agent, Attributes attributes,
                              Vector entries, TransferControl control, String path)
    throws NamingException
  {
    Name n = new CompositeName().add(name);
    StorageManager folder = null;
    if (agent == null)
    {
      try
      {
        folder = to.createSubcontext(n, attributes);
      }
      catch (NameAlreadyBoundException ex)
      {
        Object existing = to.lookup(n);
        if (!(existing instanceof StorageManager))
          throw ex;
        folder = (StorageManager) existing;
      }
    }
    else if (control.isOverwrite())
      to.rebind(n, agent, attributes);
    else
      to.bind(n, agent, attributes);
    if (entries != null)
    {
      try
      {
        to.setEntries(n, entries, true, true);
      }
      catch (OperationNotSupportedException ex)
      {
        // the destination keeps no entries
      }
    }
    for (int i = 0; i < m_listeners.size(); i++)
      ((PersistenceManagerListener) m_listeners.elementAt(i)).objectTransferred(path + "/" + name, attributes);
    return folder;
  }
}
