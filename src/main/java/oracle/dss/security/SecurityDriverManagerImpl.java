package oracle.dss.security;

import java.util.Hashtable;
import java.util.Locale;

import javax.naming.Context;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.bicontext.User;
import oracle.dss.persistence.security.common.UserImpl;
import oracle.dss.util.ErrorHandler;

/**
 * Gives the user an environment works for: its "user" entry, else its Context.SECURITY_PRINCIPAL.
 */
public class SecurityDriverManagerImpl
{
  private User m_user;

  public SecurityDriverManagerImpl(Hashtable env, Object driver, ErrorHandler errorHandler, Locale locale)
    throws BISecurityException
  {
    m_user = (User) env.get("user");
    if (m_user == null && env.get(Context.SECURITY_PRINCIPAL) != null)
      m_user = new BIUser((String) env.get(Context.SECURITY_PRINCIPAL));
    if (m_user == null)
      throw new BISecurityException("No user is given.");
  }

  public User getUser()
  {
    return m_user;
  }

  /**
   * @return the user of the BISession or SecurityDriverManagerImpl under "securityDriverManager"
   * (else under "session"), else the Context.SECURITY_PRINCIPAL, else null
   */
  public static User getCurrentUser(Hashtable env)
  {
    Object sdm = env.get("securityDriverManager");
    if (sdm == null)
      sdm = env.get("session");
    if (sdm instanceof BISession && ((BISession) sdm).getBIUser() != null)
      return ((BISession) sdm).getBIUser();
    if (sdm instanceof SecurityDriverManagerImpl)
      return ((SecurityDriverManagerImpl) sdm).getUser();
    Object principal = env.get(Context.SECURITY_PRINCIPAL);
    return principal == null ? null : new UserImpl(principal.toString());
  }
}
