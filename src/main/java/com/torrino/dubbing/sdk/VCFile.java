/*
 * Describes a downloadable file: URL, name, length and a model-file flag.
 */
package com.torrino.dubbing.sdk;

public abstract class VCFile {
    public abstract String getDownloadUrl();

    public abstract String getFileName();

    public abstract long getLength();

    public abstract boolean isModelFile();
}
