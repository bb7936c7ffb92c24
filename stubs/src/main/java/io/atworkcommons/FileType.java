/*
 * Stand-in for io.atworkcommons' FileType, which no registry here serves.
 * Only the types this project checks.
 */
package io.atworkcommons;

public enum FileType {
    UNKNOWN, JPEG, PNG, GIF, BMP
}
