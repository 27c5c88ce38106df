/*
 * Stand-in for the game's native engine (libgame.so), which is a host program and not rebuilt
 * here. It holds only the JNI functions that the Java side calls:
 * - ZCJniHelper.nativeFinishLogoMovie: prints, on Java's System.out, that the logo movie ended;
 * - Java_Call_cPlusPlus.getApkVersion: the version of the newest "BZWS-<version>.apk" that the
 *   engine downloaded into ZCJniHelper.getObbDownloadPath(), or "" when there is none.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <string.h>

JNIEXPORT void JNICALL Java_com_quamevo_android_jni_ZCJniHelper_nativeFinishLogoMovie(JNIEnv *env, jclass cls)
{
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, "engine: logo movie finished"));
}

JNIEXPORT jstring JNICALL Java_com_quamevo_android_jni_Java_1Call_1cPlusPlus_getApkVersion(JNIEnv *env, jclass cls)
{
	jclass helper = (*env)->FindClass(env, "com/quamevo/android/jni/ZCJniHelper");
	jmethodID getPath = (*env)->GetStaticMethodID(env, helper, "getObbDownloadPath", "()Ljava/lang/String;");
	jstring path = (jstring) (*env)->CallStaticObjectMethod(env, helper, getPath);
	char best[256] = "";
	const char *dirName = (*env)->GetStringUTFChars(env, path, NULL);
	DIR *dir = opendir(dirName);
	(*env)->ReleaseStringUTFChars(env, path, dirName);
	if (dir != NULL) {
		struct dirent *entry;
		while ((entry = readdir(dir)) != NULL) {
			size_t len = strlen(entry->d_name);
			if (len > 9 && len - 9 < sizeof(best) && strncmp(entry->d_name, "BZWS-", 5) == 0
					&& strcmp(entry->d_name + len - 4, ".apk") == 0) {
				char version[256];
				memcpy(version, entry->d_name + 5, len - 9);
				version[len - 9] = '\0';
				if (strverscmp(version, best) > 0) {
					strcpy(best, version);
				}
			}
		}
		closedir(dir);
	}
	return (*env)->NewStringUTF(env, best);
}
