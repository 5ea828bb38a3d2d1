/*
 * An eagerly created singleton that opens named files from the "samples" folder of the app's
 * assets. It is built when the class loads, so App.instance must already be set. A missing or
 * unreadable file gives null rather than an exception, so callers must null-check the stream and
 * close it.
 */
package ru.pririnor.cobra.network.models;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import ru.pririnor.cobra.App;

public class SamplesManager {
    private static final String SAMPLES = "samples";
    private static SamplesManager instance = new SamplesManager();
    private AssetManager assets = App.instance.getAssets();

    public static SamplesManager getInstance() {
        return instance;
    }

    protected SamplesManager() {}

    public InputStream getSample(String name) {
        InputStream sample;
        try {
            sample = assets.open(SAMPLES + "/" + name);
        } catch (IOException e) {
            sample = null;
        }
        return sample;
    }
}
