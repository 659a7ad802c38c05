public final class GameState {
    boolean enabled;
    boolean done;
    byte kind;
    byte lives;
    byte speed;
    byte filled;
    byte spawnTimer;
    byte hits;
    byte timer;
    boolean muted;
    byte row;
    byte col;
    byte count;
    byte phase;
    byte machineFrame;
    byte slot;
    byte hungerTicks;

    public GameState(boolean enabled, boolean muted, byte kind, byte filled) {
        this.enabled = enabled;
        this.muted = muted;
        this.kind = kind;
        this.filled = filled;
        this.done = false;
        this.lives = 0;
        this.speed = 0;
        this.spawnTimer = 0;
        this.hits = 0;
        this.timer = 0;
        this.row = 0;
        this.col = 0;
        this.phase = 0;
        this.machineFrame = 0;
        this.slot = 0;
        this.count = 0;
        this.hungerTicks = 0;
    }
}
