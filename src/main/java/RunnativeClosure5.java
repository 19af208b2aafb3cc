/**
 * Runs the owner's startmyapplet on a separate thread when started.
 */
final class RunnativeClosure5 extends Thread {
    private final runnative owner;
    RunnativeClosure5(runnative owner) {
        this.owner = owner;
    }

    public void run() {
        owner.startmyapplet();
    }
}
