/*
 * Modal dialog that edits a tagger configuration held in a SemanticTaggerConfigDOM, which the
 * constructor either creates at configFile or parses from it. createDialogArea builds grouped
 * fields, each bound through a small URLField or TextField adapter whose get fills the widget once
 * and whose set writes every edit straight back into the DOM. The activation-parameter table is
 * refilled from the DOM whenever the function class or a parameter changes. Save writes the DOM
 * out, Save && Reload also has the shared DocumentAnalyzer load the same file, and Cancel closes
 * without saving.
 */
package com.ibm.dltj.ls.visualtreeview;

import com.ibm.dltj.ls.util.SemanticTaggerConfigDOM;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class EditConfigDialog extends Dialog 
{
    private static final Logger log = Logger.getLogger(EditConfigDialog.class.getName());

    static String getCopyright(){return "\n\n(C) Copyright Example Works 2003, 2008.\n\n";}
    
    /**
     * Custom button ids handled in buttonPressed; the reload button is made the default in
     * createButtonsForButtonBar.
     */
    private static final int SAVERELOAD_ID = 1026;
    private static final int SAVE_ID = 1025;
    private final URL configFile;
    private final SemanticTaggerConfigDOM config;
    /**
     * These three fields are assigned in createDialogArea and read by listeners created there, so
     * they are null until the dialog area exists.
     */
    TableViewer paramsTable;
    Table paramsTableInt;
    Text normText;

    /**
     * The create flag chooses between starting a new configuration at configFile and parsing the
     * existing one; any failure propagates to the caller before the dialog opens.
     */
    protected EditConfigDialog(Shell parentShell, URL configFile, boolean create) throws Exception 
    {
        super(parentShell);
        this.configFile = configFile;
        this.config = new SemanticTaggerConfigDOM();
        if (create) this.config.create(configFile);
        else this.config.parse(configFile);
    }

    @Override
    protected void configureShell(Shell newShell) 
    {
        super.configureShell(newShell);
        newShell.setText("Edit configuration parameters");
    }

    @Override
    protected Control createDialogArea(Composite parent) 
    {
        // The composite stacks the groups in one column; each group uses a three-column grid of
        // label, field, and button or empty filler.
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 3;
        gl.marginWidth = 3;
        composite.setLayout(gl);

        Group dictGroup = new Group(composite, SWT.NONE);
        dictGroup.setText("Dictionaries");
        dictGroup.setLayout(new GridLayout(3, false));
        dictGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Label label = new Label(dictGroup, SWT.NONE);
        label.setText("Text processor");
        final ComboViewer textProcCombo = new ComboViewer(dictGroup, SWT.READ_ONLY);
        textProcCombo.add(new String[] { "jFrost", "jFrost7", "LightScanner" });
        // Choosing a processor stores it in the config and makes the normalizer field editable
        // only for LightScanner; normText is assigned further down, before the initial
        // setSelection fires this listener.
        textProcCombo.addSelectionChangedListener(new ISelectionChangedListener() 
                {
            public void selectionChanged(SelectionChangedEvent event) 
            {
                IStructuredSelection s = (IStructuredSelection) event.getSelection();
                if (s.size() > 0) 
                {
                    String textProc = (String) s.getFirstElement();
                    config.setTextProcessor(textProc);
                    normText.setEditable("LightScanner".equals(textProc));
                }
            }
                });
        // Empty label fills the third grid column so the next field starts on a new row.
        new Label(dictGroup, SWT.NONE);

        createURLField(dictGroup, "Lexical dictionary", new URLField() 
        {
            public URL get() 
            {
                return config.getLexicalDictionary();
            }

            public void set(URL url) 
            {
                config.setLexicalDictionary(url);
            }
        });
        
        createURLField(dictGroup, "Semantic dictionary", new URLField() 
        {
            public URL get() 
            {
                return config.getSemanticDictionary();
            }

            public void set(URL url) 
            {
                config.setSemanticDictionary(url);
            }
        });


        Group builderGroup = new Group(composite, SWT.NONE);
        builderGroup.setText("Dictionary builder");
        builderGroup.setLayout(new GridLayout(3, false));
        builderGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        createURLField(builderGroup, "Dictionary source", new URLField() 
        {
            public URL get() 
            {
                return config.getSource();
            }

            public void set(URL url) 
            {
                config.setSource(url);
            }
        });


        createTextField(builderGroup, "Source parser class", new TextField() 
        {
            public String get() 
            {
                return config.getParserClass();
            }

            public void set(String text) 
            {
                config.setParserClass(text);
            }
        });

        createTextField(builderGroup, "Semantic node class", new TextField() 
        {
            public String get() 
            {
                return config.getNodeClass();
            }

            public void set(String text) 
            {
                config.setNodeClass(text);
            }
        });
        
        normText = createTextField(builderGroup, "Word normalizer class\n(only for Light Scanner)", new TextField() 
        {
            public String get() 
            {
                return config.getNormalizerClass();
            }

            public void set(String text) 
            {
                config.setNormalizerClass(text);
            }
        });

        // Config values UIMA and LLS are mapped to the combo names jFrost and LightScanner;
        // setSelection then fires the listener above, which writes the mapped name back, so a file
        // holding UIMA ends up with jFrost in the config.
        String textProc = config.getTextProcessor();
        if ("UIMA".equals(textProc)) 
            textProc = "jFrost";
        else if ("LLS".equals(textProc)) 
            textProc = "LightScanner";
        textProcCombo.setSelection(new StructuredSelection(textProc));

        // Focus determiner
        Group focusGroup = new Group(composite, SWT.NONE);
        focusGroup.setText("Focus determiner");
        focusGroup.setLayout(new GridLayout(3, false));
        focusGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        createTextField(focusGroup, "Focus determiner class", new TextField() 
        {
            public String get() 
            {
                return config.getFocusDeterminerClass();
            }

            public void set(String text) 
            {
                config.setFocusDeterminerClass(text);
            }
        });

        // Activation function
        Group activationGroup = new Group(composite, SWT.NONE);
        activationGroup.setText("Activation function");
        activationGroup.setLayout(new GridLayout(3, false));
        activationGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        createTextField(activationGroup, "Activation function class", new TextField() 
                {
            public String get() 
            {
                return config.getActFunction();
            }

            // After each edit of the function class the table is cleared and refilled from
            // getActParams. This set never runs while createTextField fills the field, because the
            // modify listener is added after setText, so paramsTableInt is assigned by then.
            public void set(String text) 
            {
                config.setActFunction(text);
                paramsTableInt.removeAll();
                paramsTable.add(config.getActParams().entrySet().toArray());
            }
                });

        label = new Label(activationGroup, SWT.NONE);
        label.setText("Activation function parameters");
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));

        paramsTable = new TableViewer(activationGroup, SWT.BORDER | SWT.V_SCROLL);
        paramsTableInt = paramsTable.getTable();

        GridData tableGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        tableGridData.widthHint = 550;

        paramsTableInt.setLayoutData(tableGridData);
        paramsTableInt.setLinesVisible(true);
        paramsTableInt.setHeaderVisible(true);

        String[] titles = { "Parameter", "Value" };
        for (String element : titles) 
        {
            TableColumn column = new TableColumn(paramsTableInt, SWT.NONE);
            column.setText(element);
        }

        paramsTable.setLabelProvider(new ParamsLabelProvider());
        paramsTable.add(config.getActParams().entrySet().toArray());

        // Each of the two columns is packed to its contents, then capped at 500 pixels so a long
        // value cannot widen it beyond that.
        for (int i = 0, n = 2; i < n; i++) 
        {
            paramsTableInt.getColumn(i).pack();
            if (paramsTableInt.getColumn(i).getWidth() > 500) paramsTableInt.getColumn(i).setWidth(500);
        }

        Button button = new Button(activationGroup, SWT.PUSH);
        button.setText("Edit");
        button.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false));
        button.addSelectionListener(new SelectionAdapter() 
        {
            @SuppressWarnings("unchecked")
            public void widgetSelected(SelectionEvent e) 
            {
                // Edits only the first selected row; with nothing selected the button does
                // nothing.
                IStructuredSelection sel = (IStructuredSelection) paramsTable.getSelection();
                if (sel.getFirstElement() != null) 
                {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) sel.getFirstElement();
                    InputDialog inputDialog = new InputDialog(getShell(), "Edit Parameter", entry.getKey(), entry.getValue(), null);
                    if (inputDialog.open() == Window.OK) 
                    {
                        String newValue = inputDialog.getValue();
                        // The new value goes into the config and the whole table is rebuilt, since
                        // the rows show entries taken from an earlier getActParams call.
                        config.setActParam(entry.getKey(), newValue);
                        paramsTableInt.removeAll();
                        paramsTable.add(config.getActParams().entrySet().toArray());
                    }
                }
            }
        });
        return composite;
    }

    /**
     * Adds a label, a URL text field and a Browse button, filling the three grid columns;
     * field.get must return non-null when the dialog opens, since its toString fills the text.
     */
    private void createURLField(Group group, String labelText, final URLField field) 
    {
        Label label;
        label = new Label(group, SWT.NONE);
        label.setText(labelText);
        final Text text = new Text(group, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.widthHint = 600;
        text.setLayoutData(gridData);
        text.setText(field.get().toString());
        text.addModifyListener(new ModifyListener() 
        {
            public void modifyText(ModifyEvent e) 
            {
                try 
                {
                    // Runs on every keystroke. A partial text that is not a valid URL is only
                    // logged and leaves the previous URL in the config.
                    URL url = new URL(text.getText());
                    field.set(url);
                } 
                catch (MalformedURLException e1) 
                {
                    log.fine("Incorrect URL: " + text.getText());
                }
            }
        });
        Button button = new Button(group, SWT.PUSH);
        button.setText("Browse");
        button.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        button.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e) 
            {
                FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
                // The file dialog starts from the current text; a chosen file becomes a file: URL,
                // is stored through field.set and is written back to the text, which fires the
                // modify listener again with the same URL.
                fileDialog.setFileName(text.getText());
                String file = fileDialog.open();
                if (file != null) 
                {
                    try 
                    {
                        URL url = new File(file).toURI().toURL();
                        field.set(url);
                        text.setText(url.toString());
                    } 
                    catch (MalformedURLException e1) 
                    {
                        MessageDialog.openError(getShell(), "Error", "Incorrect URL: " + file);
                    }
                }
            }
        });
    }

    /**
     * Adds a label and a single-line text whose every change is passed to field.set, then an empty
     * label for the third column. It returns the text so callers such as the normalizer field can
     * keep a handle on it, and field.get must be non-null here too.
     */
    private Text createTextField(Group group, String labelText, final TextField field) 
    {
        Label label = new Label(group, SWT.NONE);
        label.setText(labelText);
        final Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.widthHint = 600;
        text.setLayoutData(gridData);
        text.setText(field.get().toString());
        text.addModifyListener(new ModifyListener() 
        {
            public void modifyText(ModifyEvent e) 
            {
                field.set(text.getText());
            }
        });
        new Label(group, SWT.NONE);
        return text;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) 
    {
        // Save && Reload is the default button; the doubled ampersand shows a literal & instead of
        // marking a mnemonic.
        createButton(parent, SAVE_ID, "Save", false);
        createButton(parent, SAVERELOAD_ID, "Save && Reload", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

    }

    @Override
    protected void buttonPressed(int buttonId) 
    {
        // super.buttonPressed closes the dialog for Cancel and does nothing for the custom ids, so
        // saving and closing for those happen below.
        super.buttonPressed(buttonId);

        if (buttonId == SAVE_ID || buttonId == SAVERELOAD_ID) 
        {
            try 
            {
                config.save();
            } 
            catch (Exception e) 
            {
                // On a failed save the method returns before reload and close, leaving the dialog
                // open with its edits.
                log.severe("Error saving configuration file: " + e.getMessage());
                MessageDialog.openError(getShell(), Messages.title_dictbuilder, MessageFormat.format(Messages.msg_dicterror, e.getMessage()));
                return;
            }
            // The reload and the close run only after a successful save; the reload reads
            // configFile again.
            if (buttonId == SAVERELOAD_ID)
            {
                Activator.getDefault().getAnalyzer().load(configFile);
            }
            close();
        }
    }

    /**
     * Renders each Map.Entry row: column 0 shows the key and column 1 the value, while any other
     * column or a null element gives an empty string; no images are shown.
     */
    private class ParamsLabelProvider extends LabelProvider implements ITableLabelProvider 
    {
        public Image getColumnImage(Object element, int columnIndex) 
        {
            return null;
        }

        @SuppressWarnings("unchecked")
        public String getColumnText(Object element, int columnIndex) 
        {
            if (element == null) return "";
            Map.Entry<String, String> sel = (Map.Entry<String, String>) element;
            switch (columnIndex) {
            case 0:
                return sel.getKey();
            case 1:
                return sel.getValue();
            default:
                break;
            }
            return "";
        }

    }

    /**
     * Adapters binding one widget to one config property: get reads the current value and set
     * stores a new one.
     */
    private interface URLField 
    {
        URL get();

        void set(URL url);
    }

    private interface TextField 
    {
        String get();

        void set(String text);
    }

}
