/*
 * Lists the tool modes, from none through fill, erase, repair, disable and save.
 */
package app.superimpose.ui;

public enum ToolMode {
    MODE_NONE,
    MODE_FLOODFILL,
    MODE_ERASER,
    MODE_SMARTERASER,
    MODE_ANALYZE,
    MODE_REPAIR,
    MODE_DISABLE,
    MODE_SAVE;
}
