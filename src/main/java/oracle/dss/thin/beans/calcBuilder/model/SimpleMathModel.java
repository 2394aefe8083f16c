package oracle.dss.thin.beans.calcBuilder.model;

import java.util.ArrayList;
import java.util.List;

import oracle.dss.thin.beans.calcBuilder.CalcCustomizerContext;

/**
 * The operands a simple math calculation is built from: those its context offers.
 */
public class SimpleMathModel
{
  private CalcCustomizerContext m_context;

  public SimpleMathModel(CalcCustomizerContext context)
  {
    m_context = context;
  }

  /**
   * @return the first count operands the context offers, fewer if it offers fewer
   */
  public List getOperands(int count)
  {
    List operands = m_context.getOperands();
    return operands == null ? new ArrayList() :
      new ArrayList(operands.subList(0, Math.min(count, operands.size())));
  }
}
