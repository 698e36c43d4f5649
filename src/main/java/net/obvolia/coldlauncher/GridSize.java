/*
 * An immutable count of rows and columns.
 */
package net.obvolia.coldlauncher;

public class GridSize {
    public final int numRows;
    public final int numColumns;

    public GridSize(int numRows, int numColumns) {
        this.numRows = numRows;
        this.numColumns = numColumns;
    }
}
