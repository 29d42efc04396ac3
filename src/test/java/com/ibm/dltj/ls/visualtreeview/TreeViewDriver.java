/*
 * Runs as an Equinox application inside its own workbench and works the tree-view application
 * through SWT calls and AWT key strokes. At each step it prints the texts the screens show to
 * standard output, where the host test reads them. start runs the workbench and, once startup is
 * done, queues drive on the UI thread; when drive returns or throws, the workbench closes and
 * start returns. drive's steps depend on the state left by the step before, so their order
 * matters. Dialogs that block the thread are answered by timers scheduled before they open, and
 * spin lets the event loop run between steps.
 */
package com.ibm.dltj.ls.visualtreeview;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The host test's application, in a fragment of the plug-in bundle: runs the workbench with the
 * application's own advisor and, once it is up, uses the application as its user would (open a
 * config, select a node, edit and save the config, save the dictionary, tag a typed text in the editor),
 * printing what the screens show. Arguments: the config file, then "shot" and a folder to take
 * screenshots there and leave the workbench open for a few seconds.
 */
public class TreeViewDriver implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        // The program arguments come from the application context; createAndRunWorkbench then
        // blocks until the workbench closes.
        final String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        final Display display = PlatformUI.createDisplay();
        PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
            // postStartup runs once the window exists. asyncExec defers drive until the event loop
            // is running, which the dialogs, timers and spin need.
            public void postStartup() {
                display.asyncExec(() -> {
                    try {
                        drive(display, args);
                    } catch (Throwable e) {
                        // Failures print to standard output with the rest of the trace, so the
                        // host test sees them in its log. The workbench is closed in every case so
                        // that the process ends.
                        e.printStackTrace(System.out);
                    }
                    PlatformUI.getWorkbench().close();
                });
            }
        });
        // This is reached only after the workbench has closed.
        display.dispose();
        return IApplication.EXIT_OK;
    }

    static void drive(Display display, String[] args) throws Exception {
        // args[0] is the config path. Only the argument count is checked, and a third argument,
        // the screenshot folder, switches screenshots on.
        URL config = new File(args[0]).toURI().toURL();
        String shots = args.length > 2 ? args[2] : null;
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        System.out.println("window=" + window.getShell().getText() + " perspective=" + page.getPerspective().getId());
        // Prints each top-level menu with the texts of its items; menu bar entries without a
        // submenu are skipped.
        for (MenuItem item : window.getShell().getMenuBar().getItems()) {
            if (item.getMenu() == null) continue;
            StringBuilder b = new StringBuilder("menu " + item.getText() + ":");
            for (MenuItem sub : item.getMenu().getItems()) b.append(" [").append(sub.getText()).append(']');
            System.out.println(b);
        }

        // Build the dictionary from the config: the path is typed into the file dialog, the
        // result dialog is read and closed
        // the first "/" opens the dialog's location field, the rest goes into it
        display.timerExec(1000, () -> type("/"));
        // Both typing timers are queued before build.run, because the file dialog then blocks this
        // thread in its own event loop and the timers fire inside it. The leading slash is typed
        // at 1000 ms and the rest at 1800 ms. For example, "/tmp/x/tagger.xml" is typed as "/" and
        // then "tmp/x/tagger.xml" plus Enter.
        display.timerExec(1800, () -> type(args[0].substring(1) + "\n"));
        // Looks for the builder's result dialog by its title from 1500 ms on, polling every 200
        // ms, and prints and closes it once found. Rescheduling itself keeps it waiting however
        // long the build takes.
        display.timerExec(1500, new Runnable() {
            public void run() {
                for (Shell s : display.getShells()) {
                    if (Messages.title_dictbuilder.equals(s.getText())) {
                        System.out.println("build dialog: " + dump(s));
                        s.close();
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        });
        BuildDictionaryDialog build = new BuildDictionaryDialog();
        build.init(window);
        // The timers above answer the dialogs this action opens.
        build.run(null);
        if (shots != null) shot(display, shots + "/built.png");

        // Open configuration
        DocumentAnalyzer analyzer = Activator.getDefault().getAnalyzer();
        // The config is loaded directly through the analyzer, without the Open Configuration
        // dialog.
        analyzer.load(config);
        // Letting events run gives the views time to refresh before their texts are read.
        spin(display, 500);
        LSTreeView view = (LSTreeView) page.findView(LSTreeView.ID);
        System.out.println("opened: " + dump(window.getShell()));
        // Nodes by type: "animal" picked in the Types tab
        Combo types = typeCombo(window.getShell());
        types.select(types.indexOf("animal"));
        types.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        spin(display, 200);
        System.out.println("bytype: " + dump(window.getShell()));
        // Expanding every tree's top-level items lets the next dumps show their children.
        expandTrees(window.getShell());

        // Select a node (as a double-click on a link or a caret in an annotation does)
        analyzer.selectNode("dog");
        spin(display, 300);
        System.out.println("selected: " + dump(window.getShell()));
        if (shots != null) shot(display, shots + "/treeview.png");

        // Edit and save the configuration
        EditConfigDialog dlg = new EditConfigDialog(window.getShell(), config, false);
        // The dialog opens without blocking, so this thread can read it and then press its button.
        dlg.setBlockOnOpen(false);
        dlg.open();
        spin(display, 300);
        System.out.println("editconfig: " + dump(dlg.getShell()));
        if (shots != null) shot(display, shots + "/editconfig.png");
        // Presses the dialog button with id 1025 directly.
        dlg.buttonPressed(1025);
        spin(display, 200);
        // Reports whether a .bak copy of the config now exists and whether the config file
        // contains gm_file.
        System.out.println("saved config: " + new File(args[0] + ".bak").exists() + " " + Files.readString(new File(args[0]).toPath()).contains("gm_file"));

        // Save the dictionary: its message dialog is read and closed
        display.timerExec(500, () -> {
            for (Shell s : display.getShells()) {
                if ("Save dictionary".equals(s.getText())) {
                    System.out.println("save dialog: " + dump(s));
                    s.close();
                }
            }
        });
        SaveDictionaryAction save = new SaveDictionaryAction();
        save.init(window);
        save.run(null);

        // New text in the tagging editor
        NewTextAction text = new NewTextAction();
        text.init(window);
        text.run(null);
        spin(display, 300);
        // Prints the active editor's title when it is the tagging editor, and otherwise the editor
        // object itself, which may be null.
        System.out.println("editor=" + (page.getActiveEditor() instanceof LSDocumentEditor ? page.getActiveEditor().getTitle() : page.getActiveEditor()));

        // Type a text into the editor and press its "Tag" button: the annotations and the focus keywords
        LSDocumentEditor editor = (LSDocumentEditor) page.getActiveEditor();
        editor.setFocus();
        // The editor takes focus first so that the robot's key strokes land in its text.
        type("The dog and the cat saw a bat.");
        spin(display, 500);
        // The Tag button is found by its label anywhere under the window and clicked by sending
        // Selection.
        org.eclipse.swt.widgets.Button tag = tagButton(window.getShell());
        tag.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        spin(display, 500);
        // A TreeMap keyed by offset prints the annotations in text order. Each entry is
        // offset+length=id, so "dog" in "The dog and..." gives 4+3=dog.
        java.util.Map<Integer, String> tagged = new java.util.TreeMap<Integer, String>();
        org.eclipse.jface.text.source.AnnotationModel model = editor.getAnnotationModel();
        for (java.util.Iterator<org.eclipse.jface.text.source.Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
            // Every annotation in the model is cast to LSAnnotation; any other kind would throw
            // here.
            LSAnnotation a = (LSAnnotation) it.next();
            org.eclipse.jface.text.Position p = model.getPosition(a);
            tagged.put(p.offset, p.offset + "+" + p.length + "=" + a.getId());
        }
        System.out.println("tagged: " + tagged.values() + " " + editor.getKeywords());
        if (shots != null) {
            shot(display, shots + "/editor.png");
            // Keeps the workbench on screen for three more seconds after the last screenshot.
            spin(display, 3000);
        }
    }

    /**
     * Runs the event loop for ms milliseconds of wall-clock time, sleeping 10 ms whenever no event
     * is waiting. An interrupt ends the wait early.
     */
    static void spin(Display display, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Lets pending paints run for 300 ms, then copies the whole display, not just the window, into
     * a PNG. The image and the GC are disposed because SWT graphics resources are not freed by
     * garbage collection.
     */
    static void shot(Display display, String file) throws Exception {
        spin(display, 300);
        org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(display, display.getBounds());
        org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(display);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        org.eclipse.swt.graphics.ImageLoader loader = new org.eclipse.swt.graphics.ImageLoader();
        loader.data = new org.eclipse.swt.graphics.ImageData[] { image.getImageData() };
        loader.save(file, org.eclipse.swt.SWT.IMAGE_PNG);
        image.dispose();
    }

    /** Types text as key strokes into the focused window (the file dialog's location field). */
    static void type(String text) {
        try {
            java.awt.Robot robot = new java.awt.Robot();
            robot.setAutoDelay(15);
            for (char ch : text.toCharArray()) {
                // Shift is held for upper-case letters and for '_', which is sent as Shift plus
                // the minus key; '\n' is sent as Enter.
                boolean shift = ch == '_' || Character.isUpperCase(ch);
                // Other characters are upper-cased to get a key code, so "Dog" is sent as
                // Shift+VK_D, then VK_O and VK_G without Shift.
                int code = ch == '\n' ? java.awt.event.KeyEvent.VK_ENTER : ch == '/' ? java.awt.event.KeyEvent.VK_SLASH
                    : ch == '.' ? java.awt.event.KeyEvent.VK_PERIOD : ch == '-' || ch == '_' ? java.awt.event.KeyEvent.VK_MINUS
                    : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(Character.toUpperCase(ch));
                if (shift) robot.keyPress(java.awt.event.KeyEvent.VK_SHIFT);
                robot.keyPress(code);
                robot.keyRelease(code);
                if (shift) robot.keyRelease(java.awt.event.KeyEvent.VK_SHIFT);
            }
        } catch (java.awt.AWTException e) {
            // Without an AWT robot nothing is typed, and the trace goes to standard output with
            // the rest.
            e.printStackTrace(System.out);
        }
    }

    /**
     * Searches depth first for the first Button labelled "Tag", returning null if there is none.
     */
    static org.eclipse.swt.widgets.Button tagButton(Control c) {
        if (c instanceof org.eclipse.swt.widgets.Button && "Tag".equals(((org.eclipse.swt.widgets.Button) c).getText())) return (org.eclipse.swt.widgets.Button) c;
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                org.eclipse.swt.widgets.Button found = tagButton(child);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Combo typeCombo(Control c) {
        // The first combo found depth first that contains a "None" item is taken as the type
        // combo, or null if there is none.
        if (c instanceof Combo && ((Combo) c).indexOf("None") >= 0) return (Combo) c;
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                Combo found = typeCombo(child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only the top-level items of each tree are expanded; deeper items keep their state.
     */
    static void expandTrees(Control c) {
        if (c instanceof Tree) {
            for (TreeItem i : ((Tree) c).getItems()) i.setExpanded(true);
        }
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) expandTrees(child);
        }
    }

    /** The texts the controls of shell show. */
    static String dump(Composite shell) {
        StringBuilder b = new StringBuilder();
        walk(shell, b);
        // Newlines in widget texts become spaces so that each dump stays on one output line, which
        // the host test's line matching relies on.
        return b.toString().replace('\n', ' ');
    }

    /**
     * Appends one tagged entry for each control that shows text, then descends into its children.
     * A table row prints as (col0|col1|...), and at least one column is read even when the table
     * defines none.
     */
    static void walk(Control c, StringBuilder b) {
        if (c instanceof Text) b.append(" text=").append(((Text) c).getText());
        else if (c instanceof List) b.append(" list=").append(Arrays.toString(((List) c).getItems()));
        else if (c instanceof Combo) b.append(" combo=").append(((Combo) c).getText()).append(Arrays.toString(((Combo) c).getItems()));
        else if (c instanceof Table) {
            b.append(" table=[");
            for (TableItem i : ((Table) c).getItems()) {
                b.append('(');
                for (int col = 0; col < Math.max(1, ((Table) c).getColumnCount()); col++) b.append(col > 0 ? "|" : "").append(i.getText(col));
                b.append(')');
            }
            b.append(']');
        } else if (c instanceof Tree) {
            b.append(" tree=");
            for (TreeItem i : ((Tree) c).getItems()) tree(i, b);
        } else if (c instanceof org.eclipse.swt.widgets.Label) b.append(" label=").append(((org.eclipse.swt.widgets.Label) c).getText());
        else if (c instanceof org.eclipse.swt.widgets.Button) b.append(" button=").append(((org.eclipse.swt.widgets.Button) c).getText());
        // Each expand item is walked through its own control, and then the bar's children are
        // skipped. In SWT an item's control is also a child of the bar, so this avoids printing it
        // twice.
        if (c instanceof org.eclipse.swt.widgets.ExpandBar) {
            for (org.eclipse.swt.widgets.ExpandItem i : ((org.eclipse.swt.widgets.ExpandBar) c).getItems()) {
                b.append(" [").append(i.getText()).append(']');
                walk(i.getControl(), b);
            }
            return;
        }
        // A tab folder lists its tab titles and then continues into its children, the pages'
        // controls.
        if (c instanceof TabFolder) {
            for (org.eclipse.swt.widgets.TabItem t : ((TabFolder) c).getItems()) b.append(" tab=").append(t.getText());
        }
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) walk(child, b);
        }
    }

    /**
     * Prints an item and its subtree in nested parentheses, as in (Thing(Animal(Mammal(Dog)))).
     */
    static void tree(TreeItem i, StringBuilder b) {
        b.append('(').append(i.getText());
        for (TreeItem child : i.getItems()) tree(child, b);
        b.append(')');
    }

    /**
     * Nothing needs stopping, because the workbench closes itself when drive finishes.
     */
    public void stop() {
    }
}
