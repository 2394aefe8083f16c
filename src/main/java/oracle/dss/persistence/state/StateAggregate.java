package oracle.dss.persistence.state;

/**
 * A named part of an object, held as the StateAgent of its own state.
 */
public class StateAggregate
{
  private String m_name;
  private StateAgent m_child;

  public StateAggregate(String name, StateAgent child)
  {
    m_name = name;
    m_child = child;
  }

  public String getName()
  {
    return m_name;
  }

  public StateAgent getChild()
  {
    return m_child;
  }
}
