/*
 * Editor annotation of the ANNOTATION type that carries its label as text and the id of the
 * dictionary node it marks; the true passed to Annotation makes it persistent.
 */
package com.ibm.dltj.ls.visualtreeview;

import org.eclipse.jface.text.source.Annotation;

public class LSAnnotation extends Annotation 
{
    public static final String ANNOTATION = "com.ibm.dltj.ls.visualtreeview.Annotation";
    static String getCopyright(){return "\n\n(C) Copyright Example Works 2003, 2008.\n\n";}
    
    private String id;

    /**
     * Creates a new annotation with the specified text and node id. 
     */
    public LSAnnotation(String label, String id) 
    {
        super(ANNOTATION, true, label);
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
