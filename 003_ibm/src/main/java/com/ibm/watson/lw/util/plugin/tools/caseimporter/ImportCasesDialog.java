/*
 * A resizable JFace dialog that gathers what a case import needs: an experiment source directory,
 * a collection name, a CAS view name, and overwrite and import-XMI flags. Fields are prefilled
 * from a persisted settings section, but only when a source directory was saved there before. The
 * OK button checks the input first, and only valid input reaches okPressed, which runs saveInput.
 * saveInput resolves the source directory, derives the destination folder under the folder passed
 * to the constructor, copies the flags into fields and persists every value. Callers read the
 * results through the getters after open() returns; until OK succeeds they return null or false.
 */
package com.ibm.watson.lw.util.plugin.tools.caseimporter;

import com.ibm.watson.lw.util.plugin.LwUtilPlugin;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportCasesDialog extends TitleAreaDialog {
  /**
   * The name of this dialog's settings in the dialog settings persistent store.
   */
  private static final String MY_DIALOG_SETTINGS = "ImportCasesDialog"; //$NON-NLS-1$

  /** Dialog field containing the location of the Watson experiment directory */
  private Text srcDirText;

  /** Dialog field containing the document collection name */
  private Text collectionNameText;

  /**
   * The case database destination folder (parent of the experiment destination
   * folder).
   */
  private IFolder destination;

  /** The resolved location of the answers directory. Set when OK button pressed */
  private File srcDir;

  /**
   * The resolved location of the answers destination folder. Set when OK button
   * pressed
   */
  private IFolder destDir;

  /** Whether to overwrite pre-existing files at the destination directory */
  private boolean overwrite;

  /** Button to control overwriting pre-existing files at the destination */
  private Button overwriteButton;

  /**
   * Checkbox whose state saveInput copies into importXmi and persists under the key "importXmi".
   */
  private Button importXmiButton;

  /**
   * Set only by saveInput, so it stays false unless OK was accepted.
   */
  private boolean importXmi;

  /**
   * Text field for the CAS view name; an empty value fails isValidInput.
   */
  private Text viewNameText;

  /**
   * Copy of viewNameText taken by saveInput, null until OK is accepted.
   */
  private String viewName;

  /**
   * The given folder is kept as the parent; saveInput later derives destDir as its child named
   * after the collection name.
   */
  public ImportCasesDialog(Shell parentShell, IFolder folder) {
    super(parentShell);
    this.destination = folder;
  }

  @Override
  public void create() {
    // super.create() builds the shell and calls createDialogArea, so the title area exists before
    // the title and message are set.
    super.create();
    setTitle("Watson Case Importer");
    setMessage("Import cases from Watson experiments into ICA Studio", IMessageProvider.INFORMATION);
  }

  @Override
  protected Control createDialogArea(Composite container) {
    // create the top level composite for the dialog area
    Composite parent = new Composite(container, SWT.NONE);
    // Two columns to start with, but createButton for Browse adds a column, so rows become label,
    // field, Browse; later fields span two columns to sit beside their labels.
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.makeColumnsEqualWidth = false;
    parent.setLayout(layout);

    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = GridData.FILL;
    Label label1 = new Label(parent, SWT.NONE);
    label1.setText("Experiment");
    label1.setLayoutData(gridData);

    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.minimumWidth = 400;
    srcDirText = new Text(parent, SWT.BORDER);
    // Whether a source directory was saved decides whether any other saved value is restored
    // below.
    String initial = getDialogBoundsSettings().get("srcDir");
    if (initial != null) {
      srcDirText.setText(initial);
    }

    srcDirText.setLayoutData(gridData);
    srcDirText.setToolTipText(
            "Enter location of experiment root directory containing either xmi files, answers directory, or answers zip files.");

    final DirectoryDialog dirDialog = new DirectoryDialog(getShell());
    dirDialog.setText("Select experiment directory to import");
    // Dialog.buttonPressed acts only on OK and Cancel IDs, so CLIENT_ID leaves the listener below
    // as this button's only action.
    Button browseButton = createButton(parent, IDialogConstants.CLIENT_ID, "Browse ...", false);

    browseButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Browsing starts at the typed path; open() returns null on cancel, which leaves the field
        // unchanged.
        dirDialog.setFilterPath(srcDirText.getText());
        String dir = dirDialog.open();
        if (dir != null) {
          srcDirText.setText(dir);
          // The choice is persisted at once, before OK, and the collection name is recomputed,
          // replacing any typed name; e.g. picking /exp/run1/answers sets "run1".
          getDialogBoundsSettings().put("srcDir", srcDirText.getText());
          collectionNameText.setText(getCollectionName(srcDirText.getText()));
        }
      }
    });

    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = GridData.BEGINNING;
    browseButton.setLayoutData(gridData);

    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = false;
    gridData.horizontalAlignment = GridData.FILL;
    Label label2 = new Label(parent, SWT.NONE);
    label2.setText("Collection name");
    label2.setLayoutData(gridData);

    gridData = new GridData();
    gridData.horizontalSpan = 2;
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    collectionNameText = new Text(parent, SWT.BORDER);
    if ((initial != null) && (getDialogBoundsSettings().get("collectionName") != null)) {
      collectionNameText.setText(getDialogBoundsSettings().get("collectionName"));
    }
    collectionNameText.setLayoutData(gridData);
    collectionNameText.setToolTipText("Enter name for document collection");

    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    Label label3 = new Label(parent, SWT.NONE);
    label3.setText("View name");
    label3.setLayoutData(gridData);

    gridData = new GridData();
    gridData.horizontalSpan = 2;
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    viewNameText = new Text(parent, SWT.BORDER);
    if ((initial != null) && (getDialogBoundsSettings().get("viewName") != null)) {
      viewNameText.setText(getDialogBoundsSettings().get("viewName"));
    }
    viewNameText.setLayoutData(gridData);
    viewNameText.setToolTipText("Enter view name to import from CAS");

    // Overwrite button
    overwriteButton = new Button(parent, SWT.CHECK);
    overwriteButton.setText("Overwrite");
    overwriteButton.setToolTipText("Overwrite any pre-existing files");
    // Defaults to checked, then a saved value, stored as "true" or "false", overrides it.
    overwriteButton.setSelection(true);
    gridData = new GridData();
    gridData.horizontalSpan = 2;
    gridData.horizontalAlignment = GridData.BEGINNING;
    overwriteButton.setLayoutData(gridData);
    if ((initial != null) && (getDialogBoundsSettings().get("overwrite") != null)) {
      overwriteButton.setSelection(Boolean.parseBoolean(getDialogBoundsSettings().get("overwrite")));
    }
    
    // Import XMI button
    importXmiButton = new Button(parent, SWT.CHECK);
    importXmiButton.setText("Import XMI");
    importXmiButton.setToolTipText("Also import XMI files to <project>/XMI/<collection name>");
    // Defaults to unchecked unless a saved value says otherwise.
    importXmiButton.setSelection(false);
    gridData = new GridData();
    gridData.horizontalSpan = 2;
    gridData.horizontalAlignment = GridData.BEGINNING;
    importXmiButton.setLayoutData(gridData);
    if ((initial != null) && (getDialogBoundsSettings().get("importXmi") != null)) {
      importXmiButton.setSelection(Boolean.parseBoolean(getDialogBoundsSettings().get("importXmi")));
    }

    return parent;
  }

  /**
   * Use the name of a directory or ancestor directory as the default
   * collection name.
   * 
   * @param text
   *          The name of a directory or one of its descendants.
   * @return The collection name.
   */
  protected String getCollectionName(String text) {
    // The suffix check ignores case, so "/data/run7/Answers" gives "run7", while "/data/run7"
    // gives "run7" directly.
    File d = new File(text);
    if (d.getName().toLowerCase().endsWith("answers"))
      return d.getParentFile().getName();
    else
      return d.getName();
  }

  /**
   * OK goes through createOkButton so validation runs before okPressed; Cancel's extra listener
   * sets the CANCEL return code and closes.
   */
  protected void createButtonsForButtonBar(Composite parent) {
    createOkButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    cancelButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setReturnCode(Window.CANCEL);
        close();
      }
    });
  }

  /**
   * Mirrors Dialog.createButton: it adds a grid column per button and stores the ID, but does not
   * route clicks through buttonPressed. Instead okPressed runs only when isValidInput passes, and
   * invalid input keeps the dialog open with an error shown.
   */
  protected Button createOkButton(Composite parent, int id, String label, boolean defaultButton) {
    ((GridLayout) parent.getLayout()).numColumns++;

    Button button = new Button(parent, SWT.PUSH);
    button.setText(label);
    button.setFont(JFaceResources.getDialogFont());
    button.setData(new Integer(id));

    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        if (isValidInput()) {
          okPressed();
        }
      }
    });

    // With OK as the shell's default button, pressing Enter goes through the same validated
    // listener.
    if (defaultButton) {
      Shell shell = parent.getShell();
      if (shell != null) {
        shell.setDefaultButton(button);
      }
    }

    setButtonLayoutData(button);

    return button;
  }

  /**
   * Every check runs even after one fails, and each failure overwrites the error message, so the
   * last failing check is the one shown; e.g. empty collection and view names show the view name
   * message.
   */
  private boolean isValidInput() {
    boolean valid = true;

    if (srcDirText.getText().length() == 0) {
      setErrorMessage("Please select a valid experiment directory.");
      valid = false;
    }

    // Same resolution as saveInput. A directory whose name does not end in "answers" and holds no
    // .xmi files is replaced by its "answers" child. listFiles gives null for a non-directory,
    // which also leads to that child. So "/exp/run1" without .xmi files must have
    // "/exp/run1/answers" as a directory.
    File d = new File(srcDirText.getText());

    if (!d.getName().toLowerCase().endsWith("answers")) {
      File[] xmis = d.listFiles(new FileFilter() {
        public boolean accept(File file) {
          return file.getName().toLowerCase().endsWith(".xmi");
        }
      });

      if (xmis == null || xmis.length == 0) {
        d = new File(d, "answers");
      }
    }

    if (!d.isDirectory()) {
      setErrorMessage("Please select a valid experiment directory.");
      valid = false;
    }

    if (collectionNameText.getText().length() == 0) {
      setErrorMessage("Please enter a valid collection name.");
      valid = false;
    }

    if (viewNameText.getText().length() == 0) {
      setErrorMessage("Please enter a valid CAS view name.");
      valid = false;
    }

    return valid;
  }

  protected boolean isResizable() {
    return true;
  }

  /**
   * Called only from okPressed, after validation, while the widgets are still alive.
   */
  private void saveInput() {
    // Normalize the srcDir - the user might have given us a parent (root)
    // directory containing the answers directory
    File d = new File(srcDirText.getText());
    // Repeats isValidInput's resolution so srcDir is the directory that was validated, not
    // necessarily the typed one.
    if (!d.getName().toLowerCase().endsWith("answers")) {
      File[] xmis = d.listFiles(new FileFilter() {
        public boolean accept(File file) {
          return file.getName().toLowerCase().endsWith(".xmi");
        }
      });

      if (xmis == null || xmis.length == 0) {
        d = new File(d, "answers");
      }
    }
    srcDir = d;
    // The resolved absolute path is saved, so the next opening shows e.g. /exp/run1/answers
    // instead of /exp/run1.
    getDialogBoundsSettings().put("srcDir", srcDir.getAbsolutePath());
    String collectionName = collectionNameText.getText();
    getDialogBoundsSettings().put("collectionName", collectionName);
    // The destination experiment directory is the destination (eg.
    // CaseDatabase directory) + collection name
    destDir = this.destination.getFolder(collectionName);
    overwrite = overwriteButton.getSelection();
    // Stored as a string and read back with Boolean.parseBoolean when the dialog area is built.
    getDialogBoundsSettings().put("overwrite", overwrite);
    importXmi = importXmiButton.getSelection();
    getDialogBoundsSettings().put("importXmi", importXmi);
    viewName = viewNameText.getText();
    getDialogBoundsSettings().put("viewName", viewName);
  }

  /**
   * saveInput must come first: super.okPressed sets the OK return code and closes the dialog,
   * disposing the widgets saveInput reads.
   */
  protected void okPressed() {
    saveInput();
    super.okPressed();
  }

  /**
   * Null until OK is accepted; it is a child of the constructor's folder named after the
   * collection name.
   */
  public IFolder getDestDir() {
    return this.destDir;
  }

  /**
   * Null until OK is accepted; it holds the resolved directory, possibly an "answers" child of
   * what was typed.
   */
  public File getSrcDir() {
    return this.srcDir;
  }

  public boolean isOverwrite() {
    return overwrite;
  }
  
  public boolean isImportXmi() {
    return importXmi;
  }
  
  /**
   * Returning false keeps the dialog's help button hidden.
   */
  public boolean isHelpAvailable() {
    return false;
  }

  /**
   * Returns the dialog settings section used by this dialog.
   * 
   * @return the dialog settings to be used
   */
  protected IDialogSettings getDialogBoundsSettings() {
    // Dialog also stores its size and position in this section, so one section holds both the
    // window bounds and the input values; it is created on first use.
    IDialogSettings settings = LwUtilPlugin.getDefault().getDialogSettings();
    IDialogSettings section = settings.getSection(MY_DIALOG_SETTINGS);
    if (section == null) {
      section = settings.addNewSection(MY_DIALOG_SETTINGS);
    }
    return section;
  }

  /**
   * Null until OK is accepted; it holds the text of the view name field.
   */
  public String getViewName() { 
    return viewName;
  }
}
