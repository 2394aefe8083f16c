package oracle.dss.selection.calcStep;

import oracle.dss.selection.OlapQDR;

/**
 * An operand of a calculation step: a value, or a QDR naming a member.
 */
public class CalcValue
{
  private Object m_value;

  public CalcValue(Object value)
  {
    m_value = value;
  }

  public Object getValue()
  {
    return m_value;
  }

  /**
   * @return the class of the value, or null for none
   */
  public Class getType()
  {
    return m_value == null ? null : m_value.getClass();
  }

  /**
   * @return the value if it is an OlapQDR, else null
   */
  public OlapQDR getValueOlapQDR()
  {
    return m_value instanceof OlapQDR ? (OlapQDR)m_value : null;
  }
}
