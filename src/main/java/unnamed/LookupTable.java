package unnamed;

// StreamResource that exposes its values by index and its raw data.
public final class LookupTable extends StreamResource {
    public LookupTable() {
        indexed = true;
    }

    public final int valueAt(int i)
    {
        // An out-of-range index returns -1 instead of throwing.
        if (i >= 0 && i < count)
            return values[i];
        else
            return -1;
    }

    public final byte[] getData()
    {
        return data;
    }
}
