package photo.editor.core.main.collage.common;

/** The hair colours of the sticker colour list; the list's entry i is colors[i - 1], entry 0 being the original. */
public final class ColorPalette {
    /**
     * The list follows this order, so inserting a colour shifts every later entry by one. All
     * values are fully opaque ARGB.
     */
    public static final int[] colors = {
            0xFF1B1B1B, // black
            0xFF4B2E1E, // dark brown
            0xFF8B5A2B, // brown
            0xFF922724, // auburn
            0xFFB5651D, // copper
            0xFFE6C27A, // blonde
            0xFFD3D3D3, // silver
            0xFFC2185B, // pink
            0xFF3949AB, // blue
            0xFF7B1FA2  // violet
    };

    private ColorPalette() {
    }
}
