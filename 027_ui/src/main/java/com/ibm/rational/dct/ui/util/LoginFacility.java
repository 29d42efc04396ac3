package com.ibm.rational.dct.ui.util;

import com.ibm.rational.common.ui.internal.WorkbenchUtils;
import com.ibm.rational.dct.artifact.core.AuthParameterList;
import com.ibm.rational.dct.artifact.core.ProviderException;
import com.ibm.rational.dct.artifact.core.ProviderLocation;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Login helpers.
 */
public class LoginFacility {
	/**
	 * The user's password has expired: the location's authentication and the password are cleared,
	 * and the user is told. From a job (fromJob true) the message goes through the UI thread.
	 */
	public static void handlePasswordExpiration(final Shell shell, final ProviderLocation location, AuthParameterList authList,
			String message, boolean fromJob) {
		location.nullifyAuthentication();
		try {
			authList.getPasswordParameter().setValue(""); //$NON-NLS-1$
		} catch (ProviderException e) {
		}
		final String text = message != null ? message : "The password has expired."; //$NON-NLS-1$
		Runnable tell = new Runnable() {
			public void run() {
				MessageDialog.openWarning(shell != null ? shell : WorkbenchUtils.getDefaultShell(),
						"Password expired: " + location, text); //$NON-NLS-1$
			}
		};
		if (fromJob)
			Display.getDefault().asyncExec(tell);
		else
			tell.run();
	}
}
