/*
 * Stand-in for the file picker's (obfuscated) file type interface (not served by any registry
 * here): whether a file name is of this type, and the icon shown for it.
 */
package me.rosuh.filepicker.l;

public interface e_2 {
    boolean verify(String fileName);

    int getFileIconResId();
}
