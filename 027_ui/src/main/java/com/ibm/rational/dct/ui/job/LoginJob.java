package com.ibm.rational.dct.ui.job;

import com.ibm.rational.dct.artifact.core.ActionResult;
import com.ibm.rational.dct.artifact.core.AuthParameterList;
import com.ibm.rational.dct.artifact.core.ProviderException;
import com.ibm.rational.dct.artifact.core.ProviderLocation;
import com.ibm.rational.dct.ui.ProblemTrackingUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Logs in to a provider location. The status code tells LoginJobChangeListener what came of it.
 */
public class LoginJob extends Job {
	/** Logged in. */
	public static final int LOGGED_IN = 0;
	/** The location refused the user ID or password. */
	public static final int LOGIN_FAILED = 101;
	/** The user's password has expired. */
	public static final int PASSWORD_EXPIRED = 102;
	/** The login could not be made (the location failed). */
	public static final int LOGIN_ERROR = 103;
	/** Logged in, with a message of the location to report. */
	public static final int LOGIN_MESSAGE = 104;

	private final ProviderLocation location_;
	private final AuthParameterList authParameterList_;
	private ActionResult actionResult_;

	public LoginJob(ProviderLocation location, AuthParameterList authParameterList) {
		super("Login to " + location); //$NON-NLS-1$
		location_ = location;
		authParameterList_ = authParameterList;
	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			actionResult_ = location_.login(authParameterList_);
		} catch (ProviderException e) {
			return status(IStatus.ERROR, LOGIN_ERROR, e.getMessage(), e);
		}
		String message = actionResult_.getMessage();
		if (actionResult_.isPasswordExpired())
			return status(IStatus.ERROR, PASSWORD_EXPIRED, message, null);
		if (actionResult_.isError())
			return status(IStatus.ERROR, LOGIN_FAILED, message, new ProviderException(message));
		if (message != null)
			return status(IStatus.INFO, LOGIN_MESSAGE, message, null);
		return status(IStatus.OK, LOGGED_IN, "", null); //$NON-NLS-1$
	}

	private static Status status(int severity, int code, String message, Throwable e) {
		return new Status(severity, ProblemTrackingUIPlugin.PLUGIN_ID, code, message, e);
	}

	public ProviderLocation getProviderLocation() {
		return location_;
	}

	public ActionResult getActionResult() {
		return actionResult_;
	}

	public AuthParameterList getAuthParameterList() {
		return authParameterList_;
	}
}
