package kd.bos.logging;

/**
 * Stand-in for the kd.bos platform's log.
 */
public interface Log {
}
