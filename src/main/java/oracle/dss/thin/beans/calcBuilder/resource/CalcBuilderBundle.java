/*
 * Supplies, per locale, the strings of the calculation builder's pages, looked up by key through
 * BaseCalcPage.getResourceString. Keys that start with a page name, such as calcNT_Title, serve
 * that page, and entries holding {0} or {1} are MessageFormat patterns that callers fill:
 * CaboUtils fills noParentForm with the simple class name of the node drawn outside a form.
 */
package oracle.dss.thin.beans.calcBuilder.resource;

import java.util.ListResourceBundle;

/**
 * The strings of the calculation builder's pages.
 */
public class CalcBuilderBundle extends ListResourceBundle
{
  /**
   * ListResourceBundle builds its lookup from these pairs, and getString throws
   * MissingResourceException for a key that has no entry here.
   */
  protected Object[][] getContents()
  {
    // Each row is a key, then its text. NameTypeCalcPage needs both the key and key + "_Desc" for
    // every template, such as calcNT_Ratio and calcNT_Ratio_Desc. BaseCalcPage's getTitle and
    // getDescription need name + "_Title" and name + "_Desc" for calcNT, calcT and calcS.
    return new Object[][] {
      {"19051", "No {0} is bound to the {1}: an empty page is shown."},
      {"noParentForm", "The {0} must be placed inside a form."},
      {"requiredField", "Indicates a required field"},
      {"tableSelectionSummary", "Select a template"},
      {"calcNT_Title", "Name and Type"},
      {"calcNT_Desc", "Name the calculation and choose the template it is built from."},
      {"calcNT_NameDesc", "Name and Description"},
      {"calcNT_NameDesc_Desc", "Enter a name and a description for the new calculation."},
      {"calcNT_Edit_NameDesc_Desc", "Change the description of the calculation."},
      {"calcNT_NameDesc_NameLabel", "Name"},
      {"calcNT_NameDesc_DescLabel", "Description"},
      {"calcNT_NameDesc_ShortLabel", "Short Label"},
      {"calcNT_NameDesc_LongLabel", "Long Label"},
      {"calcNT_Templates", "Templates"},
      {"calcNT_Templates_Desc", "Choose the template of the calculation."},
      {"calcNT_HGrid_NameCol", "Name"},
      {"calcNT_HGrid_DescCol", "Description"},
      {"calcNT_HGrid_FormulaCol", "Formula"},
      {"calcNT_CalcFormulaOr", "or"},
      {"calcNT_Sum", "Sum"},
      {"calcNT_Sum_Desc", "Adds two values."},
      {"calcNT_Difference", "Difference"},
      {"calcNT_Difference_Desc", "Subtracts one value from another."},
      {"calcNT_Product", "Product"},
      {"calcNT_Product_Desc", "Multiplies two values."},
      {"calcNT_Ratio", "Ratio"},
      {"calcNT_Ratio_Desc", "Divides one value by another."},
      {"calcNT_Average", "Average"},
      {"calcNT_Average_Desc", "Averages three values."},
      {"calcT_Title", "Operands"},
      {"calcT_Desc", "Choose the values the template works on."},
      {"calcS_Title", "Save"},
      {"calcS_Desc", "Review the calculation and save it."},
    };
  }
}
