/*
 * Checked exception with no members; queryAppInfo maps it to code 9.
 */
package unnamed;

final class RateLimitException extends Exception {

}
