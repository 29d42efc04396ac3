/*
 * Reacts to a finished login job by branching on the code of its result status. Code 102 passes
 * the action result's message to LoginFacility's expiry handling. Codes 101 and 103 report the
 * error, clear the location's authentication and the password, and reopen a login dialog on the
 * display thread. Code 0 queues a post-change event for the location, and 104 reports the command
 * result, dropping authentication when that result is an error; other codes do nothing.
 */
package com.ibm.rational.dct.ui.job;

import com.ibm.rational.common.ui.internal.WorkbenchUtils;
import com.ibm.rational.dct.artifact.core.ActionResult;
import com.ibm.rational.dct.artifact.core.AuthParameterList;
import com.ibm.rational.dct.artifact.core.ProviderException;
import com.ibm.rational.dct.artifact.core.ProviderLocation;
import com.ibm.rational.dct.core.util.LoggingUtil;
import com.ibm.rational.dct.core.util.ProviderLocationChangeDispatcher;
import com.ibm.rational.dct.core.util.ProviderLocationChangeEvent;
import com.ibm.rational.dct.core.util.ProviderOutputEventConstructionFactory;
import com.ibm.rational.dct.ui.dialogs.LoginDialog;
import com.ibm.rational.dct.ui.util.LoginFacility;

import java.util.HashMap;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.swt.widgets.Display;

/**
 * LoginJobChangeListener determines if login succeeded and takes appropriate action.
 * If login succeeded, it notifies the provider location listeners.
 * If login fails, it informs the user appropriately.
 */
public class LoginJobChangeListener implements IJobChangeListener {
	/**
	 * Constructor
	 */
	public LoginJobChangeListener() {
	}
	

	/* (non-JavaDoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) {
		// Both casts require that this listener is attached only to a LoginJob whose result is a
		// Status; any other job or result type throws ClassCastException.
		Status loginStatus = (Status)event.getResult();
		LoginJob loginJob = (LoginJob) event.getJob();
		final ProviderLocation location = loginJob.getProviderLocation();
		// 2 identifies the login command
		String commandName = LoggingUtil.getCommandName(location, 2);
		// Built before the switch because the 101/103 and 104 branches both fire output events
		// with the same command info.
		HashMap commandInfo = LoggingUtil.composeCommandInfo(location, commandName, null, 2);
		
		switch ( loginStatus.getCode()) {
		case 102 :
			// The password has expired.
			final ActionResult actionResult = loginJob.getActionResult();
			String message = actionResult == null ? null : actionResult.getMessage();
			LoginFacility.handlePasswordExpiration(null,loginJob.getProviderLocation(),loginJob.getAuthParameterList(), message , true);
			break;
		case 101 :
		case 103 :
			loginJob.getActionResult();
			// These codes rely on the status carrying an exception with a message.
			String temp = loginStatus.getException().getMessage();
			// Keeps only the text after the first hyphen, so "ABC-Bad password" becomes "Bad
			// password"; with no hyphen, indexOf gives -1 and the whole message is kept.
			temp = temp.substring(temp.indexOf('-')+1);
			final String errorMessage = temp;
			ProviderOutputEventConstructionFactory.fireErrorEvent(commandInfo, 2, errorMessage);
			location.setAuthentication(null);
			final AuthParameterList authList = loginJob.getAuthParameterList(); 
			try {
				// Empties the password and makes the user id editable so the dialog reopens ready
				// for another attempt; a ProviderException here is swallowed and the dialog still
				// opens.
				authList.getPasswordParameter().setValue("");
				authList.getUserIdParameter().setReadOnly( false );
			} catch (ProviderException e) {
			}
			// SWT widgets must be created on the display thread, and done may run on the job's
			// thread, so the dialog is posted with asyncExec.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
						LoginDialog dialog = new LoginDialog(WorkbenchUtils.getDefaultShell(), location, authList, "");
						dialog.open();
				}
			});
			break;
		case 0 :
			firePostProviderLocationChanged(loginJob.getProviderLocation());
			break;
		case 104: 
			ProviderOutputEventConstructionFactory.fireCommandResultEvent(commandName, commandInfo, 2, loginJob.getActionResult());
			// This branch requires a non-null action result, which is also passed to the result
			// event above.
			if (loginJob.getActionResult().isError()) {
				loginJob.getProviderLocation().nullifyAuthentication();
			}
			

			break;				
		default:
			
			break;
		}				

	}

	private void firePostProviderLocationChanged(ProviderLocation location) {
		// 1 marks a post location changed event
		final ProviderLocationChangeEvent providerLocationChangeEvent = new ProviderLocationChangeEvent(
				1, location);
		
		providerLocationChangeEvent.setWindow(WorkbenchUtils.getActiveWorkbenchWindow());
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Runs on the display thread, so location listeners get the event there rather
				// than on the job's thread.
				ProviderLocationChangeDispatcher.getInstance().fireProviderLocationChangedEvent(providerLocationChangeEvent);
			}
		});
			
	}

	/* (non-JavaDoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void aboutToRun(IJobChangeEvent event) {

	}

	/* (non-JavaDoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#awake(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void awake(IJobChangeEvent event) {

	}

	/* (non-JavaDoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#running(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void running(IJobChangeEvent event) {

	}

	/* (non-JavaDoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void scheduled(IJobChangeEvent event) {

	}

	/* (non-JavaDoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#sleeping(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void sleeping(IJobChangeEvent event) {

	}

}
