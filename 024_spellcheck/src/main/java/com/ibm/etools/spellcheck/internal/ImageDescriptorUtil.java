/*
 * Builds image descriptors for tool icons from three folders; each public method names its folder,
 * and all share one path builder.
 */
package com.ibm.etools.spellcheck.internal;

import org.eclipse.jface.resource.ImageDescriptor;

/** The plug-in's tool-bar icons: icons/full/{etool16,ctool16,dtool16} beside this package. */
public class ImageDescriptorUtil {

	public static ImageDescriptor createFullETool16ImageDescriptor(String name) {
		return create("etool16", name);
	}

	public static ImageDescriptor createFullCTool16ImageDescriptor(String name) {
		return create("ctool16", name);
	}

	public static ImageDescriptor createFullDTool16ImageDescriptor(String name) {
		return create("dtool16", name);
	}

	private static ImageDescriptor create(String folder, String name) {
		// The leading slash makes the path absolute from the class-path root rather than relative
		// to this package.
		return ImageDescriptor.createFromURL(ImageDescriptorUtil.class.getResource("/com/ibm/etools/spellcheck/icons/full/" + folder + "/" + name));
	}
}
