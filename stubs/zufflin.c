/*
 * Stand-in for the native Zufflin engine, which is not in this project: each JNI entry point only logs
 * its call through android.util.Log under the tag "ZUFFLIN". There is no game, so mainLoop returns at once.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_ralroren_zufflin_ZufflinNative_##name

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "ZUFFLIN"), (*env)->NewStringUTF(env, line));
}

ENGINE(nativeInitialise)(JNIEnv *env, jclass c, jobject surface)
{
	say(env, "nativeInitialise(%s)", surface ? "surface" : "null");
}

ENGINE(nativeSurfaceResized)(JNIEnv *env, jclass c, jint width, jint height)
{
	say(env, "nativeSurfaceResized(%d, %d)", width, height);
}

#define CALL(name) ENGINE(name)(JNIEnv *env, jclass c) \
{ \
	say(env, #name "()"); \
}
#define TOUCH(name) ENGINE(name)(JNIEnv *env, jclass c, jint id, jint x, jint y) \
{ \
	say(env, #name "(%d, %d, %d)", id, x, y); \
}
#define KEY(name) ENGINE(name)(JNIEnv *env, jclass c, jint device, jint key) \
{ \
	say(env, #name "(%d, %d)", device, key); \
}

CALL(nativeSurfaceChanged)
CALL(nativeSurfaceDestroyed)
CALL(mainLoop)
TOUCH(touchBegan)
TOUCH(touchMoved)
TOUCH(touchEnded)
KEY(keyPressed)
KEY(keyReleased)

JNIEXPORT jboolean JNICALL Java_com_ralroren_zufflin_ZufflinNative_setJoystickAxes(JNIEnv *env, jclass c, jint device,
	jfloat x, jfloat y, jfloat l, jfloat r, jfloat brake, jfloat gas, jfloat hatX, jfloat hatY)
{
	say(env, "setJoystickAxes(%d, %g, %g, %g, %g, %g, %g, %g, %g)", device, x, y, l, r, brake, gas, hatX, hatY);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_ralroren_zufflin_GooglePlay_IAP_PurchaseSystemGooglePlay_onAddProduct(JNIEnv *env, jobject self,
	jstring code, jstring title, jstring description, jstring price)
{
	jstring text[4] = { code, title, description, price };
	const char *chars[4];
	for (int i = 0; i < 4; i++) chars[i] = (*env)->GetStringUTFChars(env, text[i], NULL);
	say(env, "onAddProduct(%s, %s, %s, %s)", chars[0], chars[1], chars[2], chars[3]);
	for (int i = 0; i < 4; i++) (*env)->ReleaseStringUTFChars(env, text[i], chars[i]);
}

JNIEXPORT void JNICALL Java_com_ralroren_zufflin_GooglePlay_IAP_PurchaseSystemGooglePlay_onPurchaseComplete(JNIEnv *env, jobject self,
	jstring code, jboolean successful)
{
	const char *chars = (*env)->GetStringUTFChars(env, code, NULL);
	say(env, "onPurchaseComplete(%s, %s)", chars, successful ? "true" : "false");
	(*env)->ReleaseStringUTFChars(env, code, chars);
}
