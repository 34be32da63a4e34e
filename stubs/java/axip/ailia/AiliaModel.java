// Stand-in for the ailia inference SDK (axip.ailia): a segmentation model with fixed shapes
// (input 320x320, 3 planar channels; output 320x320, 1 channel). Instead of the network, the
// foreground value of a cell is the colour distance of its input pixel from the mean colour of
// the input's border.
package axip.ailia;

public class AiliaModel {
    private final AiliaShape inputShape = new AiliaShape(320, 320, 3, 1);
    private final AiliaShape outputShape = new AiliaShape(320, 320, 1, 1);

    public AiliaModel(int envId, int numThread, byte[] proto, byte[] weight) {
    }

    public AiliaShape getInputShape() {
        return inputShape;
    }

    public AiliaShape getOutputShape() {
        return outputShape;
    }

    /** Sizes are in bytes, 4 per float. */
    public void Predict(float[] dest, int destSize, float[] src, int srcSize) {
        int w = inputShape.x, h = inputShape.y, plane = w * h;
        float[] mean = new float[inputShape.z];
        int borderCells = 2 * (w + h) - 4;
        for (int i = 0; i < h; i++)
            for (int j = 0; j < w; j++)
                if (i == 0 || j == 0 || i == h - 1 || j == w - 1)
                    for (int k = 0; k < mean.length; k++) mean[k] += src[k * plane + i * w + j] / borderCells;
        for (int i = 0; i < outputShape.y; i++)
            for (int j = 0; j < outputShape.x; j++) {
                int cell = (i * h / outputShape.y) * w + j * w / outputShape.x;
                float sum = 0;
                for (int k = 0; k < mean.length; k++) {
                    float d = src[k * plane + cell] - mean[k];
                    sum += d * d;
                }
                dest[i * outputShape.x + j] = (float) Math.sqrt(sum);
            }
    }

    public void close() {
    }
}
