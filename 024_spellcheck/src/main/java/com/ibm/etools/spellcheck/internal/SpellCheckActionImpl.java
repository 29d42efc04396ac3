/*
 * Workbench action that opens one shared spell-check dialog for the active part, provided the part
 * adapts to SpellCheckTarget and the target can be checked. update() sets the enabled state and
 * hands the target the lazily fetched JFrost checker. run() calls update first, then reuses the
 * static dialog stub, or recreates it when the active part sits in a different shell. The stub
 * follows part activation in its window, so an open dialog tracks whichever part offers a target,
 * and it drops its listener and references when the dialog shell is disposed.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckAction;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckTarget;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SpellCheckActionImpl extends Action implements SpellCheckAction {
	private SpellChecker checker;
	/**
	 * Static, so one dialog is shared by all instances of this action; run() sets it, and it is
	 * cleared in widgetDisposed or when run() switches shells.
	 */
	protected static SpellCheckDialogStub spellCheckDialogStub ;

	class SpellCheckDialogStub implements IPartListener, DisposeListener {
		private IWorkbenchPart part, previousPart;
		private IWorkbenchWindow window;
		private SpellCheckTarget previousTarget;
		private SpellCheckDialog dialog;
		
		/**
		 * Creates the dialog without opening it, so the shell exists for the dispose listener,
		 * then feeds it the currently active part.
		 */
		public SpellCheckDialogStub(IWorkbenchPartSite site) {
			window = site.getWorkbenchWindow();
			dialog = new SpellCheckDialog(site.getShell(), getSpellChecker());
			dialog.create();
			dialog.getShell().addDisposeListener(this);
			IPartService service = window.getPartService();
			service.addPartListener(this);
			partActivated(service.getActivePart());
		}
		public SpellCheckDialog getDialog() {
			return dialog;
		}
		public void partActivated(IWorkbenchPart part) {
			SpellCheckTarget target = null;
			if (part != null) {
				target = part.getAdapter(SpellCheckTarget.class);
			}
			previousPart = this.part;
			// The part is kept only when it provides a target, so partClosed reacts only to
			// closing a checkable part.
			this.part = (target != null) ? part : null;
			// The dialog is retargeted only when the target changes, and not at all once disposal
			// has nulled it; update() here is the enclosing action's method.
			if (previousTarget != target) {
				previousTarget = target;
				if (dialog != null) {
					dialog.updateTarget(target);
					update();
				}
			}
		}
		public void partBroughtToTop(IWorkbenchPart part) {
		}
		public void partClosed(IWorkbenchPart part) {
			if (part == previousPart) {
				previousPart = null;
				previousTarget = null;
			}
			// Closing the active checkable part retargets the dialog to null, so it never holds a
			// closed editor's target.
			if (part == this.part)
				partActivated(null);
		}
		public void partDeactivated(IWorkbenchPart part) {
		}
		public void partOpened(IWorkbenchPart part) {
		}
		public void widgetDisposed(DisposeEvent event){
			// The static field is cleared only if it still points here, since run() may already
			// have replaced this stub with a new one.
			if (spellCheckDialogStub == this)
				spellCheckDialogStub = null;
			if (window != null) {
				window.getPartService().removePartListener(this);
				window = null;
			}
			dialog = null;
			part = null;
			previousPart = null;
			previousTarget = null;
		}
	}
	public SpellCheckActionImpl() 
	{
		setId("com.ibm.etools.spellcheck");
		setActionDefinitionId("com.ibm.etools.spellcheck");

		setText(Messages._UI__Spell_Check___);
		setToolTipText(Messages._UI_Spell_Check);

		setImageDescriptor(ImageDescriptorUtil.createFullETool16ImageDescriptor("spellcheck.gif"));
		setHoverImageDescriptor(ImageDescriptorUtil.createFullCTool16ImageDescriptor("spellcheck.gif"));                 
		setDisabledImageDescriptor(ImageDescriptorUtil.createFullDTool16ImageDescriptor("spellcheck.gif"));
	}
	private SpellChecker getSpellChecker() {
		// Fetched once per action instance, then cached.
		if (checker == null)
		  checker = JFrostSpellChecker.getInstance();
		
		return checker;
	}
	/**
	 * Any link in the chain may be null, for example when no page is active; the first null ends
	 * the lookup with null.
	 */
	private IWorkbenchPart getActiveWorkbenchPart() {
		IWorkbench wb = PlatformUI.getWorkbench();
		if(wb == null) return null;
		IWorkbenchWindow ww = wb.getActiveWorkbenchWindow();
		if(ww == null) return null;
		IWorkbenchPage wp = ww.getActivePage();
		if(wp == null) return null;
		return wp.getActivePart();
	}

	public void run() {
		update();
		if (!isEnabled())
			return;
		IWorkbenchPart part = getActiveWorkbenchPart();
		if (part == null)
			return;
		if (spellCheckDialogStub != null) {
			Shell shell = part.getSite().getShell();
			SpellCheckDialog dialog = spellCheckDialogStub.getDialog();
			// The dialog belongs to one parent shell, so a part in another window gets a new
			// dialog; clearing the field before close makes the old stub's dispose handler see
			// that it is no longer current.
			if (dialog != null && shell != dialog.getParentShell()) {
				spellCheckDialogStub = null;
				dialog.close();
			}
		}
		if (spellCheckDialogStub == null) {
			spellCheckDialogStub = new SpellCheckDialogStub(part.getSite());
		}
		// Set again here because a reused stub's dialog may still hold an older target.
		SpellCheckTarget target = part.getAdapter(SpellCheckTarget.class);
		SpellCheckDialog dialog = spellCheckDialogStub.getDialog();
		dialog.updateTarget(target);
		dialog.open();
	}

	public void update() {
		IWorkbenchPart part = getActiveWorkbenchPart();
		if (part == null) {
			setEnabled(false);
			return;
		}
		SpellCheckTarget target = part.getAdapter(SpellCheckTarget.class);
		if (target == null) {
			setEnabled(false);
			return;
		}
		SpellChecker chk = getSpellChecker();
		// The target receives the checker on every update, before canPerformSpellCheck is asked.
		target.setSpellChecker(chk);
		setEnabled(chk != null && target.canPerformSpellCheck());
	}
}
