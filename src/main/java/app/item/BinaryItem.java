package app.item;

/**
 * Item that carries a name, a size and raw bytes as public fields.
 */
public class BinaryItem extends Item {
    public String name;
    public long size;
    public byte[] data;
}
