/* Stand-in for the ad pixel native library (libpixel) that sdk.PixelFire loads: an ad tracking
 * service, not rebuilt; every call succeeds (0) and fires nothing, getNow answers an empty string. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_sdk_PixelFire_pixelInit(JNIEnv *e, jobject o, jstring path) { return 0; }
JNIEXPORT jint JNICALL Java_sdk_PixelFire_pixelClean(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL Java_sdk_PixelFire_pixelFire(JNIEnv *e, jobject o, jstring url, jstring p) { return 0; }
JNIEXPORT jint JNICALL Java_sdk_PixelFire_pixelSetChannel(JNIEnv *e, jobject o, jstring channel) { return 0; }
JNIEXPORT jint JNICALL Java_sdk_PixelFire_pixelDownloadNow(JNIEnv *e, jobject o, jstring url, jstring p) { return 0; }
JNIEXPORT jstring JNICALL Java_sdk_PixelFire_pixelGetNow(JNIEnv *e, jobject o, jstring p) { return (*e)->NewStringUTF(e, ""); }
JNIEXPORT jint JNICALL Java_sdk_PixelFire_pixelFireNow(JNIEnv *e, jobject o, jstring url, jstring p) { return 0; }
JNIEXPORT jint JNICALL Java_sdk_PixelFire_pixelDownload(JNIEnv *e, jobject o, jstring url, jstring p) { return 0; }
JNIEXPORT jint JNICALL Java_sdk_PixelFire_pixelUnlinkNow(JNIEnv *e, jobject o, jstring p) { return 0; }
