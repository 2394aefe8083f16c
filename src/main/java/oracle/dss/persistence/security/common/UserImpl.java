/*
 * Represents a User only by its name, which getName and toString both return unchanged.
 */
package oracle.dss.persistence.security.common;

import oracle.dss.bicontext.User;

/**
 * A user known by name only.
 */
public class UserImpl implements User
{
  private String m_name;

  public UserImpl(String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public String toString()
  {
    return m_name;
  }
}
