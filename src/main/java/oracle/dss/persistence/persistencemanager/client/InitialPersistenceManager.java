/*
 * Wraps a server-side PersistenceManagerObjectImpl behind the string-based PersistenceManager
 * interface. Each method parses its string with PersistenceNameParserImpl and forwards the
 * resulting name to the wrapped context. The public constructor loads the factory class by
 * reflection and keeps the context it returns. lookup wraps every folder it finds in a new
 * instance through the private constructor, so a client walks the tree without seeing the server
 * class.
 */
package oracle.dss.persistence.persistencemanager.client;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import oracle.dss.bicontext.Privilege;
import oracle.dss.bicontext.User;
import oracle.dss.persistence.persistencemanager.common.PersistenceManager;
import oracle.dss.persistence.persistencemanager.common.PersistenceNameParserImpl;
import oracle.dss.persistence.persistencemanager.server.PersistenceManagerObjectImpl;

/**
 * The root folder of the catalog the environment names, opened by the factory named under
 * Context.INITIAL_CONTEXT_FACTORY (an InitPersistenceManagerFactory).
 */
public class InitialPersistenceManager implements PersistenceManager
{
  private PersistenceManagerObjectImpl m_pmo;

  public InitialPersistenceManager(Hashtable env) throws NamingException
  {
    try
    {
      // The named class needs a no-argument constructor and must be an
      // InitPersistenceManagerFactory; otherwise the cast throws ClassCastException. If the key is
      // absent, Class.forName(null) throws NullPointerException. Both are caught below.
      InitPersistenceManagerFactory factory = (InitPersistenceManagerFactory)
        Class.forName((String) env.get(Context.INITIAL_CONTEXT_FACTORY)).getDeclaredConstructor().newInstance();
      m_pmo = (PersistenceManagerObjectImpl) factory.getInitialContext(env);
    }
    catch (ReflectiveOperationException | RuntimeException ex)
    {
      // Reflection failures and runtime errors, including those from the factory's init, all
      // become one checked NamingException, and setRootCause keeps the original.
      NamingException ne = new NamingException("The catalog cannot be opened: " + ex);
      ne.setRootCause(ex);
      throw ne;
    }
  }

  /**
   * Used only by lookup, to wrap a subfolder's context.
   */
  private InitialPersistenceManager(PersistenceManagerObjectImpl pmo)
  {
    m_pmo = pmo;
  }

  public NamingEnumeration list(String name) throws NamingException
  {
    // The enumeration walks the Vector that list returned, so close has nothing to release.
    final Enumeration e = m_pmo.list(PersistenceNameParserImpl.parseName(name)).elements();
    return new NamingEnumeration()
    {
      public boolean hasMore()
      {
        return e.hasMoreElements();
      }

      public Object next()
      {
        return e.nextElement();
      }

      public boolean hasMoreElements()
      {
        return e.hasMoreElements();
      }

      public Object nextElement()
      {
        return e.nextElement();
      }

      public void close()
      {
      }
    };
  }

  public Object lookup(String name) throws NamingException
  {
    Object object = m_pmo.lookup(PersistenceNameParserImpl.parseName(name), null);
    // Folders come back wrapped as PersistenceManager; any other object is returned unchanged.
    return object instanceof PersistenceManagerObjectImpl ?
      new InitialPersistenceManager((PersistenceManagerObjectImpl) object) : object;
  }

  public boolean checkUserPrivilege(String name, User user, Privilege privilege) throws NamingException
  {
    return m_pmo.checkUserPrivilege(PersistenceNameParserImpl.parseName(name), user, privilege);
  }

  public Attributes getAttributes(String name) throws NamingException
  {
    return m_pmo.getAttributes(PersistenceNameParserImpl.parseName(name), null);
  }
}
