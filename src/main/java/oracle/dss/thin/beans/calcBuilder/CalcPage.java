package oracle.dss.thin.beans.calcBuilder;

/**
 * A page of a calculation builder: it works on the builder's CalcCustomizerContext.
 */
public interface CalcPage
{
  public void setCalcCustomizerContext(CalcCustomizerContext cc);
}
