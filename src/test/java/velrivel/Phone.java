package velrivel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet as the phone does: MicroEmulator headless in this JVM, with a record store in
 * memory that outlives a restart of the MIDlet. Every call that touches the game runs on the
 * phone's event thread, where the game loop runs too.
 */
final class Phone {

    static GameCanvas canvas;

    private Phone() {
    }

    /** Starts the MIDlet anew and returns once its canvas shows; fresh drops the saved progress. */
    static GameCanvas start(boolean fresh) throws Exception {
        // The first call boots MicroEmulator on a thread of its own, so this method can wait for
        // the canvas.
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        if (old == null) {
            new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "velrivel.Zombie_clash"});
                }
            }).start();
        } else {
            if (fresh) {
                try {
                    // A missing store throws, which changes nothing, so the exception is ignored.
                    RecordStore.deleteRecordStore("aqua");
                } catch (Exception e) {
                }
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        long end = System.currentTimeMillis() + 20000;
        // It waits for a MIDlet other than the old one, showing a GameCanvas. Otherwise the old
        // canvas could be returned.
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == old
                || !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not show its canvas");
            }
            Thread.sleep(20);
        }
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return canvas;
    }

    /** Starts on a fresh store and answers the sound question with Back, ending on the main menu. */
    static GameCanvas toMenu() throws Exception {
        start(true);
        waitFor("the sound question", new Check() { public boolean ok() { return canvas.state == 1; } });
        key(-7);
        waitFor("the main menu", new Check() { public boolean ok() { return canvas.state == 3; } });
        return canvas;
    }

    interface Check {
        boolean ok();
    }

    /** Runs r on the phone's event thread and waits for it. */
    static void run(final Runnable r) throws Exception {
        // Array holders, because the anonymous class can only capture final locals.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                // done is set even when r throws, so the caller does not sit out the full 10
                // seconds.
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        // Errors such as assertion failures pass unchanged, so JUnit reports them as failures.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    static void press(final int key) throws Exception {
        run(new Runnable() { public void run() { canvas.keyPressed(key); } });
    }

    static void release(final int key) throws Exception {
        run(new Runnable() { public void run() { canvas.keyReleased(key); } });
    }

    static void key(int key) throws Exception {
        // Press and release are separate event-thread calls. The screens act on release.
        press(key);
        release(key);
    }

    /** Polls the check on the event thread until it holds, for at most 15 seconds. */
    static void waitFor(String what, final Check check) throws Exception {
        final boolean[] ok = new boolean[1];
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The check runs on the event thread, so it reads state between frames.
            run(new Runnable() { public void run() { ok[0] = check.ok(); } });
            if (ok[0]) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("waited in vain for " + what);
    }
}
