// Stand-in for the Amazon ad SDK's ad size, which the game builds.
package com.amazon.device.ads;

public class AdSize {
    public final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
