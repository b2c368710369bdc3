/*
 * Serializable holder for a package record: version, changelog and package URL as Strings plus one
 * boolean flag, each with plain get/set accessors and no validation.
 */
package com.solnelix.ccoin.bean;

import java.io.Serializable;

public class PackageBean implements Serializable{
    private String version;
    private String changelog;
    private String package_url;
    /**
     * Defaults to false until set; the getter is named isIs_must because the JavaBean boolean
     * prefix is added to the field name as it stands.
     */
    private boolean is_must;

    public boolean isIs_must() {
        return is_must;
    }

    public void setIs_must(boolean is_must) {
        this.is_must = is_must;
    }

    public String getVersion() {
        return version;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getPackage_url() {
        return package_url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setPackage_url(String package_url) {
        this.package_url = package_url;
    }
}
