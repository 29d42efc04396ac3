package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.ls.resource.impl.W3CDateTimeFormat;
import com.ibm.dltj.tagger.TaggerDictionary;

import java.util.Date;

class DLTTaggerDictionaryDescriptionImpl 
    implements TaggerDictionary.Description {

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";  //$NON-NLS-1$
  }

  private static final String EMPTY = ""; //$NON-NLS-1$
  
  private String name;
  private String algorithm;
  private String provider;
  private String copyrightStatement;
  /**
   * Backs the build number getter and setter.
   */
  private String version;
  private Date   creationDate;
  
  /**
   * Strings start empty rather than null, and the creation date is the construction time.
   */
  protected DLTTaggerDictionaryDescriptionImpl() {
    super();
    name = EMPTY; 
    algorithm = EMPTY; 
    provider = EMPTY; 
    copyrightStatement = EMPTY; 
    version = EMPTY; 
    creationDate = new Date();
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#clear()
   */
  @Override
  public void clear() {
    // Resets to the same state the constructor builds, including a fresh current-time creation
    // date.
    version = EMPTY;
    copyrightStatement = EMPTY;
    provider = EMPTY;
    algorithm = EMPTY;
    name = EMPTY;
    creationDate = new Date();
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#getName()
   */
  @Override
  public String getName() {
    return name;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#getAlgorithm()
   */
  @Override
  public String getAlgorithm() {
    return algorithm;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#getProvider()
   */
  @Override
  public String getProvider() {
    return provider;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#getCopyrightStatement()
   */
  @Override
  public String getCopyrightStatement() {
    return copyrightStatement;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#getBuildNumber()
   */
  @Override
  public String getBuildNumber() {
    return version;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#getCreationDate()
   */
  @Override
  public Date getCreationDate() {
    // Returns a copy, so changing it does not alter the stored date.
    return new Date(creationDate.getTime());
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#setName(java.lang.String)
   */
  @Override
  public void setName(String name) {
    this.name = name;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#setAlgorithm(java.lang.String)
   */
  @Override
  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#setProvider(java.lang.String)
   */
  @Override
  public void setProvider(String provider) {
    this.provider = provider;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#setCopyrightStatement(java.lang.String)
   */
  @Override
  public void setCopyrightStatement(String copyrightStatement) {
    this.copyrightStatement = copyrightStatement;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#setBuildNumber(java.lang.String)
   */
  @Override
  public void setBuildNumber(String version) {
    this.version = version;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary.Description#setCreationDate(java.util.Date)
   */
  @Override
  public void setCreationDate(Date date) {
    // Stores a copy; a null date fails with NullPointerException.
    this.creationDate = new Date(date.getTime());
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {

    // Each line ends with the platform line separator, and the date is formatted by
    // W3CDateTimeFormat.
    String separator = System.getProperty("line.separator"); //$NON-NLS-1$
    StringBuilder sb = new StringBuilder();

    sb.append("Name: ").append(name).append(separator); //$NON-NLS-1$
    sb.append("Provider: ").append(provider).append(separator); //$NON-NLS-1$
    sb.append("Copyright: ").append(copyrightStatement).append(separator);
    sb.append("Version: ").append(version).append(separator); //$NON-NLS-1$
    sb.append("Creation Date: ").append(W3CDateTimeFormat.format(creationDate)).append(separator); //$NON-NLS-1$
    sb.trimToSize();

    return sb.toString();
  }
  
}
