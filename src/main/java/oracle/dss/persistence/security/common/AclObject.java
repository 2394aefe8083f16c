/*
 * Declares the access-control queries and edits for one catalog object. It covers the privilege of
 * the principal it serves, the privilege of any named user, and the object's list of AclEntry
 * elements.
 */
package oracle.dss.persistence.security.common;

import java.util.Vector;

import javax.naming.NamingException;

import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;

/**
 * The access control of one catalog object for a principal.
 */
public interface AclObject
{
  /**
   * Tests the principal this object serves, whereas checkUserPrivilege names the user explicitly.
   */
  public boolean checkPrivilege(Privilege privilege) throws NamingException;

  public Privilege getPrivilege() throws NamingException;

  public boolean checkUserPrivilege(User principal, Privilege privilege) throws NamingException;

  public Privilege getUserPrivilege(User principal) throws NamingException;

  public AclEntry getEntry(User principal) throws NamingException;

  public Vector entries() throws NamingException;

  /**
   * The replace flag decides whether an incoming entry overrides an existing one for the same
   * user.
   */
  public boolean addEntries(Vector newEntries, boolean replace) throws NamingException;

  public boolean removeEntries(Vector delEntries, boolean replace) throws NamingException;

  public Vector getAllUsers() throws NamingException;
}
