// Stand-in for the ailia inference SDK (axip.ailia): a tensor shape (x width, y height, z
// channels, w batch).
package axip.ailia;

public class AiliaShape {
    public final int x;
    public final int y;
    public final int z;
    public final int w;

    AiliaShape(int x, int y, int z, int w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
