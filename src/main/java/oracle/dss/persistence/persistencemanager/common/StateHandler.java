package oracle.dss.persistence.persistencemanager.common;

import java.util.Hashtable;

import javax.naming.NamingException;

import oracle.dss.bicontext.ObjectFactory;
import oracle.dss.persistence.state.StateAgent;

/**
 * Recreates the objects of an object type from their stored state.
 */
public interface StateHandler
{
  /**
   * Gives the agent the Persistable its state describes.
   * @param handlerRegistry the handlers by object type, for the agent's aggregates
   * @param stateObjectManager the storage manager the state comes from
   * @param objectFactory maps stored class names to the classes to create
   */
  public void recreatePersistableFromStateAgent(Object handlerRegistry, StateAgent agent, Object stateObjectManager,
                                                ObjectFactory objectFactory, Hashtable env, boolean clientRequest)
    throws NamingException;
}
