/*
 * Pairs one User with one Privilege; neither field can change after construction.
 */
package oracle.dss.persistence.security.common;

import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;

/**
 * A user's (or group's) privilege on a catalog object.
 */
public class AclEntry
{
  private User m_user;
  private Privilege m_privilege;

  public AclEntry(User user, Privilege privilege)
  {
    m_user = user;
    m_privilege = privilege;
  }

  public User getUser()
  {
    return m_user;
  }

  public Privilege getPrivilege()
  {
    return m_privilege;
  }

  public String toString()
  {
    // A null user throws NullPointerException here. Otherwise the result is the user's name, a
    // colon, and the privilege's toString.
    return m_user.getName() + ":" + m_privilege;
  }
}
