package unnamed;

/**
 * queryAppInfo maps this exception to retry code 8: the server refused an MD5 as invalid.
 */
final class Md5Exception extends Exception {

}
