/*
 * Checked exception with no members; queryAppInfo maps it to code 7.
 */
package unnamed;

final class TokenException extends Exception {

}
