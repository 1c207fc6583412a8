/*
 * Stand-in for the brightness sub-filter of an unserved photo filter library, under the name the
 * editor calls. Own code, written from the editor's use of it.
 */
package f.g.a.e.d;

public class a {
    private final int brightness;

    public a(int brightness) {
        this.brightness = brightness;
    }

    /** Adds the brightness to R, G and B of every pixel, clamped to 0..255; alpha is kept. */
    public void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | channel(p >> 16) << 16 | channel(p >> 8) << 8 | channel(p);
        }
    }

    private int channel(int value) {
        return Math.max(0, Math.min(255, (value & 0xFF) + brightness));
    }
}
