/*
 * Holds the descriptive fields of a semantic dictionary, all starting empty with the creation date
 * set to construction time, and prints them one per line.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.SemanticDictionary;

import java.util.Date;

class SemanticDictionaryDescriptionImpl implements SemanticDictionary.Description {
  private static final String EMPTY = "";
  private String name = EMPTY;
  private String provider = EMPTY;
  private String copyrightStatement = EMPTY;
  private String version = EMPTY;
  /**
   * Stored and returned as copies, so callers cannot change it through a Date they passed in or
   * got back.
   */
  private Date creationDate = new Date();

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2008.\n\n";
  }

  public void clear() {
    version = EMPTY;
    copyrightStatement = EMPTY;
    provider = EMPTY;
    name = EMPTY;
    // Clearing resets the date to the current time, not to a fixed value.
    creationDate = new Date();
  }

  public String getName() {
    return name;
  }

  public String getProvider() {
    return provider;
  }

  public String getCopyrightStatement() {
    return copyrightStatement;
  }

  /**
   * The build number lives in the version field and is printed under "Version".
   */
  public String getBuildNumber() {
    return version;
  }

  public Date getCreationDate() {
    return new Date(creationDate.getTime());
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setProvider(String provider) {
    this.provider = provider;
  }

  public void setCopyrightStatement(String copyright) {
    this.copyrightStatement = copyright;
  }

  public void setBuildNumber(String version) {
    this.version = version;
  }

  public void setCreationDate(Date date) {
    // A null date throws NullPointerException here.
    this.creationDate = new Date(date.getTime());
  }

  public String toString() {
    // Lines end with the platform separator, so the text differs between systems.
    String nl = System.getProperty("line.separator");
    StringBuffer sb = new StringBuffer();
    sb.append("Name: ").append(name).append(nl);
    sb.append("Provider: ").append(provider).append(nl);
    sb.append("Copyright: ").append(copyrightStatement).append(nl);
    sb.append("Version: ").append(version).append(nl);
    sb.append("Creation Date: ").append(
        W3CDateTimeFormat.format(creationDate)).append(nl);
    return sb.toString();
  }
}
