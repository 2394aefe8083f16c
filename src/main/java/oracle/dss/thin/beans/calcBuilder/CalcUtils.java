package oracle.dss.thin.beans.calcBuilder;

import java.util.Enumeration;
import java.util.List;

import oracle.dss.datautil.DimensionMember;
import oracle.dss.selection.OlapQDR;
import oracle.dss.selection.OlapQDRMember;
import oracle.dss.selection.calcStep.CalcValue;
import oracle.dss.thin.beans.ThinException;
import oracle.dss.util.QDR;

/**
 * CalcUtils is a collection of static utility methods 
 * for use with DSS Calculation Wizards.
 */

public class CalcUtils 
{
  
  /**
   * Determine if a <code>CalcValue</code> object represents a Dimension Member.
   */
  public static boolean isDimMember(CalcValue cv)
  {
    boolean ans=false;
    if(cv != null) 
    {
      Object obj = cv.getValue();
      // A null CalcValue, or one holding any other kind of value, is not a member.
      ans = (obj instanceof OlapQDR) || (obj instanceof QDR);
    }
    return ans;
  }
  
  /**
   * Convert a dimension member String to a <code>CalcValue</code>,
   * or null if it cannot be converted.
   */
  public static CalcValue getOperandCalcValue(String dimName, String hierName, String memberID)
  {
    CalcValue cv=null;
    try
    {
      // Any exception from parsing memberID or building the value is swallowed, so callers get
      // null instead.
      DimensionMember dm = DimensionMember.getDimensionMember(memberID);
      // hierName is passed as the id argument of dimensionMember2OlapQDR.
      OlapQDR qdr = dimensionMember2OlapQDR(dimName, hierName, dm);
      cv = new CalcValue(qdr);
    }
    catch (Exception ex) 
    {
    }
    return cv;
  }
  
  /**
   * Convert a <code>DimensionMember</code> to a <code>CalcValue</code>.
   */
  public static CalcValue getOperandCalcValue(String dimName, String hierName, DimensionMember dm) 
    throws ThinException
  {
    OlapQDR qdr = dimensionMember2OlapQDR(dimName, hierName, dm);
    return new CalcValue(qdr);
  }
  
  /**
   * Return a String representing a Dim Member in a QDR structure. */
  public static String getDimMemberIDFromCalcValue(String dimName, CalcValue cv)
  {
    return (getOlapQDRMemberID(dimName, getOlapQDRFromCalcValue(cv)));
  }
  
  /** 
   * Return a DimensionMember.
   */
  public static DimensionMember getDimMemberFromCalcValue(String dimName, CalcValue cv)
  {
    // No id is supplied, so the resulting DimensionMember has a null id.
    return (olapQDR2DimensionMember(dimName, getOlapQDRFromCalcValue(cv), null));
  }
  
  /** 
   * Return a <code>OlapQDR</code> or null if there is no OlapQDR.
   */
  public static OlapQDR getOlapQDRFromCalcValue(CalcValue cv)
  {
    OlapQDR qdr=null;
    if(cv != null && CalcUtils.isDimMember(cv)) 
    {
      // Only a value whose type is exactly QDR is wrapped in a new OlapQDR. Every other member
      // value is read through getValueOlapQDR.
      if(cv.getType() == QDR.class) 
      {
          qdr = new OlapQDR((QDR)cv.getValue());
      }
      else 
      {
          qdr = cv.getValueOlapQDR();
      }
    }
    return qdr;
  }
  
  /**
   * Return the first dimension present in an OlapQDR. 
   */
  public static String getDimensionFromOlapQDR(OlapQDR qdr) 
  {
    String dim=null;
    if(qdr != null) 
    {
      Enumeration dimenum = qdr.getDimensions();
      if(dimenum != null) 
      {
        // Only the first dimension in enumeration order is returned, and none gives null. The
        // element is cast to String.
        if(dimenum.hasMoreElements()) 
        {
          dim = (String)dimenum.nextElement();
        }
      }
    }
    return dim;
  }
  
  /**
   * Return an <code>OlapQDRMember</code> from a CalcValue.
   */
  public static OlapQDRMember getOlapQDRMemberFromCalcValue(String dimName, 
                                                            CalcValue cv) 
  {
    return getOlapQDRMember(dimName, getOlapQDRFromCalcValue(cv));
  }
  
  /**
   * Return a <code>String</code> ID for the member stored in a QDR
   * object.
   */
  public static String getOlapQDRMemberID(String dimName, OlapQDR qdr) 
  {
    return getOlapQDRMemberID(getOlapQDRMember(dimName, qdr));
  }
  
  public static String getOlapQDRMemberID(OlapQDRMember mem)
  {
    String id = null;
    if(mem != null) 
    {
      // Only members whose getType() is MEMBER yield an ID. Any other type, or null data, gives null.
      if(mem.getType() == OlapQDRMember.MEMBER) 
      {
          if(mem.getData() != null) 
          {
              id = mem.getData().toString();
          }
      }
    }
    return id;
  }
  
  /** 
   * Return the <code>OlapQDRMember</code> for a dimension. 
   */
  public static OlapQDRMember getOlapQDRMember(String dim, OlapQDR qdr) 
  {
    OlapQDRMember mem=null;
    if(qdr != null) 
    {
      mem = (OlapQDRMember)qdr.getDimMember(dim);
    }
    return mem;
  }
  
  /** 
   * Convert an <code>OlapQDR</code> to a DimensionMember. 
  */
  public static DimensionMember olapQDR2DimensionMember(String dim, 
                                                        OlapQDR qdr, 
                                                        String id) 
  {
    return olapQDRMember2DimensionMember(getOlapQDRMember(dim, qdr), id);
  }
  
  /**
   * Convert a <code>OlapQDRMember</code> to a <code>DimensionMember</code>.
   */
  public static DimensionMember olapQDRMember2DimensionMember(OlapQDRMember qdrMember, String id)
  {
    DimensionMember dm = null;
    if(qdrMember != null) 
    {
      String hier = qdrMember.getHierarchy();
      String level = qdrMember.getLevel(); 
      String member = null;
      if(qdrMember.getData() != null) 
      {
          // Member data is converted with toString(). Null data leaves the member null but still
          // builds a DimensionMember.
          member = qdrMember.getData().toString();
      }
      dm = new DimensionMember(member,id,hier,level);
    }
    return dm;
  }
  
  /** 
   * Convert a <code>DimensionMember</code> to an <code>OlapQDRMember</code>. 
   */
  public static OlapQDRMember dimensionMember2OlapQDRMember(DimensionMember dm) 
  {
    OlapQDRMember qdrMember=null;
    if(dm != null) 
    {
      qdrMember = new OlapQDRMember(dm.getDimMemberID(),dm.getHierarchyID(),dm.getLevelID());
    }
    return qdrMember;
  }
  
  /** 
   * Convert a <code>DimensionMember</code> to an <code>OlapQDR</code>. 
   */
  public static OlapQDR dimensionMember2OlapQDR(String dim, String id, DimensionMember dm) 
  {
    OlapQDR qdr=null;
    // A null DimensionMember gives a null OlapQDR rather than an exception.
    if(dm != null) 
    {
      qdr=new OlapQDR(dim,id,dm.getDimMemberID(),dm.getHierarchyID(),dm.getLevelID());
    }
    return qdr;
  }
  
  /** 
   * Convert a dimension member String to an <code>OlapQDR</code>. 
   */
  public static OlapQDR dimensionMemberXML2OlapQDR(String dim, String id, String dimMember) 
    throws ThinException
  {
    OlapQDR qdr=null;
    DimensionMember dMem=null;
    
    //Wrap failures of the DimensionMember creation in a ThinException.
    try
    {
      // Any parsing failure is rethrown as ThinException with the cause kept. A null result still
      // passes through and yields null.
      dMem = DimensionMember.getDimensionMember(dimMember);
    }
    catch (Exception ex) 
    {
      throw new ThinException (ex.getMessage(), ex);
    }

    return dimensionMember2OlapQDR(dim,id,dMem);
  }
  
  /**
   * Merges contents of two Lists, with no duplicate entries.
   * The first list will contain the merger of both lists upon completion.
   * List1 values do not change position
   * List2 values are appended
   */
  public static void mergeList(List l1, List l2)
  {
    // l1 must not be null. Membership uses equals(), and l1 grows during the loop, so repeats
    // within l2 are added once while repeats already in l1 stay. Example: l1=[a,b] and l2=[b,c,c]
    // give [a,b,c].
    if (l2 != null) 
    {
      for(int i=0;i<l2.size();i++)
      {
        Object o2 = l2.get(i);
        if (!l1.contains(o2)) 
        {             
          l1.add(o2);
        }
      }
    }
  }
}
