// Stand-in for android-gif-drawable's GifDrawable: shows the asset's first frame, records start().
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    private boolean running;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(assets.open(assetName));
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }
}
