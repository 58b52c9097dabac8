package unnamed;

/**
 * Posted by NetworkSpeedTester once the whole download test is over and the final speed is set.
 */
public class SpeedTestFinishedEvent {
}
