package unnamed;

// Base of LookupTable: indexed values and the raw data they came from.
public class StreamResource {
    public boolean indexed;
    public int count;
    public int[] values;
    public byte[] data;
}
