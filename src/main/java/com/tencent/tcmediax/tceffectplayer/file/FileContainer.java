/*
 * Holds a path to a file that passed existence, regular-file and readability checks when
 * constructed; the constructor throws FileNotFoundException otherwise. The reader field starts
 * null and is never opened here.
 */
package com.tencent.tcmediax.tceffectplayer.file;

import com.tencent.tcmediax.tceffectplayer.util.StringBuilderUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class FileContainer {
    public String path;
    public File file;
    public RandomAccessFile reader = null;

    public FileContainer(String path) throws FileNotFoundException {
        this.path = path;
        file = new File(path);
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("Unable to read file: " + path);
        }
    }

    @Override
    public String toString() {
        // Object's identity hash is used, so two containers with the same path still print
        // differently.
        return StringBuilderUtil.newStringBuilder("FileContainer@").append(Integer.toHexString(hashCode())).append(" path:").append(path).toString();
    }
}
