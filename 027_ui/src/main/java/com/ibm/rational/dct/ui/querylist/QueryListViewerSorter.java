/*
 * Orders query tree elements first by a type rank and then by name, so lists, folders and queries
 * each group together. category maps an element to its rank, and compare uses that rank before it
 * ever looks at names. Within a rank, names come from QueryResource.getName, the viewer's label
 * provider, or toString, depending on what is available.
 */
package com.ibm.rational.dct.ui.querylist;

import com.ibm.rational.common.core.internal.g11n.StringUtil;
import com.ibm.rational.query.core.DisplayFieldSet;
import com.ibm.rational.query.core.Query;
import com.ibm.rational.query.core.QueryFolder;
import com.ibm.rational.query.core.QueryList;
import com.ibm.rational.query.core.QueryResource;
import com.ibm.rational.query.core.filter.FilterResource;
import com.ibm.rational.query.core.filter.FilterResourceSet;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class QueryListViewerSorter extends ViewerSorter
{
    /**
     * Lower ranks sort first, so QUERY_LIST elements come before folders, and folders before
     * queries.
     */
    public static final int QUERY_LIST = 0;
    public static final int QUERY_FOLDER = 1;
    public static final int QUERY_RESOURCE = 2;
    public static final int FILTER_RESOURCE_SET = 3;
    public static final int DISPLAY_FIELD_SET = 4;
    public static final int FILTER_RESOURCE = 5;
    public static final int DISPLAY_FIELD = 6;

    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerSorter#category(java.lang.Object)
     */
    public int category(Object element)
    {
        // The first matching instanceof wins, so the order of these checks decides the rank of an
        // element that matches several types. Anything unmatched, including null, falls through to
        // DISPLAY_FIELD.
        if (element instanceof QueryList)
            return QUERY_LIST;

        else if (element instanceof QueryFolder)
            return QUERY_FOLDER;

        else if (element instanceof Query)
            return QUERY_RESOURCE;

        else if (element instanceof FilterResourceSet)
            return FILTER_RESOURCE_SET;

        else if (element instanceof DisplayFieldSet)
            return DISPLAY_FIELD_SET;

        else if (element instanceof FilterResource)
            return FILTER_RESOURCE;

        else
            return DISPLAY_FIELD;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        int cat1 = category(e1);
        int cat2 = category(e2);

        // Different ranks decide alone; for example, a folder (1) against a query (2) gives -1, so
        // the folder comes first.
        if (cat1 != cat2)
            return cat1 - cat2;
            
        // Filter resources and display fields always compare as equal and are never ordered by
        // name.
        if ((cat1 == FILTER_RESOURCE && cat2 == FILTER_RESOURCE) ||
            (cat1 == DISPLAY_FIELD && cat2 == DISPLAY_FIELD))
            return 0;
        
        // ok, the objects are of the same category.  now lets look at the names
            
        String name1;
        String name2;

        // Without a ContentViewer there is no label provider to ask, so the sorter falls back to
        // toString.
        if (viewer == null || !(viewer instanceof ContentViewer)) {
            name1 = e1.toString();
            name2 = e2.toString();
        } else {
            IBaseLabelProvider prov = ((ContentViewer) viewer).getLabelProvider();
            if (prov instanceof ILabelProvider) {
                ILabelProvider lprov = (ILabelProvider) prov;

                // When both elements are query resources, their model names are used rather than
                // the label text.
                if (e1 instanceof QueryResource && e2 instanceof QueryResource) {
                    name1 = ((QueryResource)e1).getName();
                    name2 = ((QueryResource)e2).getName();
                } else {
                    name1 = lprov.getText(e1);
                    name2 = lprov.getText(e2);
                }
            } else {
                name1 = e1.toString();
                name2 = e2.toString();
            }
        }

        // A null name is treated as empty, so such an element sorts like an empty string and does
        // not fail the comparison.
        if (name1 == null) name1 = "";//$NON-NLS-1$
        if (name2 == null) name2 = "";//$NON-NLS-1$

        return StringUtil.compare(name1, name2, 0);
    }

}
