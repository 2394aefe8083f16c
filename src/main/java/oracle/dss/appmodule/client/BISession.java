package oracle.dss.appmodule.client;

import java.util.Locale;

import oracle.dss.security.BISecurityException;
import oracle.dss.security.BIUser;
import oracle.dss.util.DefaultErrorHandler;
import oracle.dss.util.ErrorHandler;

/**
 * A user's session: it must be connected before the contexts made with it are activated.
 */
public class BISession
{
  private BIUser m_user;
  private ErrorHandler m_errorHandler = new DefaultErrorHandler();
  private Locale m_locale = Locale.getDefault();
  private boolean m_connected;

  public void setBIUser(BIUser user)
  {
    m_user = user;
  }

  public BIUser getBIUser()
  {
    return m_user;
  }

  public void addErrorHandler(ErrorHandler errorHandler)
  {
    m_errorHandler = errorHandler;
  }

  public Locale getLocale()
  {
    return m_locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  /** Connects the session of the user set. */
  public void connect() throws BISessionException
  {
    if (m_user == null)
      throw new BISessionException("No user is set for the session.");
    m_connected = true;
    m_errorHandler.trace("connected " + m_user.getName(), getClass().getName(), "connect");
  }

  public void disconnect()
  {
    m_connected = false;
  }

  /** Checks that the session can be used. */
  public void activate() throws BISecurityException
  {
    if (!m_connected)
      throw new BISecurityException("The session is not connected.");
  }
}
