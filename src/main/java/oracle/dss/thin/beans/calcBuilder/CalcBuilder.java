package oracle.dss.thin.beans.calcBuilder;

import oracle.dss.thin.beans.ChildThinBeanUI;
import oracle.dss.thin.beans.ThinException;
import oracle.dss.thin.beans.wizard.Wizard;

/**
 * Three-page calculation wizard. Pages keep the order added below, so index 0 is NameTypeCalcPage.
 */
public class CalcBuilder extends Wizard
{
  public CalcBuilder()
  {
    super();

    setThinBeanName("calcB");
    // Finish starts disabled and is enabled only while SaveCalcPage is current.
    setFinishEnabled(false);

    addChild(new NameTypeCalcPage());
    addChild(new TemplateCalcPage());
    addChild(new SaveCalcPage());
  }
  
  /**
   * Sets the current page and enables the "Finish" button only
   * on the save page.
   */
  @Override
  public void setCurrentPageIndex(int index)
  {
    super.setCurrentPageIndex(index);

    ChildThinBeanUI child = getChild(index);
    // Finish follows the page type rather than the index, so it stays on the save page if pages
    // are reordered.
    if ( child != null && (child instanceof SaveCalcPage))
    {
      setFinishEnabled(true);
    }
    else
    {
      setFinishEnabled(false);
    }
  }

  /**
   * Set the CalcCustomizerContext for this CalcBuilder.
   * @param cc the new CalcCustomizerContext
   */
  public void setCalcCustomizerContext(CalcCustomizerContext cc) throws ThinException
  {
	m_calcCustomizerContext = cc;

	//Set the CalcCustomizerContext for each page in this Wizard.
	for(int i=0;i<getChildCount();i++)
	{
		ChildThinBeanUI page = getChild(i);
		// Only CalcPage children receive the context; other children are left unchanged.
		if(page instanceof CalcPage)
		{
			((CalcPage)page).setCalcCustomizerContext(cc);
		}
	}

	//Go back to the first page in the CalcBuilder
	setCurrentPageIndex(0);
  }

  /**
   * Return the CalcCustomizerContext of this CalcBuilder
   */
  public CalcCustomizerContext getCalcCustomizerContext()
  {
    return m_calcCustomizerContext;
  }

  /**
   * Reset the view with the current CalcCustomizerContext
   */
  public void reset() throws ThinException
  {
	// Reapplying the same context pushes it into every page again and returns to the first page.
	setCalcCustomizerContext(getCalcCustomizerContext());
  }

  /**
   * Sets the edit mode of the thin bean
   */
  public void setEditMode(boolean isEditable)
  {
    //edit mode has no effect on this builder
  }

  public String[] getAlternateSources()
  {
    // Example: the default name "calcB" gives "calcB0".
    return new String[]{getThinBeanName() + "0"};
  }

  protected CalcCustomizerContext m_calcCustomizerContext = null;

  //this id is not translatable
  protected final String CALCCUSTOMIZERCONTEXT_ID = "cpc";
}
