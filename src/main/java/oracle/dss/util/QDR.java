package oracle.dss.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A qualified data reference: the member of each dimension that picks a value out of a target.
 */
public class QDR
{
  private String m_target;
  private Map<String, Object> m_dimMembers = new LinkedHashMap<String, Object>();

  public QDR(String target)
  {
    m_target = target;
  }

  public String getTarget()
  {
    return m_target;
  }

  public void setDimMember(String dimension, Object member)
  {
    m_dimMembers.put(dimension, member);
  }

  public Object getDimMember(String dimension)
  {
    return m_dimMembers.get(dimension);
  }

  /**
   * @return the dimension names, in the order their members were set
   */
  public Enumeration getDimensions()
  {
    return Collections.enumeration(m_dimMembers.keySet());
  }
}
