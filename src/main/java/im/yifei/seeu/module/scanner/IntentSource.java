/*
 * Package-private enum of four source constants, NONE among them.
 */
package im.yifei.seeu.module.scanner;

enum IntentSource {

  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE

}
