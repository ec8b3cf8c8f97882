/* Stand-in for the native game library "game": each native method the Java side calls logs what
 * it received through android.util.Log with the tag "game". */
#include <stdio.h>
#include <string.h>
#include "uk_co_alnoria_skypirates_MainActivity.h"
#include "uk_co_alnoria_skypirates_SoundUtils.h"
#include "uk_co_alnoria_mobiletech_PaymentListener.h"

static void logGame(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, msg));
}

/* Appends s to buf after a space, within size. */
static void append(JNIEnv *env, char *buf, size_t size, jstring s)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	size_t len = strlen(buf);
	snprintf(buf + len, size - len, " %s", c ? c : "null");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_uk_co_alnoria_skypirates_MainActivity_audioMgrInit(JNIEnv *env, jobject self, jobject activity)
{
	logGame(env, "audioMgrInit");
}

JNIEXPORT void JNICALL Java_uk_co_alnoria_skypirates_SoundUtils_onAudioFocusGained(JNIEnv *env, jobject self)
{
	logGame(env, "onAudioFocusGained");
}

JNIEXPORT void JNICALL Java_uk_co_alnoria_skypirates_SoundUtils_onAudioFocusLost(JNIEnv *env, jobject self)
{
	logGame(env, "onAudioFocusLost");
}

JNIEXPORT void JNICALL Java_uk_co_alnoria_mobiletech_PaymentListener_JNIPurchaseSuccess(JNIEnv *env, jobject self, jstring itemId, jstring purchaseData, jstring signature)
{
	char buf[8192] = "JNIPurchaseSuccess";
	append(env, buf, sizeof buf, itemId);
	append(env, buf, sizeof buf, purchaseData);
	append(env, buf, sizeof buf, signature);
	logGame(env, buf);
}

JNIEXPORT void JNICALL Java_uk_co_alnoria_mobiletech_PaymentListener_JNIPurchaseCancelled(JNIEnv *env, jobject self)
{
	logGame(env, "JNIPurchaseCancelled");
}

JNIEXPORT void JNICALL Java_uk_co_alnoria_mobiletech_PaymentListener_JNIPurchaseFailed(JNIEnv *env, jobject self)
{
	logGame(env, "JNIPurchaseFailed");
}

JNIEXPORT void JNICALL Java_uk_co_alnoria_mobiletech_PaymentListener_JNIConsumedPendingProducts(JNIEnv *env, jobject self, jobjectArray pendingList, jint pendingSize)
{
	char buf[8192];
	snprintf(buf, sizeof buf, "JNIConsumedPendingProducts %d", (int)pendingSize);
	for (jsize i = 0; i < (*env)->GetArrayLength(env, pendingList); i++)
		append(env, buf, sizeof buf, (*env)->GetObjectArrayElement(env, pendingList, i));
	logGame(env, buf);
}
