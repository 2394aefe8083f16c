package oracle.dss.thin.beans.calcBuilder;

import java.util.List;

import oracle.dss.selection.calcStep.CalcStep;

/**
 * What a calculation builder works on: the operands it offers, and for an existing calculation
 * its CalcStep; whether the name may change and whether the pages render partially.
 */
public class CalcCustomizerContext
{
  private List m_operands;
  private CalcStep m_calcStep;
  private boolean m_newCalc = true;
  private boolean m_nameReadOnly;
  private boolean m_partialRenderEnabled;

  public CalcCustomizerContext(List operands)
  {
    m_operands = operands;
  }

  public List getOperands()
  {
    return m_operands;
  }

  public CalcStep getCalcStep()
  {
    return m_calcStep;
  }

  public void setCalcStep(CalcStep step)
  {
    m_calcStep = step;
  }

  public boolean isNewCalc()
  {
    return m_newCalc;
  }

  public void setNewCalc(boolean newCalc)
  {
    m_newCalc = newCalc;
  }

  public boolean isNameReadOnly()
  {
    return m_nameReadOnly;
  }

  public void setNameReadOnly(boolean readOnly)
  {
    m_nameReadOnly = readOnly;
  }

  public boolean isPartialRenderEnabled()
  {
    return m_partialRenderEnabled;
  }

  public void setPartialRenderEnabled(boolean enabled)
  {
    m_partialRenderEnabled = enabled;
  }
}
