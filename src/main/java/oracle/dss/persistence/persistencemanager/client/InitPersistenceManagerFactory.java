package oracle.dss.persistence.persistencemanager.client;

import java.util.Hashtable;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject;
import oracle.dss.persistence.persistencemanager.server.PersistenceManagerObjectImpl;

/**
 * Opens the root context of the catalog an environment names, for the BISession under "session".
 */
public class InitPersistenceManagerFactory
{
  public PersistenceManagerObject getInitialContext(Hashtable env)
  {
    PersistenceManagerObjectImpl pmo = new PersistenceManagerObjectImpl((BISession) env.get("session"));
    pmo.init(new Object[] {env});
    return pmo;
  }
}
