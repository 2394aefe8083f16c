package oracle.dss.persistence.state;

import javax.naming.directory.Attributes;

import oracle.dss.util.persistence.Persistable;
import oracle.dss.util.persistence.PersistableAttributes;

/**
 * Carries an object between the persistence manager and a storage manager: its state as XML
 * text, its PersistableAttributes, its attributes, its aggregates and, for a shortcut, the id of
 * the object it names. On the client side it also holds the Persistable itself.
 */
public class StateAgent
{
  private String m_state;
  private PersistableAttributes m_persistableAttributes;
  private Attributes m_attributes;
  private Persistable m_persistable;
  private String m_namedRef;
  private StateAggregate[] m_aggregates = new StateAggregate[0];
  private Object m_reference;
  private Object m_referenceResolver;
  private boolean m_clientRequest;

  public StateAgent()
  {
  }

  /** An agent for binding a Persistable. */
  public StateAgent(Persistable persistable)
  {
    m_persistable = persistable;
  }

  /** An agent for binding a shortcut to the object of the given id. */
  public StateAgent(String namedRef)
  {
    m_namedRef = namedRef;
  }

  public String getState()
  {
    return m_state;
  }

  public void setState(String state)
  {
    m_state = state;
  }

  public PersistableAttributes getPersistableAttributes()
  {
    return m_persistableAttributes;
  }

  public void setPersistableAttributes(PersistableAttributes persistableAttributes)
  {
    m_persistableAttributes = persistableAttributes;
  }

  public Attributes getAttributes()
  {
    return m_attributes;
  }

  public void setAttributes(Attributes attributes)
  {
    m_attributes = attributes;
  }

  public Persistable getPersistable()
  {
    return m_persistable;
  }

  public void setPersistable(Persistable persistable)
  {
    m_persistable = persistable;
  }

  /** @return the id of the object a shortcut names, null for any other object */
  public String getNamedRef()
  {
    return m_namedRef;
  }

  public void setNamedRef(String namedRef)
  {
    m_namedRef = namedRef;
  }

  public StateAggregate[] getAggregates()
  {
    return m_aggregates;
  }

  public void setAggregates(StateAggregate[] aggregates)
  {
    m_aggregates = aggregates;
  }

  public Object getReference()
  {
    return m_reference;
  }

  public void setReference(Object reference)
  {
    m_reference = reference;
  }

  public void setReferenceResolver(Object referenceResolver)
  {
    m_referenceResolver = referenceResolver;
  }

  public boolean isClientRequest()
  {
    return m_clientRequest;
  }

  public void setClientRequest(boolean clientRequest)
  {
    m_clientRequest = clientRequest;
  }
}
