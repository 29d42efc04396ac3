package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;

/**
 * Class used to wrap gloss names to use efficient maps and compares.
 */
public class GlossName implements Comparable<GlossName> {
  
  /** The package name portion of the gloss class name. */
  private final String _package;
  /** The actual class name portion of the gloss class name. */
  private final String _class;
  
  /**
   * Create a {@code GlossName} object for a gloss class.
   * @param name The fully qualified class name of the gloss.
   * @throws BuildStopException Thrown if incoming name does not have a package specified.  
   */
  public GlossName(String name) throws BuildStopException {
    // The name is split at the last dot. For example, "a.b.C" gives package "a.b" and class "C". A
    // name with no dot is logged and stops the build.
    int lastDotPos = name.lastIndexOf('.');
    if (lastDotPos < 0) {
      Log.logError("error.nopackage", name); //$NON-NLS-1$
      throw new BuildStopException();
    }
    // The interning here is done so we can later compare glossnames quickly as we 
    // process the dictionary elements.
    _package = name.substring(0, lastDotPos).intern();
    _class = name.substring(lastDotPos + 1).intern();
  }
  
  /**
   * Create a {@code GlossName} object from the package name and class name portions
   * of a gloss class.
   * @param packageName The package name for the gloss class.  This gloss should have been
   * validated earlier.
   * @param name The simple class name of the gloss.
   */
  public GlossName(String packageName, String name) {
    // The interning here is done so we can later compare glossnames quickly as we 
    // process the dictionary elements.
    this._package = packageName.intern();
    // Unlike the one-argument constructor, this one does not check the package. Both parts are
    // interned, which equals and compareTo depend on.
    this._class = name.intern();
  }

  /**
   * @return the name
   */
  public String getClassName() {
    return _class;
  }
  
  /**
   * @return The package name for this gloss.
   */
  public String getPackage() {
    return _package;
  }
  
  /**
   * @return {@code true} if this gloss class is one created by the user to provide user
   * specific labels for fields. 
   */
  public boolean isUserGloss() {
    // Only this exact package counts as a user gloss. Subpackages do not.
    return "com.ibm.dltj.gloss.user".equals(_package); //$NON-NLS-1$
  }

  /**
   * @return {@code true} if this gloss class is one of the more standard classes created
   * by this program.
   */
  public boolean isStandardGloss() {
    return "com.ibm.dltj.gloss".equals(_package); //$NON-NLS-1$
  }

  /**
   * Get the name of this gloss as a standard fully qualified class name.
   * @return A String containing the gloss name loaded into this object;.
   */
  public String getName() {
    // Joins the two parts with a dot, so "a.b" and "C" give "a.b.C" again.
    return _package + '.' + _class; 
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Equal names have equal parts, so this stays consistent with equals.
    return _package.hashCode() * 17 + _class.hashCode();
  }

  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(GlossName comp) {
    // Yes, we are comparing the interned Strings by looking at their identities; that is done
    // because the Strings were interned, which just means that definitionally any two Strings
    // that return true from String.equals() are == (the Strings are >identically< equal). 
    if (_package != comp._package) 
      return _package.compareTo(comp._package);
    // The identity test is only a shortcut; differing parts fall back to String.compareTo. The
    // package decides first, so "a.b.Z" sorts before "a.c.A".
    if (_class != comp._class)
      return _class.compareTo(comp._class);
    // must be identical
    return 0;
  }
  
  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof GlossName))
      return false;
    
    GlossName comp = (GlossName) o;
    // Reference comparison works only because every constructor interns both parts. A field set
    // any other way would break equality and map lookups.
    return _package == comp._package && _class == comp._class;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public @Override String toString() {
    return getName();
  }
}
