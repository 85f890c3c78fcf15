package app.item;

/**
 * Item with one more boolean, kept apart from the inherited selected field.
 */
public class SelectedItem extends Item {
    public boolean selectedFlag = false;
}
