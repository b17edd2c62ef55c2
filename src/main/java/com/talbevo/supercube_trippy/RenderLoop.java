package com.talbevo.supercube_trippy;

/**
 * Calls update on the emitter about every 10 ms until its stopped flag is set.
 */
final class RenderLoop implements Runnable {
    private ParticleEmitter emitter;

    RenderLoop(ParticleEmitter emitter) {
        this.emitter = emitter;
    }

    public final void run() {
        // Loop until the thread is stopped.
        while (!emitter.stopped) {
            // Perform the animation update and sleep a little.
            emitter.update();

            // Interruption is swallowed, so only the stopped flag ends the loop.
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
            }
        }
    }
}
