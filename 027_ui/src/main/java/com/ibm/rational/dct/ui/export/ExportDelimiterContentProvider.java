/*
 * Supplies a fixed list of eight field delimiters for an export viewer, acting as both its content
 * provider and its label provider. The array is built on the first request, and that same array is
 * returned to every later call. The viewer's input element is ignored. Each label is the
 * delimiter's display string.
 */
package com.ibm.rational.dct.ui.export;

import com.ibm.rational.dct.ui.queryresult.Messages;
import com.ibm.rational.report.core.impl.ExportDelimiter;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * A delimiter selection content provider for export to a text file or the clipboard
 * 
 */
public class ExportDelimiterContentProvider implements
		IStructuredContentProvider, ILabelProvider {

	private ExportDelimiter[] delimiterArray_;
	
    protected ExportDelimiter[] getDelimiterArray(){
        if(delimiterArray_ == null){
            delimiterArray_ = createDelimiterArray();
        };
        return delimiterArray_;
    }
    
    protected ExportDelimiter[] createDelimiterArray(){
    	
    	// Tab and line separator get localized display text because the characters themselves are
    	// invisible; the other six are shown as the character itself.
    	ExportDelimiter[] delims = new ExportDelimiter[8];
    	delims[0] = new ExportDelimiter("\t", Messages.getString("ExportPrint.dialog.tabDisplayString")); //$NON-NLS-1$ //$NON-NLS-2$
    	delims[1] = new ExportDelimiter(",", ","); //$NON-NLS-1$ //$NON-NLS-2$
    	delims[2] = new ExportDelimiter("*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
    	delims[3] = new ExportDelimiter("#", "#"); //$NON-NLS-1$ //$NON-NLS-2$
    	delims[4] = new ExportDelimiter(":", ":"); //$NON-NLS-1$ //$NON-NLS-2$
    	delims[5] = new ExportDelimiter(";", ";"); //$NON-NLS-1$ //$NON-NLS-2$
    	delims[6] = new ExportDelimiter("|", "|"); //$NON-NLS-1$ //$NON-NLS-2$
    	// The separator comes from the running platform, so the exported delimiter differs by
    	// system, for example "\r\n" on Windows.
    	delims[7] = new ExportDelimiter(System.getProperty("line.separator"), Messages.getString("ExportPrint.dialog.newLineDisplayString")); //$NON-NLS-1$ //$NON-NLS-2$
    	return delims;	
    }
	
	public Object[] getElements(Object inputElement) {
		return getDelimiterArray();
	}

	public Image getImage(Object element) {
		return null;
	}

	public String getText(Object element) {
		ExportDelimiter delim = (ExportDelimiter)element;
		return delim.getDisplayString();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}
}
