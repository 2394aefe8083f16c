package oracle.dss.security;

import oracle.dss.persistence.security.common.UserImpl;

/**
 * The user a session or security driver manager works for.
 */
public class BIUser extends UserImpl
{
  public BIUser(String name)
  {
    super(name);
  }
}
