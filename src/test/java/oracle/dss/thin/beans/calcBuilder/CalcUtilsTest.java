/*
 * Tests how CalcUtils turns a DimensionMember XML string into a CalcValue and OLAP QDR and back,
 * how it rejects malformed strings, and how mergeList merges lists.
 */
package oracle.dss.thin.beans.calcBuilder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dss.datautil.DimensionMember;
import oracle.dss.selection.calcStep.CalcValue;
import oracle.dss.thin.beans.ThinException;
import oracle.dss.util.QDR;

class CalcUtilsTest
{
  @Test
  void memberStringToCalcValueAndBack()
  {
    // The XML supplies member, hierarchy and level; the dimension and hierarchy are passed
    // separately.
    CalcValue cv = CalcUtils.getOperandCalcValue("Geography", "Standard",
      "<DimensionMember member=\"Boston\" hierarchy=\"Standard\" level=\"City\"/>");
    assertTrue(CalcUtils.isDimMember(cv));
    assertEquals("Geography", CalcUtils.getDimensionFromOlapQDR(CalcUtils.getOlapQDRFromCalcValue(cv)));
    assertEquals("Boston", CalcUtils.getDimMemberIDFromCalcValue("Geography", cv));
    DimensionMember dm = CalcUtils.getDimMemberFromCalcValue("Geography", cv);
    assertEquals(List.of("Boston", "Standard", "City"), List.of(dm.getDimMemberID(), dm.getHierarchyID(), dm.getLevelID()));

    // A CalcValue built straight from a QDR with Geography set to Boston gives the same member id,
    // with no XML involved.
    QDR qdr = new QDR("Sales");
    qdr.setDimMember("Geography", "Boston");
    assertEquals("Boston", CalcUtils.getDimMemberIDFromCalcValue("Geography", new CalcValue(qdr)));
  }

  @Test
  void malformedMemberString()
  {
    // Three bad inputs: an unclosed tag, the wrong element, and a missing member attribute.
    for (String bad : new String[] { "<DimensionMember member=\"Boston\"", "<Level member=\"City\"/>",
                                     "<DimensionMember level=\"City\"/>" })
    {
      // For the same input, getOperandCalcValue returns null, while dimensionMemberXML2OlapQDR
      // throws a ThinException that carries a cause.
      assertNull(CalcUtils.getOperandCalcValue("Geography", "Standard", bad));
      ThinException e = assertThrows(ThinException.class,
        () -> CalcUtils.dimensionMemberXML2OlapQDR("Geography", "Standard", bad));
      assertNotNull(e.getCause());
    }
  }

  @Test
  void mergeListKeepsOrderAndDropsRepeats()
  {
    List<String> l1 = new ArrayList<String>(List.of("a", "b"));
    // l1 changes in place: items from the second list not already present are appended in order,
    // so the first "c" and "d" are added, giving a, b, c, d.
    CalcUtils.mergeList(l1, List.of("b", "c", "c", "a", "d"));
    assertEquals(List.of("a", "b", "c", "d"), l1);
  }
}
