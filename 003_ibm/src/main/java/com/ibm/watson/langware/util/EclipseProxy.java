/*
 * Calls two static methods of a plugin class by reflection, so this code has no compile-time
 * dependency on that class. Each call looks up the class and the method anew and passes the
 * destination string through.
 */
package com.ibm.watson.langware.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EclipseProxy {

    public static File getFile(String destination)
            throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
    	final String pluginClazzString = "com.ibm.watson.lw.util.plugin.LwUtilPlugin";
        // Throws ClassNotFoundException when the plugin is not on the classpath; Utils.findFile
        // catches this without logging.
        Class<?> pluginClazz = Class.forName(pluginClazzString);
        Method method = pluginClazz.getMethod("getFile", String.class);
        // A null target in invoke calls the static method; the returned object is cast to File.
        return (File) method.invoke(null, destination);
    }

    public static void refreshResource(String destination)
            throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        final String pluginClazzString = "com.ibm.watson.lw.util.plugin.LwUtilPlugin";
        Class<?> pluginClazz = Class.forName(pluginClazzString);
        Method method = pluginClazz.getMethod("refreshResource", String.class);
        method.invoke(null, destination);
    }

}
