/*
 * Shows a JFace dialog that asks for two strings, each shown as a wrapping label above a
 * single-line text field. The constructor stores the title, both prompts and the initial values,
 * turning null initial values into empty strings. The createDialogArea method builds the two
 * fields in order. The buttonPressed method copies their text into value1 and value2 on OK, or
 * clears both to null for any other button, before the base class closes the dialog. Callers read
 * getValue1 and getValue2 after open returns, and null means the dialog was cancelled.
 */
package com.ibm.dltj.ls.visualtreeview;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PairInputDialog extends Dialog
{
    private final String title;
    private final String message1, message2;
    /**
     * These hold the initial texts before the dialog opens and the user's results after it closes.
     */
    private String      value1, value2;
    private Text        text1, text2;

    /**
     * @param parentShell
     *            the parent shell
     */
    protected PairInputDialog(final Shell parentShell, final String dialogTitle, final String message1, final String message2,
            final String value1, final String value2)
    {
        super(parentShell);
        this.title = dialogTitle;
        this.message1 = message1;
        this.message2 = message2;
        // SWT Text.setText rejects null, so a missing initial value becomes empty before
        // createTextField uses it.
        this.value1 = value1 == null ? "" : value1; //$NON-NLS-1$
        this.value2 = value2 == null ? "" : value2; //$NON-NLS-1$
    }

    @Override
    protected void configureShell(final Shell shell)
    {
        super.configureShell(shell);
        // A null title leaves the shell text unset.
        if (title != null) {
            shell.setText(title);
        }
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent)
    {
        // OK is made the default button, so pressing Enter confirms.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(final int buttonId)
    {
        // The text is read here, while the widgets still exist, because they are disposed once the
        // dialog closes.
        if (buttonId == IDialogConstants.OK_ID) {
            value1 = text1.getText();
            value2 = text2.getText();
        }
        else {
            value2 = null;
            value1 = null;
        }
        // The base method closes the dialog, so both values must be set before this call.
        super.buttonPressed(buttonId);
    }

    @Override
    protected Control createDialogArea(final Composite parent)
    {
        // The base composite uses a GridLayout, which the GridData set in createTextField relies
        // on.
        final Composite composite = (Composite) super.createDialogArea(parent);

        text1 = createTextField(composite, message1, value1);
        text2 = createTextField(composite, message2, value2);
        return composite;
    }

    private Text createTextField(final Composite parent, final String message, final String value)
    {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText(message);
        final GridData labelGD = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER);
        // A width of 300 dialog units, scaled by the dialog font, fixes where the wrapping label
        // breaks.
        labelGD.widthHint = convertHorizontalDLUsToPixels(300);
        label.setLayoutData(labelGD);

        final Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setText(value);
        return text;
    }

    /**
     * Returns null after any button other than OK.
     */
    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }
}
