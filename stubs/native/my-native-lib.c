/*
 * Stand-in for the app's native library my-native-lib (its source is not part of the project):
 * ActivitySplash.stringFromJNI() here returns an empty string. The original hid a string in this
 * library; the stand-in holds no secret and decodes nothing.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_workout_fitness_health_activities_ActivitySplash_stringFromJNI(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, "");
}
