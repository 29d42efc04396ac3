/*
 * Editor part that holds a text and its tagging annotations: the Tag button sends the document to
 * the shared DocumentAnalyzer, whose annotation map replaces the model's contents, the painter
 * draws those annotations, and caret moves map back to tree nodes through annotationAt. document
 * and model exist from construction, while viewer and keywords exist only after createPartControl,
 * so updateKeywords, getKeywords and setFocus need the controls built.
 */
package com.ibm.dltj.ls.visualtreeview;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.visualtreeview.util.ErrorUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Text editor that tags its text with the loaded semantic tagger: "Tag" puts one annotation on
 * each disambiguated word and shows the focus keywords with their scores; moving the caret into an
 * annotation selects its node in the tree view.
 */
public class LSDocumentEditor extends EditorPart {

    public static final String ID = LSDocumentEditor.class.getName();

    /**
     * Created with the editor so init can fill it before any control exists.
     */
    private final Document document = new Document();
    /**
     * Attached to the viewer in createPartControl; tag clears and refills it.
     */
    private final AnnotationModel model = new AnnotationModel();
    private SourceViewer viewer;
    private Label keywords;

    /** The input of a new, unsaved text. */
    public static class TextInput implements IEditorInput {
        private final String text;

        public TextInput(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * exists is false and there is no persistable element, so the workbench keeps nothing from
         * which to reopen this input.
         */
        public boolean exists() {
            return false;
        }

        public ImageDescriptor getImageDescriptor() {
            return null;
        }

        public String getName() {
            return "Text";
        }

        public IPersistableElement getPersistable() {
            return null;
        }

        public String getToolTipText() {
            return "Text to tag";
        }

        public <T> T getAdapter(Class<T> adapter) {
            return null;
        }
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        // Other input kinds leave the document empty.
        if (input instanceof TextInput) document.set(((TextInput) input).getText());
    }

    @Override
    public void createPartControl(Composite parent) {
        // Two columns: the button and keyword label share the first row, and the viewer spans both
        // columns below, taking the spare space.
        parent.setLayout(new GridLayout(2, false));
        Button tag = new Button(parent, SWT.PUSH);
        tag.setText("Tag");
        tag.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tag();
            }
        });
        keywords = new Label(parent, SWT.NONE);
        keywords.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        viewer = new SourceViewer(parent, null, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // Passing the model connects it to the viewer, so annotations added to it later are shown.
        viewer.setDocument(document, model);
        AnnotationPainter painter = new AnnotationPainter(viewer, new IAnnotationAccess() {
            public Object getType(Annotation annotation) {
                return annotation.getType();
            }

            public boolean isMultiLine(Annotation annotation) {
                return false;
            }

            public boolean isTemporary(Annotation annotation) {
                return !annotation.isPersistent();
            }
        });
        // Only annotations of this type are painted, in blue.
        painter.addAnnotationType(LSAnnotation.ANNOTATION);
        painter.setAnnotationTypeColor(LSAnnotation.ANNOTATION, Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
        viewer.addPainter(painter);
        // Each caret move looks up an annotation under the caret and, when one is found, has the
        // analyzer select its node in the tree view.
        viewer.getTextWidget().addCaretListener(e -> {
            LSAnnotation at = annotationAt(e.caretOffset);
            if (at != null) Activator.getDefault().getAnalyzer().selectNode(at.getId());
        });
    }

    /** Tags the text: the annotations replace the previous ones. */
    public void tag() {
        try {
            Map<LSAnnotation, Position> annotations = Activator.getDefault().getAnalyzer().analyzeDocument(document, this);
            // The model is cleared only after analysis succeeds, so a failed tagging leaves the
            // previous annotations in place.
            model.removeAllAnnotations();
            for (Map.Entry<LSAnnotation, Position> entry : annotations.entrySet()) model.addAnnotation(entry.getKey(), entry.getValue());
        } catch (Exception e) {
            Activator.log(e);
            ErrorUtil.displayAsyncError(e);
        }
    }

    /** Shows the focus keywords of the last tagging with their scores. */
    public void updateKeywords(List<NodeReference<GraphNode>> focusRefs, List<Double> scores) {
        SemanticDictionary<GraphNode> dict = Activator.getDefault().getAnalyzer().getSemanticDictionary();
        StringBuilder text = new StringBuilder("Focus:");
        // focusRefs and scores are parallel, so scores needs at least as many entries; labels a, b
        // with scores 0.5, 0.1234 give "Focus: a (0.50), b (0.12)", an empty list gives "Focus:",
        // and the decimal separator follows the default locale.
        for (int i = 0; i < focusRefs.size(); i++) {
            GraphNode node = dict.getNode(focusRefs.get(i));
            String label = node instanceof NamedGraphNode ? ((NamedGraphNode) node).getLabel() : node.getId();
            text.append(i == 0 ? " " : ", ").append(label).append(String.format(" (%.2f)", scores.get(i)));
        }
        keywords.setText(text.toString());
        // Lays out the row again so the label's new text is sized.
        keywords.getParent().layout();
    }

    /** The tagging annotation that covers offset, or null. */
    public LSAnnotation annotationAt(int offset) {
        // A linear scan over all annotations; with overlaps, the first the iterator gives wins.
        // Position.includes covers offset up to but not including offset+length, so a caret just
        // past a word finds nothing.
        for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
            Annotation a = it.next();
            Position p = model.getPosition(a);
            if (a instanceof LSAnnotation && p != null && p.includes(offset)) return (LSAnnotation) a;
        }
        return null;
    }

    public AnnotationModel getAnnotationModel() {
        return model;
    }

    public String getKeywords() {
        return keywords.getText();
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        // Nothing is saved: the editor never reports changes, so the workbench never asks to save
        // it.
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
}
