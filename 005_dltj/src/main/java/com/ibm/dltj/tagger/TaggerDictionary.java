/*
 * Contract for a storable tagging-model dictionary with a source URL, a descriptive header and
 * auxiliary resources that are added, fetched and removed by string id.
 */
package com.ibm.dltj.tagger;

import java.net.URL;
import java.util.Date;

/**
 * A tagging model dictionary holding a description and named auxiliary resources.
 *
 */
public interface TaggerDictionary extends Resource {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    URL getUrl();

    Description getDescription();

    <R> R addResource(String id, Resource aux);

    <R> R getResource(String id);

    <R> R removeResource(String id);

    interface Description {
        void clear();

        String getName();

        void setName(String name);

        String getAlgorithm();

        void setAlgorithm(String algorithm);

        String getProvider();

        void setProvider(String provider);

        String getCopyrightStatement();

        void setCopyrightStatement(String note);

        String getBuildNumber();

        void setBuildNumber(String version);

        Date getCreationDate();

        void setCreationDate(Date date);
    }
}
