package oracle.dss.persistence.persistencemanager.common;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;

/**
 * A client's view of a catalog folder; names are relative to it, folders separated by "/".
 */
public interface PersistenceManager
{
  /** @return the BINameClassPair of each binding of the folder */
  public NamingEnumeration list(String name) throws NamingException;

  /** @return the object, or a PersistenceManager for a folder */
  public Object lookup(String name) throws NamingException;

  public boolean checkUserPrivilege(String name, User user, Privilege privilege) throws NamingException;

  public Attributes getAttributes(String name) throws NamingException;
}
