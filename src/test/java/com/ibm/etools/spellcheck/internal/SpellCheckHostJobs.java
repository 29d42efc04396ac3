/*
 * Jobs that SpellCheckHost picks by name and runs on the display thread, each driving part of the
 * spelling plug-in and printing lines that SpellCheckHostTest matches in the process output. The
 * shared helpers drive the dialogs without a person at the screen. press fires a button's
 * listeners directly, and flush drains queued UI events. show flushes and then prints the dialog's
 * state, so updates posted asynchronously are counted. find walks a widget tree to reach controls
 * of dialogs opened by a press.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.spellcheck.SpellCheckPlugin;
import com.ibm.etools.spellcheck.dictionaries.DictionariesPlugin;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;
import com.ibm.etools.webedit.editor.internal.spellcheck.TextSpellCheckTarget;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingContext;
import org.eclipse.ui.texteditor.spelling.SpellingProblem;
import org.eclipse.ui.texteditor.spelling.SpellingService;
import org.osgi.framework.Bundle;

/** The jobs SpellCheckHost runs besides the preference block; each prints what the user would see. */
class SpellCheckHostJobs {

	/**
	 * Misspelt words here are teh, brwn, foxx and jumsp; which of them the checker reports depends
	 * on the user words in force.
	 */
	static final String TEXT = "teh quick brwn foxx jumsp over the lazy dog";

	/**
	 * Keeps element order and uses List.toString, so two findings print as "[teh, jumsp]" and none
	 * as "[]".
	 */
	static String words(SpellCheckElement[] elements) {
		List<String> list = new ArrayList<String>();
		for (SpellCheckElement e : elements) list.add(e.getString());
		return list.toString();
	}

	/** The plug-in after its start, then the checker on its own; enGB is added to the plug-in's dictionaries. */
	static void checker(String enGB) throws Exception {
		Bundle bundle = Platform.getBundle("com.ibm.etools.spellcheck");
		System.out.println("plugin active=" + (bundle.getState() == Bundle.ACTIVE) + " default=" + (SpellCheckPlugin.getDefault() != null));

		IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.ibm.etools.spellcheck");
		File old = Platform.getStateLocation(bundle).append("old-user.txt").toFile();
		// The old dictionary mixes a multi-token line, a padded word and empty lines, so the first
		// check shows how the import turned each line into user words.
		Files.writeString(old.toPath(), "IBM v1.0 t4-\nfoxx\n  brwn \n\n");
		// Set before the first getInstance so that the check below is the first to see it; the job
		// then prints the preference, with "(removed)" when the key is gone.
		node.put("poe_user_dictionary", "old-user.txt");

		SpellChecker checker = JFrostSpellChecker.getInstance();
		SpellCheckElement[] found = checker.checkSpelling(TEXT);
		System.out.println("check=" + words(found));
		System.out.println("import preference after=" + node.get("poe_user_dictionary", "(removed)"));
		// Guarded because an empty result has no first element to ask candidates for.
		if (found.length > 0) System.out.println("candidates of " + found[0].getString() + "=" + Arrays.toString(checker.getCandidates(found[0])));
		checker.addWord("jumsp");
		System.out.println("after add jumsp=" + words(checker.checkSpelling(TEXT)));
		System.out.println("user words=" + Arrays.toString(checker.getUserWords()));
		// foxx came in through the import, so deleting it makes the next check report it again.
		checker.deleteWord("foxx");
		System.out.println("after delete foxx=" + words(checker.checkSpelling(TEXT)));

		SpellCheckOptions options = SpellCheckOptions.getInstance();
		String colours = "the colour of the color";
		System.out.println("en_US colours=" + words(checker.checkSpelling(colours)));
		// Copied into the dictionaries plug-in's folder before the language switch so en_GB has a
		// dictionary to load; Files.copy throws if en_GB.dic is already there.
		Files.copy(Path.of(enGB), Path.of(DictionariesPlugin.getDefault().getDictionaryIPath().toOSString(), "en_GB.dic"));
		options.setLanguage("en_GB");
		System.out.println("en_GB colours=" + words(checker.checkSpelling(colours)));
		options.setLanguage("fr_FR");
		System.out.println("fr_FR colours=" + words(checker.checkSpelling(colours)));
		// Back to en_US before the user-dictionary switch, so the next check differs from the
		// first only by its user words.
		options.setLanguage("en_US");
		options.setUserDictionary("other.dic");
		System.out.println("other.dic=" + words(checker.checkSpelling(TEXT)));
		options.setUserDictionary("user.dic");
		// The file check comes after shutdown, and the getInstance after it gives the checker that
		// the last line uses, so that line shows what is read back from user.dic.
		JFrostSpellChecker.shutdownJFrost();
		System.out.println("user.dic saved=" + new File(options.getFullUserDictionaryName()).isFile());
		System.out.println("reopened user.dic=" + words(JFrostSpellChecker.getInstance().checkSpelling(TEXT)));
	}

	/** The platform's spelling service, set to 024's engine, on a document of two regions. */
	static void engine() {
		// A fresh in-memory store, so enabling spelling and naming the engine touch no workbench
		// preference.
		PreferenceStore store = new PreferenceStore();
		store.setValue(SpellingService.PREFERENCE_SPELLING_ENABLED, true);
		store.setValue(SpellingService.PREFERENCE_SPELLING_ENGINE, "com.ibm.etools.spellcheck.jfrost");
		final Document doc = new Document("the lazy dog\nteh quick brown fox jumsp over the dog\n");
		SpellingContext context = new SpellingContext();
		context.setContentType(Platform.getContentTypeManager().getContentType(IContentTypeManager.CT_TEXT));
		// The first region covers "the lazy dog\n" (13 characters) and the second the rest;
		// reported offsets are document offsets, so jumsp starts at 13 + 20 = 33.
		new SpellingService(store).check(doc, new IRegion[] { new Region(0, 13), new Region(13, doc.getLength() - 13) }, context,
				new ISpellingProblemCollector() {
					public void accept(SpellingProblem p) {
						System.out.println("problem " + p.getOffset() + "+" + p.getLength() + " " + doc.get().substring(p.getOffset(), p.getOffset() + p.getLength())
								+ ": " + p.getMessage() + " proposals=" + p.getProposals().length);
					}

					public void beginCollecting() {
					}

					public void endCollecting() {
						System.out.println("collecting ended");
					}
				}, new NullProgressMonitor());
	}

	/** The Spell Check dialog on a text widget: each button pressed as a user would. */
	static void dialog(final Display display, final String shot) throws Exception {
		Shell shell = new Shell(display);
		shell.setText("Web page");
		shell.setLayout(new FillLayout());
		Text text = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		text.setText("teh quick brown fox jumsp over teh lazy dog. teh cat sayd helo, helo.");
		shell.setBounds(20, 20, 420, 120);
		shell.open();
		final SpellCheckDialog dialog = new SpellCheckDialog(shell, JFrostSpellChecker.getInstance());
		dialog.updateTarget(new TextSpellCheckTarget(text));
		dialog.open();
		show("open", dialog, text);
		// The dialog is moved beside its shell and pending paints are flushed, so both appear in
		// the capture.
		if (shot != null) {
			dialog.getShell().setLocation(460, 20);
			flush(display);
			screenshot(display, shot);
		}
		press(dialog.ignoreButton);
		show("ignore", dialog, text);
		// The change-to field is filled before Change so this word, not the first suggestion,
		// replaces the misspelt one.
		dialog.changeToField.setText("jumps");
		press(dialog.changeButton);
		show("change", dialog, text);
		// Change All replaces every remaining occurrence of the current word with "the", and the
		// status line gives the count.
		dialog.changeToField.setText("the");
		press(dialog.changeAllButton);
		show("change all", dialog, text);
		press(dialog.addButton);
		show("add", dialog, text);
		press(dialog.ignoreAllButton);
		show("ignore all", dialog, text);
		// A second Ignore All runs past the last misspelt word; press prints whether the button
		// was still enabled.
		press(dialog.ignoreAllButton);
		show("ignore all again", dialog, text);

		// Queued before the press so that it can run while the Edit Dictionary shell opened by the
		// press is up; it finds that shell by title, prints its list and closes it.
		display.timerExec(300, () -> {
			for (Shell s : display.getShells()) {
				if (Messages._UI_Edit_Dictionary.equals(s.getText())) {
					org.eclipse.swt.widgets.List list = find(s, org.eclipse.swt.widgets.List.class);
					System.out.println("user dictionary dialog words=" + Arrays.toString(list.getItems()));
					s.close();
				}
			}
		});
		press(dialog.dictionaryButton);
		dialog.close();
		shell.close();
	}

	/** The dialog with the background lookup: Ignore and Close while the lookup's list update is still queued. */
	static void dialogWithJob(final Display display) throws Exception {
		// If the job hangs, the daemon watchdog halts the JVM after 30 s with exit code 3, which
		// fails launch's exit-value check. halt skips shutdown hooks.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(30000);
				System.out.println("hung");
				Runtime.getRuntime().halt(3);
			} catch (InterruptedException e) {
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		Text text = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		text.setText("teh quick brown fox jumsp over teh lazy dog.");
		shell.open();
		final SpellCheckDialog dialog = new SpellCheckDialog(shell, JFrostSpellChecker.getInstance());
		dialog.updateTarget(new TextSpellCheckTarget(text));
		System.out.println("useJob=" + SpellCheckDialog.useJob);
		dialog.open();
		// Sleeping on the display thread keeps the background lookup's posted updates queued, so
		// Ignore, and later Close, act while they are pending.
		Thread.sleep(2000);
		press(dialog.ignoreButton);
		System.out.println("ignore: misspelled=" + dialog.misspelledField.getText());
		Thread.sleep(2000);
		dialog.close();
		System.out.println("closed");
		// Interrupting ends the sleep through the empty catch, so the watchdog exits without
		// halting.
		watchdog.interrupt();
		shell.close();
	}

	/** The whole screen as a PNG file. */
	static void screenshot(Display display, String file) {
		// Copies the whole screen into an image of the display's bounds; the GC is disposed before
		// the data is read, and the image after saving.
		GC gc = new GC(display);
		Image image = new Image(display, display.getBounds());
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		loader.save(file, SWT.IMAGE_PNG);
		image.dispose();
	}

	/**
	 * The mnemonic ampersands are stripped from the printed label, and the selection event goes
	 * straight to the listeners, without a click on screen.
	 */
	static void press(Button button) {
		System.out.println("press " + button.getText().replace("&", "") + " enabled=" + button.isEnabled());
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void show(String step, SpellCheckDialog dialog, Text text) {
		// Flushed first so updates posted by the previous press are visible before the fields are
		// read.
		flush(text.getDisplay());
		System.out.println(step + ": misspelled=" + dialog.misspelledField.getText() + " selection=" + text.getSelection()
				+ " suggestions=" + Arrays.toString(dialog.candidateList.getItems()) + " status=" + dialog.statusLabel.getText()
				+ " text=" + text.getText());
	}

	/**
	 * readAndDispatch returns false once nothing is queued, so this returns instead of waiting for
	 * new events.
	 */
	static void flush(Display display) {
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * Depth-first and pre-order, so the control itself comes first and then each child subtree in
	 * order; the first match is returned and null if there is none.
	 */
	static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				T t = find(child, type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
