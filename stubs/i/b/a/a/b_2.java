/*
 * Stand-in for the options of an unserved bitmap blur library, under the name the editor calls.
 * Own code, written from the editor's use of it.
 */
package i.b.a.a;

/** Blur options: the output width and height, and the blur radius. */
public class b_2 {
    public int a;
    public int b;
    public int c;
}
