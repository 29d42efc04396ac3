/*
 * A modeless spell-check dialog that walks a SpellCheckTarget's misspelled elements one at a time.
 * It shows each one in a read-only field and fills a suggestion list from the SpellChecker. From
 * there the user can ignore the word, ignore all copies, change it, change all copies, add it to
 * the dictionary, or open the dictionary and option dialogs. open() and each action end in
 * checkNext, which asks the target for the next misspelling (retrying once with true), skips words
 * in the ignore set, and then fetches candidates either inline or in a Job when a debug option is
 * set. Shell activation and the target's selection manager feed back into the dialog: a user
 * selection change, or a switch to a different target, sets a suspended state in which Ignore
 * becomes Resume, while preventSuspend keeps the dialog's own edits from causing it. The dialog's
 * x and y location is kept in the plugin's dialog settings under the class name.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.spellcheck.SpellCheckPlugin;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckException;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckSelectionListener;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckSelectionManager;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckTarget;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;

import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorActionBarContributor;

public class SpellCheckDialog extends Dialog {
	/**
	 * Button IDs passed to createButton and matched in buttonPressed to pick the perform method.
	 */
	private final static int ID_IGNORE = 102;
	private final static int ID_IGNORE_ALL = 103;
	private final static int ID_CHANGE = 104;
	private final static int ID_CHANGE_ALL = 105;
	private final static int ID_ADD = 106;
	private final static int ID_DICTIONARY = 107;
	private final static int ID_OPTIONS = 108;

	/**
	 * Set by readConfiguration, and null when the stored x or y cannot be parsed as an int, in
	 * which case create leaves the shell where JFace places it.
	 */
	private Point location;
	/**
	 * Document being checked; null until updateTarget supplies one, and while null checkNext
	 * returns at once and the update methods disable their buttons.
	 */
	SpellCheckTarget target;
	SpellChecker checker;

	protected Shell parentShell;
	protected Shell activeShell;
	protected Text misspelledField, changeToField;
	protected Button ignoreButton, ignoreAllButton, changeButton, changeAllButton, addButton, dictionaryButton, optionsButton;
	protected List candidateList;
	protected Label statusLabel;

	/**
	 * Bounds captured by storeSettings; create applies them after location, so once set they take
	 * precedence for the rest of this dialog's life.
	 */
	private Rectangle dialogPositionInit;
	private IDialogSettings dialogSettings;

	/**
	 * While true, Ignore reads Resume and stays enabled, and Ignore All and both Change buttons
	 * are disabled.
	 */
	private boolean suspended = false;
	/**
	 * True while the dialog itself selects or replaces text in the target, so the selection events
	 * this causes do not suspend the check.
	 */
	boolean preventSuspend = false;
	/**
	 * The first target replaced since the last resume; updateTarget compares each new target with
	 * it to decide between suspend and resume.
	 */
	private SpellCheckTarget prevTarget = null;

	/**
	 * Trimmed words from Ignore All; checkNext keeps fetching while the element's string is in
	 * this set, and every target change clears it.
	 */
	HashSet ignores = new HashSet();
	private ActivationListener activationListener = new ActivationListener();

	SpellCheckElement misspelledElement;
	Job spellJob;
	/**
	 * True only when the debug option's value equals "true", ignoring case; otherwise candidates
	 * are fetched on the UI thread inside checkNext.
	 */
	static final boolean useJob = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.etools.spellcheck/jfrost/useJob"));
  /**
   * Set at the start of close and never cleared, so late job results reaching statusError(IStatus)
   * or updateSuggestions are dropped.
   */
  private boolean isclosing;

	/**
	 * Configuration is read before the shell exists so create can place it; with blocking off,
	 * open returns at once and can go straight on to checkNext.
	 */
	public SpellCheckDialog(Shell p, SpellChecker checker) {
		super(p);
		this.checker = checker;
		this.parentShell = null;
		this.target = null;
		dialogPositionInit = null;

		readConfiguration();

		setShellStyle(SWT.MODELESS | SWT.TITLE | SWT.BORDER | SWT.CLOSE);
		setBlockOnOpen(false);
	}

	public Shell getParentShell() {
		return super.getParentShell();
	}

	private boolean okToUse(Control widget) {
		if ((widget == null) || widget.isDisposed()) {
			return false;
		}
		return true;
	}

	/**
	 * The activation listener is also put on the dialog's own shell, so activating the dialog
	 * refreshes the buttons and the stored location.
	 */
	public void create() {
		super.create();
		Shell shell = getShell();
		
		shell.addShellListener(activationListener);
		if (location != null)
			shell.setLocation(location);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.ibm.etools.spellcheck.misc0100");

		if (dialogPositionInit != null) {
			shell.setBounds(dialogPositionInit);
		}

		shell.setText(Messages._UI_Spell_Check);

	}

	/**
	 * Zero margins keep nested groups flush with the dialog area; column count and equal width
	 * come from the caller.
	 */
	protected Composite createBaseComposite(Composite parent, int cols, boolean equalWidth) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout paraLayout = new GridLayout();
		paraLayout.numColumns = cols;
		paraLayout.makeColumnsEqualWidth = equalWidth;
		paraLayout.marginWidth = 0;
		paraLayout.marginHeight = 0;
		paraLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		paraLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(paraLayout);
		GridData d = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL);
		composite.setLayoutData(d);
		composite.setFont(parent.getFont());

		return composite;
	}
	/**
	 * JFace createButton adds one column per button, so numColumns is reset to 4 to fit the status
	 * label (span 3) and Close on one row.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		statusLabel = new Label(parent, SWT.LEFT);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		statusLabel.setLayoutData(gridData);

		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns = 4;

	}
	/**
	 * The group starts with one column and gains one per created button, so the field and both
	 * Ignore buttons sit on one row.
	 */
	protected Composite createMisspelled(Composite parent) {
		Composite group = createBaseComposite(parent, 1, false);

		misspelledField = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		GridData d = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		d.grabExcessHorizontalSpace = true;
		d.grabExcessVerticalSpace = false;
		d.widthHint = convertWidthInCharsToPixels(30);
		misspelledField.setLayoutData(d);

		// Buttons that depend on the misspelled text are refreshed whenever that text is set,
		// including by checkNext.
		misspelledField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateIgnoreButton();
				updateIgnoreAllButton();


				updateAddButton();
			}
		});

		ignoreButton = createButton(group, ID_IGNORE, Messages._UI__Ignore, false);
		ignoreAllButton = createButton(group, ID_IGNORE_ALL, Messages._UI_Ig_nore_All, false);

		return group;
	}
	protected Composite createChangeTo(Composite parent) {
		Composite group = createBaseComposite(parent, 1, false);

		changeToField = new Text(group, SWT.SINGLE | SWT.BORDER);
		GridData d = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		d.grabExcessHorizontalSpace = true;
		d.grabExcessVerticalSpace = false;
		d.widthHint = convertWidthInCharsToPixels(30);
		changeToField.setLayoutData(d);

		// Only the Change buttons depend on the replacement text.
		changeToField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateChangeButton();
				updateChangeAllButton();
			}
		});

		changeButton = createButton(group, ID_CHANGE, Messages._UI__Change, false);
		changeAllButton = createButton(group, ID_CHANGE_ALL, Messages._UI_Chan_ge_All, false);

		return group;
	}
	protected Composite createDictionary(Composite parent) {
		Composite group = createBaseComposite(parent, 2, false);

		// Suggestion list on the left; the button group created next takes the second column.
		candidateList = new List(group, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
		GridData d = new GridData(GridData.FILL_BOTH);
		d.grabExcessHorizontalSpace = true;
		d.grabExcessVerticalSpace = true;
		d.heightHint = convertHeightInCharsToPixels(6);
		d.widthHint = convertWidthInCharsToPixels(30);
		candidateList.setLayoutData(d);

		createDictionaryButtons(group);

		candidateList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// A single selected suggestion is copied to the change-to field, whose modify listener
			// then re-enables the Change buttons.
			public void widgetSelected(SelectionEvent e) {
				String[] words = candidateList.getSelection();
				if (words == null || words.length != 1) {
					return;
				}
				changeToField.setText(words[0]);
			}
		});

		candidateList.addMouseListener(new MouseListener() {
			// A double-click changes the word using the text the first click already copied into
			// the change-to field.
			public void mouseDoubleClick(MouseEvent e) {
				performChange();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});

		return group;
	}
	/**
	 * Starting at zero columns, the three createButton calls raise the count to 3, and the
	 * decrement to 2 puts Options on a second row.
	 */
	protected Composite createDictionaryButtons(Composite parent) {

		Composite group = createBaseComposite(parent, 0, false);

		addButton = createButton(group, ID_ADD, Messages._UI__Add, false);
		dictionaryButton = createButton(group, ID_DICTIONARY, Messages._UI__Dictionary, false);
		optionsButton = createButton(group, ID_OPTIONS, Messages._UI__Options, false);
		GridLayout layout = (GridLayout) group.getLayout();
		layout.numColumns--;

		return group;
	}
	/**
	 * Each label is stacked above its group in the single-column area returned by the superclass.
	 */
	protected Control createDialogArea(Composite parent) {

		Composite group = (Composite) super.createDialogArea(parent);

		Label label;
		label = new Label(group, SWT.LEFT);
		label.setText(Messages._UI_Misspelled_word);
		createMisspelled(group);

		label = new Label(group, SWT.LEFT);
		label.setText(Messages._UI_Change_to);
		createChangeTo(group);

		label = new Label(group, SWT.LEFT);
		label.setText(Messages._UI__Suggestions);
		createDictionary(group);

		updateButtons();

		Label separator = new Label(group, SWT.HORIZONTAL | SWT.SEPARATOR);
 		GridData separatorGridData = new GridData();
		separatorGridData.horizontalAlignment = GridData.FILL;
		separatorGridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(separatorGridData);

		return group;
	}
	/**
	 * Custom IDs run their action and return without calling super; among the buttons, only Close
	 * calls close.
	 */
	protected void buttonPressed(int buttonID) {

		switch (buttonID) {
			case ID_IGNORE :
				performIgnore();
				return;
			case ID_IGNORE_ALL :
				performIgnoreAll();
				return;
			case ID_CHANGE :
				performChange();
				return;
			case ID_CHANGE_ALL :
				performChangeAll();
				return;
			case ID_ADD :
				performAdd();
				return;
			case ID_DICTIONARY :
				performDictionary();
				return;
			case ID_OPTIONS :
				performOptions();
				return;

			case IDialogConstants.CLOSE_ID :
				close();
				return;

			default :
				return;
		}
	}
	/**
	 * Falls back to the last stored bounds once the shell is gone or not yet created.
	 */
	private Rectangle getDialogBoundaries() {
		if (okToUse(getShell())) {
			return getShell().getBounds();
		} else {
			return dialogPositionInit;
		}
	}
	/**
	 * With blocking off, super.open returns right away and the first misspelling is searched;
	 * nothing happens if no target has been set.
	 */
	public int open() {
		int ret = super.open();
		checkNext();

		return ret;
	}
	/**
	 * isclosing is set first so that job updates dispatched during the join in handleDialogClose
	 * skip their widget work.
	 */
	public boolean close() {			
		isclosing = true;
		handleDialogClose();

		JFrostSpellChecker.stopService(false);

		 return super.close();
	}
	/**
	 * Detaches every listener and stores settings while the shell still exists, because
	 * super.close disposes it afterwards.
	 */
	private void handleDialogClose() {
		if (target != null) {
			SpellCheckSelectionManager selectionManager = target.getSpellCheckSelectionManager();
			if (selectionManager != null) {
				selectionManager.removeSpellCheckSelectionListener(selectionListener);
			}
		}
		if (parentShell != null) {
			parentShell.removeShellListener(activationListener);
			parentShell = null;
		}
		getShell().removeShellListener(activationListener);

		storeSettings();

		activeShell = null;
		target = null;
		misspelledElement = null;
		if (useJob) {
			if (spellJob != null) {
				spellJob.cancel();
				try {
					// The job ends only once the update it posted has run on this thread, so posted
					// runnables keep running while it is waited for.
					while (!spellJob.join(10, null))
						Display.getCurrent().readAndDispatch();
				} catch (InterruptedException e) {
					Logger.log(e);
				}
				spellJob = null;
			}
		}
	}
	/**
	 * Runs on close and on every shell deactivation, so the in-memory bounds and the stored
	 * location follow the last user move.
	 */
	protected void storeSettings() {
		dialogPositionInit = getDialogBoundaries();
		writeConfiguration();
	}
	
	/**
	 * Returns null at the first missing link: no workbench, no active window, page or editor, or a
	 * contributor that is not an EditorActionBarContributor.
	 */
	private IStatusLineManager getStatusLineManager() {
    IWorkbenchWindow window = null;
    IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench != null)
      window = workbench.getActiveWorkbenchWindow();
    if (window == null)
      return null;

    IWorkbenchPage workBenchPage = window.getActivePage();
    if (workBenchPage == null)
      return null;

    IEditorPart activeEditor = workBenchPage.getActiveEditor();

		if (activeEditor == null)
			return null;

    IEditorActionBarContributor actionBarContributor = activeEditor.getEditorSite().getActionBarContributor();

    if (actionBarContributor instanceof EditorActionBarContributor) {
    	return ((EditorActionBarContributor)actionBarContributor).getActionBars().getStatusLineManager();
    }
  	return null;
	}
	
	/**
	 * Shows the message in the label and status line, then opens an error dialog with the full
	 * status.
	 */
	private void statusError(IStatus status) {
		if (isclosing)
			return;
		statusError(status.getMessage());

  	ErrorDialog.openError(getShell(), null, null, status);
	}
	
	/**
	 * The label is always updated; the status line and beep only happen when an editor status line
	 * is found.
	 */
	private void statusError(String message) {
		statusLabel.setText(message);

    IStatusLineManager statusLineManager = getStatusLineManager();
    if (statusLineManager == null)
    	return;

    statusLineManager.setErrorMessage(message);
    statusLineManager.setMessage("");

    getShell().getDisplay().beep();
	}
	
	/**
	 * Clears any error in the status line; the actions call it with an empty string to wipe the
	 * previous message.
	 */
	final void statusMessage(String s) {
		statusLabel.setText(s);

    IStatusLineManager statusLineManager = getStatusLineManager();
    if (statusLineManager == null)
    	return;

		statusLineManager.setErrorMessage("");
		statusLineManager.setMessage(s);

	}
	/**
	 * Example: at the end of the document the call with false returns null, so wrap becomes 1 and
	 * the retry with true yields the first misspelling. If that word is in ignores, the loop calls
	 * with false again, and the next null makes wrap 2 and reports completion.
	 */
	private void checkNext() {
		if (target == null)
			return;

		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				int wrap = 0;
				// The target moves its selection to each element it returns, and this keeps the
				// selection listener from suspending the check.
				preventSuspend = true;

				SpellCheckElement element = null;
				String text = null;
				try {
					do {
						try {
							element = target.getAndSelectNextMisspelledElement(false);
						} catch (SpellCheckException e) {
							statusError(e.getMessage());
							return;
						}
						if (element == null) {
							wrap++;
							if (wrap == 2) {
								// done
								statusMessage(Messages._UI_Spell_check_completed);
								return;
							}
							try {
								element = target.getAndSelectNextMisspelledElement(true);
							} catch (SpellCheckException e) {
								statusError(e.getMessage());
								return;
							}
							if (element == null) {
								statusMessage(Messages._UI_Spell_check_completed);
								return;
							}
						}
						

						text = element.getString();
						if (text != null && text.length() == 0) {
							// an empty word still goes through the ignore check below
							continue;
						}
					} while (ignores.contains(text));
				} finally {
					preventSuspend = false;
				}

				// The previous job is cancelled and awaited before misspelledElement changes; its
				// posted update then sees isCanceled and skips updateSuggestions, so old
				// suggestions cannot land under the new word.
				if (useJob) {
					if (spellJob != null) {
						spellJob.cancel();
						try {
							// As in handleDialogClose: posted runnables run while the job is waited for.
							while (!spellJob.join(10, null))
								Display.getCurrent().readAndDispatch();
						} catch (InterruptedException e) {
							Logger.log(e);
						}
						spellJob = null;					
					}
				}

				misspelledField.setText(text);
				misspelledElement = element;


				// Cleared before new candidates arrive, so an empty or failed lookup leaves both
				// fields empty.
				changeToField.setText("");
				candidateList.removeAll();

				if (useJob) {
					// Off the UI thread, the results are posted to the default display and
					// ASYNC_FINISH is returned, so the job counts as running until the posted
					// runnable calls done. This is why the joins elsewhere keep dispatching
					// events.
					spellJob = new Job("Checking spelling...") {
						protected IStatus run(final IProgressMonitor monitor) {
							// With no element or no monitor, the job ends as cancelled without
							// touching the widgets.
							if (misspelledElement != null && monitor != null) {
								try {
									final String[] words = checker.getCandidates(misspelledElement);
									if (Display.getCurrent() != Display.getDefault()) {
			              Display.getDefault().asyncExec(new Runnable() {
			              	public void run() {
			  					    IStatus statusError = null;
			                	try {
			                  	if (monitor.isCanceled()) {
			                  		statusError = Status.CANCEL_STATUS;
			                  	} else {
			                  		statusError = Status.OK_STATUS;
						                  	
			                  		updateSuggestions(words);
			                    }
			                  } finally {
			                  	if (statusError == null)
			                  		statusError = Status.CANCEL_STATUS;
			
			                  	done(statusError);
			                  }
			              	}
			              });
										
			              return Job.ASYNC_FINISH;
									}
									
			  					// Reached only when the job itself runs on the default display's
			  					// thread, so the list can be updated directly.
			  					IStatus statusError = null;
		                  if (monitor.isCanceled()) {
		                  	statusError = Status.CANCEL_STATUS;
		                  } else {
		                  	statusError = Status.OK_STATUS;
					                  	
		                  	updateSuggestions(words);
		                  }

									return statusError;
								} catch (SpellCheckException e) {
									if (monitor != null) {
			              if (Display.getCurrent() != Display.getDefault()) {
			              	Display.getDefault().asyncExec(new Runnable() {
			              		public void run() {
			              			try {
			              				statusError(e.getStatus());
			              			} finally {
			              			  done(e.getStatus());
			              		  }
			              		}
			              	});

			                return Job.ASYNC_FINISH;
			              }
			              
											statusError(e.getStatus());
									    return e.getStatus();
						      	}
								}
							}
							return Status.CANCEL_STATUS;
						}
					};
					spellJob.schedule();
				} else {
					// Without the job, the lookup blocks the UI thread under the busy cursor
					// started by checkNext.
					if (misspelledElement != null) {
						try {
							String words[] = checker.getCandidates(misspelledElement);
							updateSuggestions(words);
						} catch (SpellCheckException e) {
							statusError(e.getStatus());
						}
					}
				}
			}
		});
	}
	/**
	 * Appends candidates, selects the first and copies it to the change-to field; a null array
	 * leaves the list empty.
	 */
	final void updateSuggestions(final String[] words) {
		if (isclosing)
			return;
    if (words != null) {
      for (int i = 0; i < words.length; i++) {
        candidateList.add(words[i]);
      }
			candidateList.setSelection(0);
			if (words.length > 0) {
				changeToField.setText(words[0]);
			}
    } else {
    	return;
    }
	}
	/**
	 * When suspended, the button acts as Resume: it clears the suspension and searches again
	 * without checking enablement.
	 */
	protected void performIgnore() {
		statusMessage("");

		if (suspended) {
			resume();
		} else {
			updateIgnoreButton();
			if (!ignoreButton.isEnabled())
				return;
		}

		checkNext();
		updateButtons();
	}
	protected void updateIgnoreButton() {
		if (ignoreButton == null)
			return;

		if (suspended) {
			ignoreButton.setText(Messages._UI__Resume);
			ignoreButton.setEnabled(true);
		} else {
			ignoreButton.setText(Messages._UI__Ignore);

			// Disabled for blank or whitespace-only text, a missing checker or target, or a target
			// that refuses ignore.
			if (checker == null || misspelledField == null || misspelledField.getText() == null || misspelledField.getText().trim().length() == 0 || target == null || !target.canPerformIgnore()) {
				ignoreButton.setEnabled(false);
			} else {
				ignoreButton.setEnabled(true);
			}
		}
	}
	protected void performIgnoreAll() {
		statusMessage("");
		updateIgnoreAllButton();
		if (!ignoreAllButton.isEnabled())
			return;

		// The trimmed text is stored, and checkNext compares it against each element's getString
		// value.
		ignores.add(misspelledField.getText().trim());

		checkNext();
		updateButtons();
	}
	protected void updateIgnoreAllButton() {
		if (ignoreAllButton == null)
			return;

		if ((suspended) || (checker == null) || (misspelledField == null) || (misspelledField.getText() == null) || (misspelledField.getText().trim().length() == 0) || (target == null) || !target.canPerformIgnoreAll()) {
			ignoreAllButton.setEnabled(false);
		} else {
			ignoreAllButton.setEnabled(true);
		}
	}
	/**
	 * Enablement is rechecked because the method is also reached by a double-click, which does not
	 * go through the button.
	 */
	protected void performChange() {
		statusMessage("");
		updateChangeButton();
		if (!changeButton.isEnabled())
			return;

		preventSuspend = true;
		try {
			// The replacement is bracketed by a recording on the target; a SpellCheckException is
			// caught inside, so endRecording still runs.
			target.beginRecording(this, Messages._UI_Spell_Change);
			try {
				target.replaceSelection(changeToField.getText().trim(), getShell());
			} catch (SpellCheckException e) {
				statusError(e.getStatus());
			}
			target.endRecording(this);
		} finally {
			preventSuspend = false;
		}
		checkNext();
		updateButtons();
	}
	protected void updateChangeButton() {
		if (changeButton == null)
			return;

		if (suspended || checker == null || misspelledField == null || misspelledField.getText() == null || misspelledField.getText().trim().length() == 0 || changeToField == null || changeToField.getText() == null || changeToField.getText().trim().length() == 0 || target == null || !target.canPerformChangeAll()) {
			changeButton.setEnabled(false);
		} else {
			changeButton.setEnabled(true);
		}
	}
	protected void performChangeAll() {
		statusMessage("");
		
		updateChangeAllButton();
		if (!changeAllButton.isEnabled())
			return;

		// Counts the replacements to build the status message after changeAll.
		int replaceCount = 0;
		String replaceString = changeToField.getText().trim();
		String misspelledString = misspelledField.getText().trim();
		if (replaceString == null) {
			replaceString = "";
		}

		replaceCount = changeAll(misspelledString, replaceString);
		if (replaceCount != 0) {
			String msg =  Messages._UI_Replaced_count + (new Integer(replaceCount)).toString();
			statusMessage(msg);
		} else {
			statusMessage( Messages._UI_No_match);
		}
		checkNext();
		updateButtons();
	}

	/**
	 * Repeats findAndSelect from pos until it returns -1, replacing each match and counting it.
	 */
	private int changeAll(final String findString, final String replaceString) {
		int count = 0;
		int pos = 0;
		
		preventSuspend = true;
		try {
			target.beginRecording(this, Messages._UI_Spell_Change);
			int index = 0;
			try {
				while (index != -1) {
					index = target.findAndSelect(pos, findString);
					if (index != -1) {
						// Searching resumes after the inserted text: replacing "ab" with "abc" at
						// index 5 sets pos to 8, so the new "ab" inside "abc" is not matched
						// again.
						pos = index + replaceString.length();
						target.replaceSelection(replaceString, getShell());
						count++;
					}
				}
			} catch (SpellCheckException e) {
				statusError(e.getMessage());
			}
			target.endRecording(this);
		} finally {
			preventSuspend = false;
		}
		return count;
	}

	protected void updateChangeAllButton() {
		if (changeAllButton == null)
			return;

		// no selection check, so this also works when nothing has been selected yet
		if (suspended || checker == null || misspelledField == null || misspelledField.getText() == null || misspelledField.getText().trim().length() == 0 || changeToField == null || changeToField.getText() == null || changeToField.getText().trim().length() == 0 || target == null || !target.canPerformChangeAll()) {
			changeAllButton.setEnabled(false);
		} else {
			changeAllButton.setEnabled(true);
		}
	}
	/**
	 * Under a busy cursor, the word is added and the next misspelling is sought; if addWord fails,
	 * the dialog stays on the current word.
	 */
	protected void performAdd() {
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				statusMessage("");
				updateAddButton();
				if (!addButton.isEnabled())
					return;

				try {
					checker.addWord(misspelledField.getText().trim());
					checkNext();
				} catch (SpellCheckException e) {
					statusError(e.getMessage());
				}
				updateButtons();
			}
		});
	}
	protected void updateAddButton() {
		if (addButton == null)
			return;

		// Unlike the other buttons, Add ignores both the suspended state and the target.
		if ((checker == null) || (misspelledField == null) || (misspelledField.getText() == null) || (misspelledField.getText().trim().length() == 0)) {
			addButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
		}
	}
	/**
	 * Opens the user dictionary dialog on the same checker, then refreshes the buttons.
	 */
	protected void performDictionary() {
		statusMessage("");
		Dialog optionDialog = new UserDictionaryDialog(getShell(), checker);
		optionDialog.create();
		optionDialog.open();
		updateButtons();
	}
	protected void performOptions() {
		statusMessage("");
		updateOptionsButton();
		if (!optionsButton.isEnabled())
			return;

		// Opens the option dialog supplied by the target, parented to this dialog's shell.
		target.getOptionDialog().open(getShell());
		updateButtons();
	}
	protected void updateOptionsButton() {
		if (optionsButton == null)
			return;

		// The button is hidden as well as disabled when the target offers no option dialog.
		if (target == null || target.getOptionDialog() == null) {
			optionsButton.setEnabled(false);
			optionsButton.setVisible(false);
		} else {
			optionsButton.setVisible(true);
			optionsButton.setEnabled(true);
		}
	}
	/**
	 * Called after each action and on activation, since every button's state depends on the
	 * current text, target and suspension.
	 */
	protected void updateButtons() {
		updateIgnoreButton();
		updateIgnoreAllButton();
		updateChangeButton();
		updateChangeAllButton();
		updateAddButton();
		updateOptionsButton();
	}
	/**
	 * Example: with A active, switching to B stores A in prevTarget and suspends; switching back
	 * to A finds it equal to prevTarget and resumes, which clears prevTarget. Passing the same
	 * target only refreshes the buttons.
	 */
	public void updateTarget(SpellCheckTarget target) {
		if (this.target != target) {
			if (this.target != null && prevTarget == null) {
				prevTarget = this.target;
			}
			
			// The selection listener moves from the old target's selection manager to the new one,
			// so only the current target's selections can suspend.
			if (this.target != null) {
				SpellCheckSelectionManager selectionManager =  this.target.getSpellCheckSelectionManager();
				if (selectionManager != null) {
					selectionManager.removeSpellCheckSelectionListener(selectionListener);
				}
			}

			this.target = target;
			if (this.target != null) {
				SpellCheckSelectionManager selectionManager =  this.target.getSpellCheckSelectionManager();
				if (selectionManager != null) {
					selectionManager.addSpellCheckSelectionListener(selectionListener);
				}
			}
			ignores.clear();

			if (target != null)
				target.setSpellChecker(checker);

			if (prevTarget != null && target != null) {
				if (!prevTarget.equals(target)) {
					suspend();
				} else {
					resume();
				}
			}

			if (ignoreButton != null && ignoreButton.isEnabled())
				ignoreButton.setFocus();
		}
		updateButtons();
	}
	/**
	 * Has no effect while preventSuspend is true, that is, during the dialog's own selections and
	 * edits.
	 */
	protected void suspend() {
		if (!preventSuspend)
			suspended = true;
	}
	private void resume() {
		suspended = false;
		prevTarget = null;
	}
	/**
	 * The listener on the parent shell makes activating the editor window also refresh the dialog;
	 * activeShell is updated even when the shell is unchanged.
	 */
	public void setParentShell(Shell p) {
		if (p != parentShell) {
			if (parentShell != null) {
				parentShell.removeShellListener(activationListener);
			}
			parentShell = p;
			parentShell.addShellListener(activationListener);
		}
		activeShell = p;
	}
	/**
	 * Uses a section named after the runtime class and creates it on first use.
	 */
	private IDialogSettings getDialogSettings() {
		SpellCheckPlugin instance = SpellCheckPlugin.getDefault();
		IDialogSettings settings = instance.getDialogSettings();
		dialogSettings = settings.getSection(getClass().getName());
		if (dialogSettings == null) {
			dialogSettings = settings.addNewSection(getClass().getName());
		}
		return dialogSettings;
	}
	protected void readConfiguration() {
		IDialogSettings s = getDialogSettings();
		try {
			int x = s.getInt("x");
			int y = s.getInt("y");
			location = new Point(x, y);
		} catch (NumberFormatException e) {
			location = null;
		}

	}
	/**
	 * Only x and y are persisted; the width and height in dialogPositionInit live only as long as
	 * this dialog object.
	 */
	private void writeConfiguration() {
		IDialogSettings s = getDialogSettings();

		Point location = getShell().getLocation();
		s.put("x", location.x);
		s.put("y", location.y);
	}
	/**
	 * Attached to both the dialog's shell and the parent shell, so either one's activation
	 * refreshes the buttons and settings.
	 */
	class ActivationListener extends ShellAdapter {
		/**
		 * Sent when a shell becomes the active window.
		 *
		 * @param e an event containing information about the activation
		 */
		public void shellActivated(ShellEvent e) {
			readConfiguration();
			
			// re-set the current text of the misspelled field
			String oldText = misspelledField.getText();
			misspelledField.setText(oldText);

			// The shell that fired the event; focus moves to the misspelled field only when that
			// shell is the dialog itself.
			activeShell = (Shell) (e.widget);
			updateButtons();
			if ((getShell() == activeShell) && !misspelledField.isDisposed())
				misspelledField.setFocus();
		}
		/**
		 * Sent when a shell is no longer the active window.
		 * 
		 * @param e an event containing information about the deactivation
		 */
		public void shellDeactivated(ShellEvent e) {
			// Saves the bounds and location each time focus leaves, using the still-open shell.
			storeSettings();
			
			activeShell = null;
			updateButtons();
		}
	}

	/**
	 * The same instance is added in updateTarget and removed in updateTarget and
	 * handleDialogClose, so removal finds the one that was added.
	 */
	private SpellCheckSelectionListener selectionListener = new SpellCheckSelectionListenerImpl();
		
	class SpellCheckSelectionListenerImpl implements SpellCheckSelectionListener {
		/**
		 * Any selection change in the target not made by the dialog suspends the check until
		 * Resume or a return to the previous target.
		 */
		public void selectionChanged() {
			suspend();
			updateButtons();
		}
	}
}
