package unnamed;

/**
 * Posted when NetworkSpeedTester.speed takes a new final value, so pages showing it can refresh.
 */
public class SpeedUpdateEvent {
}
