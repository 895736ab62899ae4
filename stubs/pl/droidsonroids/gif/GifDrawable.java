// Stand-in for android-gif-drawable's GifDrawable, whose native decoder does not load off a device:
// it decodes the asset's first frame with the platform and only records whether it runs.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean running;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(assets.open(assetName));
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
