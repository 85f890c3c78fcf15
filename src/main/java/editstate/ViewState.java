package editstate;

/**
 * A view position of the image editor: scroll x/y, scale and rotation.
 */
public class ViewState {
    public float x;
    public float y;
    public float scale;
    public float rotation;

    public ViewState(float x, float y, float scale, float rotation) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotation = rotation;
    }
}
