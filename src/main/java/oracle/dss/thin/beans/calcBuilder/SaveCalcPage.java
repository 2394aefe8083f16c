package oracle.dss.thin.beans.calcBuilder;

/**
 * The calculation builder's last page: where the calculation is saved.
 */
public class SaveCalcPage extends BaseCalcPage
{
  public SaveCalcPage()
  {
    super("calcS");
  }
}
