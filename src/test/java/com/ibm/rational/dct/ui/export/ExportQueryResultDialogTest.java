/*
 * Drives the export dialog for a sample query result through the SWT event loop. Each test opens a
 * non-blocking TestDialog, which is closed afterwards if still open. The tests set the file name,
 * delimiter and code page through the panel and use the UiTestSupport helpers either to wait for
 * the export job or to feed the job listener events by hand. The cases check the written file and
 * the settings carried into the next dialog, recovery after a failing export, and the OK button
 * and closing for each job status.
 */
package com.ibm.rational.dct.ui.export;

import static com.ibm.rational.dct.ui.UiTestSupport.display;
import static com.ibm.rational.dct.ui.UiTestSupport.event;
import static com.ibm.rational.dct.ui.UiTestSupport.runPending;
import static com.ibm.rational.dct.ui.UiTestSupport.runUntil;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.dct.ui.examples.ProblemTrackingUIHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportQueryResultDialogTest {
	@TempDir
	Path dir;

	/**
	 * Set by openDialog so close can deal with the most recently opened dialog; a second
	 * openDialog in one test replaces the reference.
	 */
	private TestDialog dialog;

	/** The dialog with its OK button in reach. */
	static class TestDialog extends ExportQueryResultDialog {
		TestDialog() {
			super(null, ProblemTrackingUIHost.queryResultView(ProblemTrackingUIHost.sampleReport()));
			// Otherwise open would run its own event loop and not return until the dialog closed.
			setBlockOnOpen(false);
		}

		Button ok() {
			return getButton(IDialogConstants.OK_ID);
		}
	}

	private TestDialog openDialog() {
		// Called only for its assumption, which skips the test when there is no X display.
		display();
		dialog = new TestDialog();
		dialog.open();
		return dialog;
	}

	@AfterEach
	void close() {
		// getShell is null once the dialog has closed, so close is called only on a dialog that is
		// still open.
		if (dialog != null && dialog.getShell() != null)
			dialog.close();
	}

	@Test
	void exportsTheRowsInTheChosenDelimiterAndCodePageThenCloses() throws Exception {
		openDialog();
		ExportQueryResultPanel panel = dialog.getPanel();
		Combo formats = panel.getReportFormatterViewer().getCombo();
		assertArrayEquals(new String[] { "Delimited text", "XML" }, formats.getItems());
		assertEquals("Delimited text", formats.getText());
		DelimitedTextSubpanel subpanel = (DelimitedTextSubpanel) panel.getActiveSubpanel();
		assertTrue(subpanel.getMainComposite().getVisible());

		// An empty file name disables OK, and any path enables it again.
		panel.getFileNameText().setText("");
		assertFalse(dialog.ok().getEnabled());
		File file = dir.resolve("out.csv").toFile();
		panel.getFileNameText().setText(file.getPath());
		assertTrue(dialog.ok().getEnabled());
		subpanel.setSelectedDelimiter(";");
		selectCodePage(subpanel, "ISO-8859-1");

		// okPressed starts the export, and the dialog closes only after it finishes, so the test
		// spins the event loop until the shell is gone.
		dialog.okPressed();
		assertTrue(runUntil(() -> dialog.getShell() == null), "the dialog closes after the export");
		String nl = System.lineSeparator();
		// Fields are written unquoted, so the headline containing ';' splits visually; the file is
		// decoded as ISO-8859-1, the chosen code page, to check the umlaut.
		assertEquals("ID;Headline;State" + nl + "DEF00041;Crash on save;Open" + nl + "DEF00042;Wrong total; rounding;Assigned" + nl
				+ "DEF00043;Umlaut \u00e4 lost in title;Closed" + nl, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));

		openDialog();
		assertEquals(file.getPath(), dialog.getPanel().getFileNameText().getText(), "OK saved the file name");
		assertEquals(";", ((DelimitedTextSubpanel) dialog.getPanel().getActiveSubpanel()).getSelectedDelimiterString(), "and the delimiter");
	}

	private static void selectCodePage(DelimitedTextSubpanel subpanel, String codePage) {
		// The code page combo is taken as the second child of the subpanel's main composite, so
		// reordering those children breaks this lookup.
		Combo combo = ((Combo) subpanel.getMainComposite().getChildren()[1]);
		combo.select(java.util.Arrays.asList(combo.getItems()).indexOf(codePage));
		// Combo.select sends no selection event, so the listeners are notified by hand to update
		// the subpanel's choice.
		combo.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(codePage, subpanel.getSelectedCodePage());
	}

	@Test
	void aFailedExportReEnablesOkAndKeepsTheDialogOpen() {
		openDialog();
		// The parent folder does not exist, so writing the file fails.
		dialog.getPanel().getFileNameText().setText(dir.resolve("no such folder/out.csv").toString());
		dialog.okPressed();
		// Waits first for the job to disable OK and then for the error to enable it again; the
		// result of the first wait is not checked.
		runUntil(() -> !dialog.ok().getEnabled());
		assertTrue(runUntil(() -> dialog.ok().getEnabled()), "OK is enabled again after the error");
		assertTrue(dialog.getShell() != null && !dialog.getShell().isDisposed());
	}

	@Test
	void statusCodesOfTheExportJob() {
		openDialog();
		ExportQueryResultJobListener listener = new ExportQueryResultJobListener(dialog);
		// The listener is called directly with a null job and null result instead of through a
		// scheduled job.
		listener.scheduled(event(null, null));
		// runPending lets any UI work the listener queued on the display run before the check.
		runPending();
		assertFalse(dialog.ok().getEnabled(), "scheduled: OK disabled");
		listener.done(event(null, Status.CANCEL_STATUS));
		runPending();
		assertFalse(dialog.ok().getEnabled(), "cancelled: OK stays disabled");
		assertTrue(dialog.getShell() != null);
		listener.done(event(null, new Status(IStatus.ERROR, "test", IStatus.ERROR, "disk full", null)));
		runPending();
		assertTrue(dialog.ok().getEnabled(), "error: OK enabled again");
		listener.scheduled(event(null, null));
		// A second scheduled event disables OK again; an error with code 0 enables it again, just
		// as the error with a non-zero code did.
		listener.done(event(null, new Status(IStatus.ERROR, "test", 0, "disk full", null)));
		runPending();
		assertTrue(dialog.ok().getEnabled(), "error of code 0: OK enabled again");
		listener.done(event(null, Status.OK_STATUS));
		assertTrue(runUntil(() -> dialog.getShell() == null), "OK: the dialog closes");
	}
}
