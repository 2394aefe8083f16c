/*
 * Renders the name-and-type page of a calculation builder and holds a reusable builder for its
 * name and description section. render reads the NameTypeCalcPage model from the node and builds a
 * panel with that section and a hierarchical grid of calculation templates. Each row shows a
 * description and one formula or two alternative formulas, and can be picked with a
 * single-selection control. The inner HGridProxy turns the grid's expand and collapse actions into
 * form-submit scripts that carry the page's event source and origin. After the panel is rendered,
 * the model's validation data is cleared.
 */
package oracle.dss.thin.laf.browser.calcBuilder;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import oracle.cabo.share.url.URLEncoder;
import oracle.cabo.ui.MutableUINode;
import oracle.cabo.ui.Renderer;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.TextNode;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.SwitcherBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.TextInputBean;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.message.InlineMessageBean;
import oracle.cabo.ui.beans.message.MessageBean;
import oracle.cabo.ui.beans.message.MessageStyledTextBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.table.ColumnBean;
import oracle.cabo.ui.beans.table.HGridBean;
import oracle.cabo.ui.beans.table.SingleSelectionBean;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.DataTextNode;
import oracle.cabo.ui.data.DictionaryData;
import oracle.cabo.ui.data.tree.BaseHGridDataProxy;
import oracle.cabo.ui.html.HTMLWebBean;
import oracle.dss.selection.calcStep.CalcStep;
import oracle.dss.thin.beans.BIMessage;
import oracle.dss.thin.beans.CaboUtils;
import oracle.dss.thin.beans.calcBuilder.BaseCalcPage;
import oracle.dss.thin.beans.calcBuilder.CalcCustomizerContext;
import oracle.dss.thin.beans.calcBuilder.NameTypeCalcPage;
import oracle.dss.thin.beans.calcBuilder.NameTypeCalcPageBean;
import oracle.dss.thin.beans.calcBuilder.model.SimpleMathModel;
import oracle.dss.thin.beans.wizard.Wizard;

public class NameTypeCalcPageRenderer
  implements Renderer
{
  public void render(RenderingContext cxt, UINode node)
    throws IOException
  {
    // If the attribute is missing, a fresh page is built with the context's locale only so the
    // logged error is localized. Rendering then goes on with that default model instead of
    // stopping.
    NameTypeCalcPage model = 
      (NameTypeCalcPage)node.getAttributeValue(cxt, NameTypeCalcPageBean.CALC_NAMETYPE_ATTR);
    if (model == null)
    {
      model = new NameTypeCalcPage();
      model.setLocale(cxt.getLocaleContext().getLocale());
      String msgFmt = model.getResourceString("19051");
      String errMsg = MessageFormat.format(msgFmt, 
        new String[] { "NameTypeCalcPage", "NameTypeCalcPageBean" });
      cxt.getErrorLog().logMessage(errMsg);
    }
    URLEncoder encoder = CaboUtils.getURLEncoder(cxt);
    String formName = CaboUtils.getParentFormName(cxt, node);
    // When this helper returns true, render returns at once and builds none of the page below.
    if (CaboUtils.renderParentFormNull(cxt, node, formName, model)) {
      return;
    }
    MutableUINode pagePanel;
    // A page with no parent bean, or one whose parent is not a Wizard, gets its own titled header
    // and optional instruction text. Inside a Wizard a plain stack is used.
    if (model.getParentThinBean() == null || 
      !(model.getParentThinBean() instanceof Wizard))
    {
      pagePanel = new HeaderBean(model.getTitle());
      String desc = model.getDescription();
      if (desc != null)
      {
        pagePanel.addIndexedChild(new 
          StyledTextBean(desc, "OraInstructionText"));
      }
    }
    else
    {
      pagePanel = new StackLayoutBean();
    }
    // The edit wording is chosen only when a context exists and is not a new calculation. A
    // missing context or a new calculation both get the creation wording.
    String key = null;
    CalcCustomizerContext ctx = model.getCalcCustomizerContext();
    if ((ctx != null) && (!ctx.isNewCalc()))
    {
      key = "calcNT_Edit_NameDesc_Desc";
    }
    else
    {
      key = "calcNT_NameDesc_Desc";
    }
    // This page passes false and null for the last three arguments, so only the name and
    // description fields appear here. There are no label rows, no extra message and no required
    // marker.
    pagePanel.addIndexedChild(
      createNameDescHeader(cxt, encoder, model, 
      model.getDefaultName(), model.getDefaultDescription(), 
      "calcNT_NameDesc", key, false, null, false));
    HeaderBean templateHeader = new HeaderBean(
      model.getResourceString("calcNT_Templates"));
    templateHeader.addIndexedChild(new StyledTextBean(
      model.getResourceString("calcNT_Templates_Desc"), "OraInstructionText"));
    HGridBean hgrid = new HGridBean();
    hgrid.setSummary(model.getResourceString("calcNT_Templates"));
    // The grid's name is the encoded event origin and its ID is the raw origin. HGridProxy sends
    // the same origin as bi_cPath and as the partial-page target.
    hgrid.setAttributeValue(UIConstants.NAME_ATTR, encoder.encodeParameter(model.getEventOrigin()));
    hgrid.setAttributeValue(UIConstants.ID_ATTR, model.getEventOrigin());
    CalcCustomizerContext ccContext = model.getCalcCustomizerContext();
    // With no context the operand list stays null, and setOperands is still called with it. The
    // model's operands are therefore always replaced on each render.
    List l = null;
    if (ccContext != null) {
      l = new SimpleMathModel(ccContext).getOperands(3);
    }
    model.setOperands(l);
    // Proxied mode routes expand and collapse links through HGridProxy, and form submission makes
    // those links post the enclosing form.
    hgrid.setTreeData(model.getModel());
    hgrid.setProxy(new HGridProxy(model, formName));
    hgrid.setProxied(true);
    hgrid.setFormSubmitted(true);
    hgrid.setWidth("100%");
    // The node stamp is the first column, shown at 20% width with no wrapping in its header.
    ColumnBean cb = new ColumnBean();
    cb.setColumnHeaderFormat(new DictionaryData("cellNoWrapFormat", 
      Boolean.TRUE));
    cb.setColumnFormat(new DictionaryData("width", "20%"));
    cb.setColumnHeader(
      new TextNode(model.getResourceString("calcNT_HGrid_NameCol")));
    hgrid.setNodeStamp(cb);
    // Each header cell binds the "text" key of one ArrayDataSet row. The two strings below become
    // the description and formula headers, and headerFormats holds a matching format for each.
    hgrid.setColumnHeaderStamp(new DataTextNode(new 
      DataBoundValue("text")));
    String[] columnHeaders = { 
      model.getResourceString("calcNT_HGrid_DescCol"), 
      model.getResourceString("calcNT_HGrid_FormulaCol") };
    hgrid.setColumnHeaderData(new ArrayDataSet(columnHeaders, 
      "text"));
    DictionaryData ddClass = new DictionaryData("cellNoWrapFormat", 
      Boolean.TRUE);
    DictionaryData column2 = new DictionaryData("cellNoWrapFormat", 
      Boolean.TRUE);
    DataObject[] headerFormats = { ddClass, column2 };
    hgrid.setColumnHeaderFormats(new ArrayDataSet(headerFormats));
    // Indexed children of the grid act as per-row cell stamps in column order: description first,
    // then formula.
    StyledTextBean descStyleText = new StyledTextBean();
    descStyleText.setTextBinding("description");
    hgrid.addIndexedChild(descStyleText);
    // Per row, formulaChildName selects a child. "formulaStyledText" shows one formula, and
    // "formulaFlow" shows two separated by line breaks and the localized "or" text.
    SwitcherBean formulaSwitcher = new SwitcherBean();
    formulaSwitcher.setChildNameBinding("formulaChildName");
    StyledTextBean singleFormulaText = new StyledTextBean();
    singleFormulaText.setTextBinding("formulaKey");
    formulaSwitcher.setNamedChild("formulaStyledText", singleFormulaText);
    FlowLayoutBean formulaFlow = new FlowLayoutBean();
    StyledTextBean textOne = new StyledTextBean();
    textOne.setTextBinding("firstFormulaKey");
    formulaFlow.addIndexedChild(textOne);
    formulaFlow.addIndexedChild(new HTMLWebBean("br"));
    formulaFlow.addIndexedChild(model.getResourceString("calcNT_CalcFormulaOr"));
    formulaFlow.addIndexedChild(new HTMLWebBean("br"));
    StyledTextBean textTwo = new StyledTextBean();
    textTwo.setTextBinding("secondFormulaKey");
    formulaFlow.addIndexedChild(textTwo);
    formulaSwitcher.setNamedChild("formulaFlow", formulaFlow);
    hgrid.addIndexedChild(formulaSwitcher);
    // Selection starts at the model's index, and rows whose disabledSelectKey binding is true
    // cannot be chosen.
    SingleSelectionBean tblSelection = new SingleSelectionBean();
    tblSelection.setSelectedIndex(model.getSelectedIndex());
    tblSelection.setDisabledBinding("disabledSelectKey");
    tblSelection.setShortDesc(model.getResourceString("tableSelectionSummary"));
    hgrid.setTableSelection(tblSelection);
    templateHeader.addIndexedChild(hgrid);
    pagePanel.addIndexedChild(templateHeader);
    // The node's ID is copied to the panel only in the editable facet.
    if (CaboUtils.isEditableFacet(cxt)) {
      pagePanel.setID(node.getID());
    }
    pagePanel.render(cxt);
    // Cleared after rendering, so validation messages raised for this request are not shown again
    // on the next render.
    model.clearValidationData();
  }

  /**
   * Holds the page and form name for the grid. Every expand or collapse destination is built by
   * getDestination.
   */
  protected class HGridProxy extends BaseHGridDataProxy
  {
    protected NameTypeCalcPage m_nt = null;
    protected String m_formName = null;

    public HGridProxy(NameTypeCalcPage nt, String formName)
    {
      this.m_nt = nt;
      this.m_formName = formName;
    }

    /**
     * No breadcrumbs are supplied, and expand-all is always enabled.
     */
    public DataObjectList getBreadCrumbs(RenderingContext c, DataObject p)
    {
      return null;
    }

    public boolean isExpandAllEnabled(RenderingContext cxt, DataObject p)
    {
      return true;
    }

    /**
     * A partial-page target, the grid's event origin, is set only when the client supports partial
     * pages and the context enables partial rendering. Otherwise partialTargets stays null.
     */
    public String getDestination(RenderingContext cxt, String[][] parameters)
    {
      String[] partialTargets = null;

      CalcCustomizerContext ccContext = 
        this.m_nt.getCalcCustomizerContext();
      if (CaboUtils.supportsPartialPage(cxt))
      {
        if ((ccContext != null) && 
          (ccContext.isPartialRenderEnabled()))
        {
          partialTargets = new String[] { this.m_nt.getEventOrigin() };
        }
      }

      return 
        CaboUtils.getBaseSubmitFormScript(cxt, true, false, true, 
        this.m_formName, null, null, parameters, null, true, 
        partialTargets);
    }

    /**
     * Sends source, bi_cPath, event and the row index. For example, index 3 becomes bi_index "3"
     * with event bi_collapse.
     */
    public String getCollapseDestination(RenderingContext cxt, DataObject p, int index)
    {
      return getDestination(
        cxt, new String[][] { { "source", this.m_nt.getEventSource() }, 
        { "bi_cPath", this.m_nt.getEventOrigin() }, 
        { "event", "bi_collapse" }, 
        { "bi_index", Integer.toString(index) } });
    }

    public String getExpandDestination(RenderingContext cxt, DataObject p, int index)
    {
      return getDestination(
        cxt, new String[][] { { "source", this.m_nt.getEventSource() }, 
        { "bi_cPath", this.m_nt.getEventOrigin() }, 
        { "event", "bi_expand" }, 
        { "bi_index", Integer.toString(index) } });
    }

    /**
     * The all-rows events carry no bi_index, since they apply to the whole tree.
     */
    public String getCollapseAllDestination(RenderingContext cxt, DataObject p)
    {
      return getDestination(
        cxt, new String[][] { { "source", this.m_nt.getEventSource() }, 
        { "bi_cPath", this.m_nt.getEventOrigin() }, 
        { "event", "bi_clpsall" } });
    }

    public String getExpandAllDestination(RenderingContext cxt, DataObject p)
    {
      return getDestination(
        cxt, new String[][] { { "source", this.m_nt.getEventSource() }, 
        { "bi_cPath", this.m_nt.getEventOrigin() }, 
        { "event", "bi_expall" } });
    }
  }

  /**
   * Builds a titled header with instruction text, an optional required-field note and a labeled
   * layout for name, description, optional label rows and an optional extra message. Field IDs are
   * a prefix plus the event origin, and the same keys look up validation messages.
   */
  public static HeaderBean createNameDescHeader(RenderingContext cxt, URLEncoder encoder, BaseCalcPage model, String defaultName, String defaultDescription, String pageTitle, String pageDescription, boolean addLabelRows, InlineMessageBean extraInlineMessage, boolean includeRequiredTag)
  {
    String id = model.getEventOrigin();
    HeaderBean nameDescPanel = new HeaderBean(model.getResourceString(pageTitle));
    nameDescPanel.addIndexedChild(new StyledTextBean(model.getResourceString(pageDescription), "OraInstructionText"));
    nameDescPanel.addIndexedChild(new SpacerBean(10, 1));
    if (includeRequiredTag)
    {
      nameDescPanel.addIndexedChild(new SpacerBean(1, 10));
      InlineMessageBean tempIMB = new InlineMessageBean(model.getResourceString("requiredField"));
      tempIMB.setRequired("yes");
      nameDescPanel.addIndexedChild(tempIMB);
    }
    LabeledFieldLayoutBean layout = new LabeledFieldLayoutBean();

    layout.setLabelWidth("20%");
    Object shortLabel = null;
    Object longLabel = null;
    String stepName = null;
    String stepDescription = null;
    String shortDescription = null;
    String longDescription = null;

    CalcCustomizerContext ctx = model.getCalcCustomizerContext();
    CalcStep step = null;
    if (ctx != null) {
      step = ctx.getCalcStep();
    }
    // With no step, the defaults are used, with null becoming "". With a step, the name falls back
    // to "" while the description may stay null. The two label texts come only from a step, so
    // they are null otherwise.
    if (step == null)
    {
      stepName = defaultName != null ? defaultName : "";
      stepDescription = defaultDescription != null ? defaultDescription : "";
    }
    else
    {
      stepName = step.getName();
      if (stepName == null)
        stepName = "";
      stepDescription = step.getDescription();
      // descriptions 0 and 2 feed the two label fields below
      shortDescription = step.getDescription(0);
      longDescription = step.getDescription(2);
    }
    MessageBean nameText = null;
    String nameId = null;
    // When the name is read-only or the calculation already exists, it is shown as text. A
    // FormValueBean with the same bi_name ID still submits it.
    if ((ctx != null) && (ctx.isNameReadOnly()) || ((ctx != null) && (!ctx.isNewCalc())))
    {
      nameText = new MessageStyledTextBean(stepName, "OraDataText");
      nameId = "bi_name" + id;
      ((MessageStyledTextBean)nameText).addIndexedChild(new FormValueBean(nameId, stepName));
    }
    else
    {
      // An editable name is a one-row input 64 columns wide that accepts up to 256 characters.
      nameId = "bi_name" + id;
      nameText = new MessageTextInputBean(
        encoder.encodeParameter(nameId), stepName, 64, 1);
      ((MessageTextInputBean)nameText).setMaximumLength(256);
      ((MessageTextInputBean)nameText).setID(nameId);
      if (includeRequiredTag)
      {
        ((MessageTextInputBean)nameText).setRequired("uiOnly");
      }
    }
    nameText.setPrompt(model.getResourceString("calcNT_NameDesc_NameLabel"));
    // Any validation message stored under the name's ID sets both the message type and the text on
    // the prompt.
    BIMessage nameMessage = model.getValidationMessage("bi_name" + id);
    if (nameMessage != null)
    {
      nameText.setMessageType(nameMessage.getMessageType());
      nameText.setMessage(nameMessage.getMessage());
    }
    layout.addIndexedChild((UINode)nameText);

    String descId = "bi_desc" + id;
    // The description is a two-row input 68 columns wide, capped at 1333 characters.
    TextInputBean descField = new TextInputBean(
      encoder.encodeParameter(descId), stepDescription, 
      68, 2);

    descField.setMaximumLength(1333);
    descField.setID(descId);
    layout.addIndexedChild(new InlineMessageBean(
      model.getResourceString("calcNT_NameDesc_DescLabel"), descField));
    // The first label row is marked required on the client only and shows any validation message
    // stored under bi_lLabel. The second row has no validation lookup.
    if (addLabelRows)
    {
      String llId = "bi_lLabel" + id;
      TextInputBean llField = new TextInputBean(
        encoder.encodeParameter(llId), shortDescription, 64, 1);

      llField.setMaximumLength(SHORTLABEL_MAX_LENGTH);
      llField.setID(llId);
      InlineMessageBean lIMB = new InlineMessageBean(model.getResourceString("calcNT_NameDesc_ShortLabel"), llField);
      lIMB.setRequired("uiOnly");
      BIMessage llMessage = model.getValidationMessage("bi_lLabel" + id);
      if (llMessage != null)
      {
        lIMB.setMessageType(llMessage.getMessageType());
        lIMB.setMessage(llMessage.getMessage());
      }
      layout.addIndexedChild(lIMB);

      String slId = "bi_sLabel" + id;
      TextInputBean slField = new TextInputBean(
        encoder.encodeParameter(slId), longDescription, 64, 1);

      slField.setMaximumLength(LONGLABEL_MAX_LENGTH);
      slField.setID(slId);
      layout.addIndexedChild(new InlineMessageBean(
        model.getResourceString("calcNT_NameDesc_LongLabel"), slField));
    }
    // An extra message, when given, is always the last row of the layout.
    if (extraInlineMessage != null)
      layout.addIndexedChild(extraInlineMessage);
    nameDescPanel.addIndexedChild(layout);
    return nameDescPanel;
  }
  /**
   * These limits are read each time the label rows are built, so a changed value applies to later
   * renders.
   */
  public static int SHORTLABEL_MAX_LENGTH = 64;
  public static int LONGLABEL_MAX_LENGTH = 240;
}
