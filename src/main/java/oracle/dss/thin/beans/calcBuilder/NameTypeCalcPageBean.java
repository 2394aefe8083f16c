package oracle.dss.thin.beans.calcBuilder;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RendererManager;
import oracle.dss.thin.laf.browser.calcBuilder.NameTypeCalcPageRenderer;

/**
 * Puts a NameTypeCalcPage on a web page: it carries the page under CALC_NAMETYPE_ATTR and is drawn
 * by NameTypeCalcPageRenderer.
 */
public class NameTypeCalcPageBean extends BaseUINode
{
  public static final Object CALC_NAMETYPE_ATTR = "calcNameType";

  static
  {
    RendererManager.registerRenderer(NameTypeCalcPageBean.class, new NameTypeCalcPageRenderer());
  }

  public NameTypeCalcPageBean(NameTypeCalcPage page)
  {
    setAttributeValue(CALC_NAMETYPE_ATTR, page);
  }
}
