package unnamed;

/**
 * Stand-in for the crash reporting kit. It reports nothing.
 */
public class xk {
}
