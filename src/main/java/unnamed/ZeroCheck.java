/*
 * Reports whether an int differs from zero.
 */
package unnamed;

public class ZeroCheck {
	public static boolean isNonZero(int value) {
		return value != 0;
	}
}
