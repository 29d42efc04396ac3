/*
 * Supplies the code page choices for an export viewer, acting as both its content provider and its
 * label provider. The first getElements call builds an array from the plugin's export code pages
 * plus an optional data code page, sorts it and caches it. setDataCodePage clears that cache, so
 * the next call rebuilds it. Labels come from each page's display string, while sorting uses its
 * code page string.
 */
package com.ibm.rational.dct.ui.export;

import com.ibm.rational.report.ui.ExportCodePage;
import com.ibm.rational.report.ui.ReportUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * A code page selection object for export to a text file or the clipboard
 * 
 */
public class ExportCodePageContentProvider implements
		IStructuredContentProvider, ILabelProvider {

	/**
	 * Cached sorted array; null until first requested, and null again after setDataCodePage.
	 */
	private ExportCodePage[] codePageArray_;
	
	private ExportCodePage dataCodePage_ = null;
	
    protected ExportCodePage[] getCodePageArray(){
        if(codePageArray_ == null){
            codePageArray_ = createCodePageArray();
        }
        return codePageArray_;
        
    }

    protected ExportCodePage[] createCodePageArray(){
    	// Copies the plugin's collection into a new list, so adding the data code page below does
    	// not change the plugin's own collection.
    	List cpList = new ArrayList(ReportUIPlugin.getDefault().getExportCodePages());
    	    	
    	if (getDataCodePage() != null){
    		cpList.add(getDataCodePage());
    	}
    	
    	// Order is by code page string ignoring case, not by the display text the label shows; for
    	// example "ISO-8859-1" sorts before "utf-8" because 'i' comes before 'u'.
    	Collections.sort(cpList, getExportCodePageComparator());
    	ExportCodePage[] codePageArray = new ExportCodePage[cpList.size()];
    	for (int i=0; i < codePageArray.length; i++){
    		codePageArray[i] = (ExportCodePage)cpList.get(i);
    	}
        return codePageArray;
    }

	public Object[] getElements(Object inputElement) {
		return getCodePageArray();
	}

	public Image getImage(Object element) {
		return null;
	}

	public String getText(Object element) {
		ExportCodePage codePage = (ExportCodePage)element;
		return codePage.getDisplayString();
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
	
    protected Comparator getExportCodePageComparator(){
    	class ExportCodePageComparator implements Comparator{

			public int compare(Object o1, Object o2) {
				ExportCodePage cp1 =  (ExportCodePage)o1;
				ExportCodePage cp2 = (ExportCodePage)o2;
    			return cp1.getCodePageString().compareToIgnoreCase(cp2.getCodePageString());
    		}
    		
    	}
    	return new ExportCodePageComparator();
    }


	public ExportCodePage getDataCodePage() {
		return dataCodePage_;
	}


	public void setDataCodePage(ExportCodePage dataCodePage) {
		this.dataCodePage_ = dataCodePage;
		// Dropping the cache makes the next getElements call include the new page; nothing here
		// refreshes a viewer that already holds the old array.
		codePageArray_ = null;
	}
}
