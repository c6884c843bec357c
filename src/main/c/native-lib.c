/*
 * native-lib: the JNI library that com.selrelor.common_constants.SensitiveKeys loads.
 * It holds no key text. Each getter returns the value of one environment variable, which the
 * start command (README) and the test setup fill with freshly generated random values.
 * An unset variable throws IllegalStateException.
 */
#include <jni.h>
#include <stdlib.h>

static jstring fromEnv(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    if (value == NULL) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalStateException");
        if (ex != NULL) (*env)->ThrowNew(env, ex, name);
        return NULL;
    }
    return (*env)->NewStringUTF(env, value);
}

#define GETTER(method, var) \
    JNIEXPORT jstring JNICALL Java_com_selrelor_common_1constants_SensitiveKeys_##method(JNIEnv *env, jobject self) { \
        return fromEnv(env, var); \
    }

GETTER(getDEK, "SECUREID_DEK")
GETTER(getSDEK, "SECUREID_SDEK")
GETTER(getDKSP, "SECUREID_DKSP")
GETTER(getGAK, "SECUREID_GAK")
GETTER(getFPAE, "SECUREID_FPAE")
GETTER(getBVFEK, "SECUREID_BVFEK")
GETTER(getSSK, "SECUREID_SSK")
