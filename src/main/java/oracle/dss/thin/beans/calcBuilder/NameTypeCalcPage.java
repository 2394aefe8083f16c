package oracle.dss.thin.beans.calcBuilder;

import java.text.MessageFormat;
import java.util.List;

import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DictionaryData;

/**
 * The calculation builder's first page: the calculation's name and description, and the template
 * it is built from. Its model is the tree of templates that the page's grid shows.
 */
public class NameTypeCalcPage extends BaseCalcPage
{
  /**
   * Each template's resource key, then its formula or the two formulas it may take; {n} stands for
   * operand n.
   */
  private static final String[][] TEMPLATES = {
    { "calcNT_Sum", "{0} + {1}" },
    { "calcNT_Difference", "{0} - {1}", "{1} - {0}" },
    { "calcNT_Product", "{0} * {1}" },
    { "calcNT_Ratio", "{0} / {1}" },
    { "calcNT_Average", "({0} + {1} + {2}) / 3" } };

  private List m_operands;
  private int m_selectedIndex;

  public NameTypeCalcPage()
  {
    super("calcNT");
  }

  /**
   * Sets the operands that the formulas name; without them they show as A, B, C.
   */
  public void setOperands(List operands)
  {
    m_operands = operands;
  }

  /**
   * @return the index of the selected template
   */
  public int getSelectedIndex()
  {
    return m_selectedIndex;
  }

  public void setSelectedIndex(int index)
  {
    m_selectedIndex = index;
  }

  /**
   * @return the name of the selected template
   */
  public String getDefaultName()
  {
    return getResourceString(TEMPLATES[m_selectedIndex][0]);
  }

  /**
   * @return the description of the selected template
   */
  public String getDefaultDescription()
  {
    return getResourceString(TEMPLATES[m_selectedIndex][0] + "_Desc");
  }

  /**
   * @return the template tree: under "children" a row per template with its "text" and
   * "description", its formula ("formulaChildName" "formulaStyledText", "formulaKey") or two
   * ("formulaFlow", "firstFormulaKey", "secondFormulaKey"), and "disabledSelectKey" true where it
   * needs more operands than were set
   */
  public DataObject getModel()
  {
    DataObject[] rows = new DataObject[TEMPLATES.length];
    for (int i = 0; i < TEMPLATES.length; i++)
    {
      String[] template = TEMPLATES[i];
      DictionaryData row = new DictionaryData("text", getResourceString(template[0]));
      row.put("description", getResourceString(template[0] + "_Desc"));
      int needed = 0;
      for (int f = 1; f < template.length; f++)
        needed = Math.max(needed, new MessageFormat(template[f]).getFormatsByArgumentIndex().length);
      if (template.length == 2)
      {
        row.put("formulaChildName", "formulaStyledText");
        row.put("formulaKey", formula(template[1]));
      }
      else
      {
        row.put("formulaChildName", "formulaFlow");
        row.put("firstFormulaKey", formula(template[1]));
        row.put("secondFormulaKey", formula(template[2]));
      }
      row.put("disabledSelectKey", Boolean.valueOf(m_operands != null && m_operands.size() < needed));
      rows[i] = row;
    }
    return new DictionaryData("children", new ArrayDataSet(rows));
  }

  private String formula(String pattern)
  {
    MessageFormat format = new MessageFormat(pattern);
    Object[] names = new Object[format.getFormatsByArgumentIndex().length];
    for (int i = 0; i < names.length; i++)
      names[i] = m_operands != null && i < m_operands.size() ? m_operands.get(i) : String.valueOf((char)('A' + i));
    return format.format(names);
  }
}
