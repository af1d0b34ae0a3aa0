package app.types;

/**
 * Kind of a scanned file. FilesTable stores the ordinal, and the move-files tabs use ordinal + 1
 * as their mode, so the order must not change.
 */
public enum FileCategory {
    APK, AUDIO, COMPRESSED, DOCUMENT, IMAGE, UNKNOWN, VIDEO
}
