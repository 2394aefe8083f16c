package oracle.dss.thin.beans.calcBuilder;

/**
 * The calculation builder's second page: the operands of the chosen template.
 */
public class TemplateCalcPage extends BaseCalcPage
{
  public TemplateCalcPage()
  {
    super("calcT");
  }
}
