package com.talbevo.supercube_trippy;

/**
 * Runs on the renderer's loader thread; texturesReady turns true only after loadBitmaps returns,
 * so render state 2 uploads the new bitmaps only once both are loaded.
 */
final class TextureReloadTask implements Runnable {
    private CubeRenderer renderer;

    TextureReloadTask(CubeRenderer renderer) {
        this.renderer = renderer;
    }

    public final void run() {
        renderer.texturesReady = false;
        renderer.loadBitmaps();
        renderer.texturesReady = true;
    }
}
