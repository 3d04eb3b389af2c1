/*
 * Holds the application section of the metadata: a build template version name.
 */
package com.wellaren.metadata;

public class MetadataApplication {
    public String BuildTemplateVersionName;
}
