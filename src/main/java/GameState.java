/**
 * Holds one game's state as mutable package-visible fields that other code reads and writes
 * directly. The constructor takes the two flags, weight and filled from its caller and sets every
 * other field to false or zero; each byte field holds values from -128 to 127.
 */
public final class GameState {
    boolean enabled;
    boolean done;
    byte weight;
    byte lives;
    byte speed;
    byte filled;
    byte fedPeriods;
    byte fedTicks;
    byte milked;
    boolean hasMachine;
    byte machineOn;
    byte machineTicks;
    byte count;
    byte phase;
    byte machineFrame;
    byte slot;
    byte hungerTicks;

    public GameState(boolean enabled, boolean hasMachine, byte weight, byte filled) {
        this.enabled = enabled;
        this.hasMachine = hasMachine;
        this.weight = weight;
        this.filled = filled;
        this.done = false;
        this.lives = 0;
        this.speed = 0;
        this.fedPeriods = 0;
        this.fedTicks = 0;
        this.milked = 0;
        this.machineOn = 0;
        this.machineTicks = 0;
        this.phase = 0;
        this.machineFrame = 0;
        this.slot = 0;
        this.count = 0;
        this.hungerTicks = 0;
    }
}
