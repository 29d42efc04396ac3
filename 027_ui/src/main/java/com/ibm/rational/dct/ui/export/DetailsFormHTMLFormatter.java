/*
 * Turns a filled-in tab form into an XML DOM, then into export text through an XSL stylesheet.
 * format(TabForm, ...) stores the form in a new formatter context under TabFormKey and passes that
 * context to the base format(context). addHeader writes a queryInfo element that names the
 * artifact by primary key and type. addBody writes a records element with one record per tab page
 * and a field per exported widget. Widget groups become nested records, and tables become
 * records/record/field. Each method that opens an element pushes it on the context's element
 * stack, appends children to the current element, and pops it when done.
 */
package com.ibm.rational.dct.ui.export;

import com.ibm.rational.dct.artifact.core.Artifact;
import com.ibm.rational.dct.artifact.core.ListAttributeValue;
import com.ibm.rational.dct.artifact.core.ProviderException;
import com.ibm.rational.dct.core.form.TabFolder;
import com.ibm.rational.dct.core.form.TabForm;
import com.ibm.rational.dct.core.form.TabPage;
import com.ibm.rational.dct.core.formfield.FormField;
import com.ibm.rational.dct.core.widget.ActionGuiWidget;
import com.ibm.rational.dct.ui.util.PrintActionUtil;
import com.ibm.rational.dct.ui.widgets.ActionGuiRadioButton;
import com.ibm.rational.dct.ui.widgets.ActionGuiRadioGroup;
import com.ibm.rational.dct.ui.widgets.ActionGuiWidgetGroup;
import com.ibm.rational.report.core.ClientReport;
import com.ibm.rational.report.core.ReportOutput;
import com.ibm.rational.report.core.impl.ExportXMLBasicFormatter;
import com.ibm.rational.report.core.impl.ReportFormatterContext;
import com.ibm.rational.report.ui.ReportUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DetailsFormHTMLFormatter extends ExportXMLBasicFormatter
{
	/**
	 * Property key under which the TabForm is kept in the context; setTabForm and getTabForm must
	 * use the same key.
	 */
	private static String TabFormKey = "TabFormKey";
	 
	/**
	 * The form is stored before format(context) runs, since the header and body methods read it
	 * back from the context.
	 */
	public void format(TabForm tabForm, ClientReport report, ReportOutput reportOutput) throws ProviderException
	{
		ReportFormatterContext context = createReportFormatterContext(report, reportOutput);
		setTabForm(tabForm, context);
		format(context);
	}
	
	private void addQueryInfo(ReportFormatterContext context)
	{
		Document document = getDocument(context);
		Element envElement = createElement(document, "queryInfo");

		TabForm tabForm = getTabForm(context);
		Artifact artifact = tabForm.getArtifact();
		// name is the string form of the primary-key attribute's value; recordType is the artifact
		// type's name.
		envElement.setAttribute("name", artifact.getPrimaryKeyAttribute().getValue().toString());
		envElement.setAttribute("recordType", artifact.getArtifactType().getTypeName());
		// Appended straight to the document root rather than through the element stack.
		getDocument(context).getDocumentElement().appendChild(envElement);
	}

	protected void setTabForm(TabForm tabForm, ReportFormatterContext context)
	{
		context.setProperty(DetailsFormHTMLFormatter.TabFormKey, tabForm);
	}
	
	protected TabForm getTabForm(ReportFormatterContext context)
	{
		return (TabForm) context.getProperty(DetailsFormHTMLFormatter.TabFormKey);
	}
	
	/**
	 * Each page is written as its own record, in the order the folder returns them.
	 */
	protected void format(TabFolder tabFolder, ReportFormatterContext context) throws ProviderException
	{
		Iterator pageIter = tabFolder.getTabPages().iterator();
		while (pageIter.hasNext())
		{
			TabPage tabPage = (TabPage) pageIter.next();
			format(tabPage, context);
		}
	}
	
	protected void addBody(ReportFormatterContext context) throws  ProviderException
	{
		Document document = getDocument(context);
		Stack elementStack = getElementStack(context);
		
		Element recordsElement = createElement(document, "records");			
		document.getDocumentElement().appendChild(recordsElement);
		// Pushed so the page records created below become its children; the pop afterwards leaves
		// the stack as it was before.
		elementStack.push(recordsElement);
		
		TabFolder tabFolder = getTabForm(context).getTabFolder();
		format(tabFolder, context);

		elementStack.pop();
	}
	
	protected void format(TabPage tabPage, ReportFormatterContext context) throws ProviderException
	{
		Element recordElement = createElement(getDocument(context), "record");
		recordElement.setAttribute("name", tabPage.getNotebookPage().getCaption().getName());
		// Attached to the current element, which during addBody is the records element pushed
		// there.
		appendChild(getCurrentElement(context), recordElement);
		
		Stack elementStack = getElementStack(context);
		elementStack.push(recordElement);
		
		// Widgets are visited in the order PrintActionUtil gives for the page.
		Iterator fieldIter = PrintActionUtil.getSortedWidgets(tabPage).iterator();
		while (fieldIter.hasNext())
		{
			ActionGuiWidget guiWidget = (ActionGuiWidget) fieldIter.next();
			format(guiWidget, context);
		}
		
		elementStack.pop();
	}
	
	/**
	 * Radio groups and widget groups go to their own overloads first; any other widget is routed
	 * by the UI type value of its FormField.
	 */
	protected void format(ActionGuiWidget widget, ReportFormatterContext context) throws ProviderException
	{
		if (widget instanceof ActionGuiRadioGroup)
		{
			format((ActionGuiRadioGroup) widget, context);
			return;
		}
		else if (widget instanceof ActionGuiWidgetGroup)
		{
			format((ActionGuiWidgetGroup) widget, context);
			return;
		}

		// for fields that we recognize, we need to do special attribute/widget processing
		FormField formField = (FormField) widget.getParameter();
		
		// Types 0 and 1 write nothing. Types 12 and 21 write an empty field named by the label,
		// then the table rows. Type 20 writes the rows only. Types 7 and 23 go through formatList,
		// and every other type through formatText.
		switch (formField.getUI().getUIType().getValue())
		{
		case 0:
			return; // not exported

		case 1:
			return; // not exported

		case 12:
		case 21:
			createAndAppendField(formField.getUI().getLabel(), "", context);
			// need to fall through for processing
		case 20:
			// For types 12, 20 and 21 the widget must be an SWT Table, since it is cast here.
			formatTable((Table) widget.getWidget(), context);
			break;
			
		case 7:
		case 23:
			formatList(formField, context);
			break;
		
		default:
			formatText(formField, context);
			break;
		}
	}
	
	/**
	 * The group becomes a record named by its caption, and its children are formatted inside it,
	 * so a group inside a group nests one level deeper.
	 */
	protected void format(ActionGuiWidgetGroup group, ReportFormatterContext context) throws ProviderException
	{
	    FormField formField = (FormField) group.getParameter();
		Element fieldElement = createElement(getDocument(context), "record");
		fieldElement.setAttribute("name", formField.getCaption().getName());
		appendChild(getCurrentElement(context), fieldElement);
		
		Stack elementStack = getElementStack(context);
		elementStack.push(fieldElement);

		//now output the children
		Iterator ii = group.getChildren().iterator();
		while (ii.hasNext())
			format((ActionGuiWidget) ii.next(), context);

		elementStack.pop();
	}

	/**
	 * Writes at most one field: the group's label as the name and the first selected button's
	 * label as the value. The loop stops once a value is found, and no field is written when no
	 * button is selected.
	 */
	protected void format(ActionGuiRadioGroup radioGroup, ReportFormatterContext context) throws ProviderException
	{
		String attributeName = radioGroup.getParameter().getUI().getLabel();
		String attributeValue = null; 
		Iterator ii = radioGroup.getChildren().iterator();
		while (ii.hasNext() && attributeValue == null)
		{
			ActionGuiRadioButton button = (ActionGuiRadioButton) ii.next();
			Button radioButton = (Button) button.getWidget();
			if (radioButton.getSelection())
			{
				attributeValue = button.getParameter().getUI().getLabel();
				createAndAppendField(attributeName, attributeValue, context);
			}
		}
	}
	
	/**
	 * A null value still writes the field, with an empty value.
	 */
	private void formatText(FormField formField, ReportFormatterContext context) throws ProviderException
	{
		String attrValue = "";
		// if included attribute not empty
		if(formField.getValue() != null)
		{
			attrValue = formField.getValue().toString();
		}
		createAndAppendField(formField.getUI().getLabel(), attrValue, context);
	}
	
	/**
	 * An empty table writes nothing. Otherwise one records element holds a record per row, each
	 * with one field per column named by the column header. For example, 2 rows by 3 columns give
	 * 1 records, 2 record and 6 field elements.
	 */
	private void formatTable(Table table, ReportFormatterContext context) throws ProviderException
	{
		if (table.getItemCount() == 0)
			return;
		
		Element recordsElement = createElement(getDocument(context), "records");
		appendChild(getCurrentElement(context), recordsElement);
		
		for (int i = 0; i < table.getItemCount(); i++)
		{
			Element recordElement = createElement(getDocument(context), "record");
			appendChild(recordsElement, recordElement);
			TableItem tableItem = table.getItem(i);
			for (int j = 0; j < table.getColumnCount(); j++)
			{
				TableColumn column = table.getColumn(j);
				Element fieldElement = createFieldElement(column.getText(), tableItem.getText(j), context);
				appendChild(recordElement, fieldElement);
			}
		}
	}
	
	/**
	 * List values are joined with commas and the trailing comma is cut off: "a","b" builds "a,b,"
	 * and writes "a,b". An empty list writes an empty value. A value that is not a
	 * ListAttributeValue is written as text.
	 */
	private void formatList(FormField formField, ReportFormatterContext context) throws ProviderException
	{
		if(formField.getValue() instanceof ListAttributeValue)
		{
			String listValue = "";
			Iterator ii = ((EList) formField.getValue().getValue()).iterator();
			while (ii.hasNext())
				listValue = listValue + (String) ii.next() + ",";
			listValue.trim();
			createAndAppendField(formField.getUI().getLabel(), listValue.length() > 0 ? listValue.substring(0, listValue.length() - 1) : listValue, context); 
		}
		else 
		{
			formatText(formField, context);
		}
	}

	/**
	 * The field goes under the element currently on top of the context's stack.
	 */
	protected void createAndAppendField(String fieldName, String fieldValue, ReportFormatterContext context) throws ProviderException
	{
	    Element fieldElement = createFieldElement(fieldName, fieldValue, context);
		appendChild(getCurrentElement(context), fieldElement);
	}
	
	/**
	 * The value becomes the element's content through createElementWithValue, and the name becomes
	 * its name attribute.
	 */
	protected Element createFieldElement(String fieldName, String fieldValue, ReportFormatterContext context)
	{
	    Element fieldElement = createElementWithValue(getDocument(context), "field", fieldValue);
		fieldElement.setAttribute("name", fieldName);
		return fieldElement;
	}
	
	/**
	 * The export text is the result of xslTransform on the context, not the XML itself.
	 */
	protected String createExportString(ReportFormatterContext context)
	{ 
		return xslTransform(context);
	}

	/**
	 * Resolves the name from getStyleSheet through ReportUIPlugin.getURL; a name that cannot form
	 * a URL surfaces as MalformedURLException.
	 */
	protected URL getStyleSheetURL(ReportFormatterContext context) throws MalformedURLException
	{
		return ReportUIPlugin.getDefault().getURL(getStyleSheet(context));
	}

	/**
	 * The header is only the queryInfo element.
	 */
	protected void addHeader(ReportFormatterContext context) throws ProviderException
	{
		addQueryInfo(context);
	}

}
