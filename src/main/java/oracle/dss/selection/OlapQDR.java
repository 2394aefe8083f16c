package oracle.dss.selection;

import java.util.Enumeration;

import oracle.dss.util.QDR;

/**
 * A QDR whose dimension members are OlapQDRMembers.
 */
public class OlapQDR extends QDR
{
  /**
   * Copies a QDR, turning each member that is not an OlapQDRMember into one by its text.
   */
  public OlapQDR(QDR qdr)
  {
    super(qdr.getTarget());
    for (Enumeration dims = qdr.getDimensions(); dims.hasMoreElements(); )
    {
      String dim = (String)dims.nextElement();
      Object member = qdr.getDimMember(dim);
      setDimMember(dim, member instanceof OlapQDRMember || member == null ? member :
        new OlapQDRMember(member.toString(), null, null));
    }
  }

  /**
   * A QDR of target id with one member, of dimension dim.
   */
  public OlapQDR(String dim, String id, String member, String hierarchy, String level)
  {
    super(id);
    setDimMember(dim, new OlapQDRMember(member, hierarchy, level));
  }
}
