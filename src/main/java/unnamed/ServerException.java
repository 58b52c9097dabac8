/*
 * Checked exception with no members; queryAppInfo maps it to code 6.
 */
package unnamed;

final class ServerException extends Exception {

}
