package app.media;

/**
 * Selection fixed to MODE_ONE, with no behavior of its own.
 */
public class SingleMediaSelection extends MediaSelection {

    public SingleMediaSelection() {
        super(MODE_ONE);
    }
}
