/*
 * Gets a canvas's selection moves, its hiding and its keys.
 */
package unnamed;

public interface CanvasListener {
    void updateCommands(BaseCanvas canvas);

    void onHide(BaseCanvas canvas);

    void onKey(BaseCanvas canvas, int key, int type);
}
