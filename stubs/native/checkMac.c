/*
 * Stand-in for the maker's native registration check "checkMac" (libcheckMac.so), which can't be
 * had here. It implements RegisterJNI.checkRegisterInfo and always refuses: the same answer for
 * every input, with no key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_cyveno_sysmanage_security_jni_RegisterJNI_checkRegisterInfo(JNIEnv *env, jobject self, jstring arg)
{
    return (*env)->NewStringUTF(env, "unregistered");
}
