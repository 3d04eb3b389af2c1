package com.wellaren.metadata;

public class MetadataApplication {
    public String Name;
    public String BuildTemplateVersionName;
}
