/*
 * Collects credentials for a provider location. The fields are filled from the user-ID and
 * password parameters of the auth list. OK writes the typed values back into those parameters and
 * then schedules a LoginJob with the location and list, closing the dialog without waiting for the
 * login to finish.
 */
package com.ibm.rational.dct.ui.dialogs;

import com.ibm.rational.dct.artifact.core.AuthParameterList;
import com.ibm.rational.dct.artifact.core.Parameter;
import com.ibm.rational.dct.artifact.core.ProviderException;
import com.ibm.rational.dct.artifact.core.ProviderLocation;
import com.ibm.rational.dct.ui.job.LoginJob;
import com.ibm.rational.dct.ui.job.LoginJobChangeListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the user ID and password of a provider location; OK logs in with them (a LoginJob
 * heard by a LoginJobChangeListener).
 */
public class LoginDialog extends Dialog {
	private final ProviderLocation location_;
	private final AuthParameterList authList_;
	private final String message_;
	private Text userIdText_;
	private Text passwordText_;

	public LoginDialog(Shell shell, ProviderLocation location, AuthParameterList authList, String message) {
		super(shell);
		location_ = location;
		authList_ = authList;
		message_ = message;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Login to " + location_); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 2;
		// The message spans both columns and appears only when it is non-empty.
		if (message_ != null && message_.length() > 0) {
			Label message = new Label(area, SWT.WRAP);
			message.setText(message_);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			message.setLayoutData(gridData);
		}
		userIdText_ = createField(area, "User ID:", authList_.getUserIdParameter(), SWT.BORDER); //$NON-NLS-1$
		passwordText_ = createField(area, "Password:", authList_.getPasswordParameter(), SWT.BORDER | SWT.PASSWORD); //$NON-NLS-1$
		return area;
	}

	private Text createField(Composite parent, String label, Parameter parameter, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, style);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		text.setLayoutData(gridData);
		// The field starts with the parameter's current value.
		text.setText(parameter.getValue().toString());
		// A read-only parameter is shown but cannot be edited.
		text.setEditable(!parameter.isReadOnly());
		return text;
	}

	protected void okPressed() {
		try {
			// The user ID is written back only when it is editable; the password always is.
			if (!authList_.getUserIdParameter().isReadOnly())
				authList_.getUserIdParameter().setValue(userIdText_.getText());
			authList_.getPasswordParameter().setValue(passwordText_.getText());
		} catch (ProviderException e) {
			MessageDialog.openError(getShell(), "Login to " + location_, e.getMessage()); //$NON-NLS-1$
			// Returning before super.okPressed keeps the dialog open after the error, with nothing
			// scheduled.
			return;
		}
		LoginJob job = new LoginJob(location_, authList_);
		// The listener is added before scheduling, so it hears the job from its start.
		job.addJobChangeListener(new LoginJobChangeListener());
		job.schedule();
		super.okPressed();
	}
}
