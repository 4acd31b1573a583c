/*
 * Stand-in for the native game library, libmain. It runs no game: it implements every native
 * method of DwarfActivity and DwarfInputDialogBuilder and reports each call it gets, with its
 * arguments, through android.util.Log under the tag "libmain".
 */
#include <jni.h>
#include <stdio.h>

#define REPORT_TAG "libmain"

static jint s_NextHandle = 1;

static void report( JNIEnv* env, const char* message )
{
	jclass logClass = (*env)->FindClass( env, "android/util/Log" );
	jmethodID logInfo = (*env)->GetStaticMethodID( env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I" );
	jstring tag = (*env)->NewStringUTF( env, REPORT_TAG );
	jstring text = (*env)->NewStringUTF( env, message );
	(*env)->CallStaticIntMethod( env, logClass, logInfo, tag, text );
	(*env)->DeleteLocalRef( env, text );
	(*env)->DeleteLocalRef( env, tag );
	(*env)->DeleteLocalRef( env, logClass );
}

static void reportHandle( JNIEnv* env, const char* event, jint nativeApp )
{
	char message[64];
	snprintf( message, sizeof( message ), "%s: %d", event, nativeApp );
	report( env, message );
}

JNIEXPORT jint JNICALL Java_com_syvolor_dwarf_DwarfActivity_onCreateNative( JNIEnv* env, jobject activity,
	jobject assetManager, jobject config, jbyteArray state )
{
	jclass objectClass = (*env)->FindClass( env, "java/lang/Object" );
	jmethodID toString = (*env)->GetMethodID( env, objectClass, "toString", "()Ljava/lang/String;" );
	jstring configText = (jstring)(*env)->CallObjectMethod( env, config, toString );
	const char* configChars = (*env)->GetStringUTFChars( env, configText, NULL );
	jint handle = s_NextHandle++;
	char message[4096];
	snprintf( message, sizeof( message ), "create: %d state %d config %s", handle,
		( state != NULL ) ? (int)(*env)->GetArrayLength( env, state ) : -1, configChars );
	(*env)->ReleaseStringUTFChars( env, configText, configChars );
	report( env, message );
	return handle;
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onDestroyNative( JNIEnv* env, jobject activity, jint nativeApp )
{
	reportHandle( env, "destroy", nativeApp );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onStopNative( JNIEnv* env, jobject activity, jint nativeApp )
{
	reportHandle( env, "stop", nativeApp );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onPauseNative( JNIEnv* env, jobject activity, jint nativeApp )
{
	reportHandle( env, "pause", nativeApp );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onResumeNative( JNIEnv* env, jobject activity, jint nativeApp )
{
	reportHandle( env, "resume", nativeApp );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onWindowFocusChangedNative( JNIEnv* env, jobject activity,
	jint nativeApp, jboolean bFocus )
{
	reportHandle( env, bFocus ? "focus gained" : "focus lost", nativeApp );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onTouchEventNative( JNIEnv* env, jobject activity,
	jint nativeApp, jint action, jint pointerIndex, jint x, jint y )
{
	char message[96];
	snprintf( message, sizeof( message ), "touch: %d %d %d %d", action, pointerIndex, x, y );
	report( env, message );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onKeyEventNative( JNIEnv* env, jobject activity,
	jint nativeApp, jint action, jint keyCode )
{
	char message[64];
	snprintf( message, sizeof( message ), "key: %d %d", action, keyCode );
	report( env, message );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onSurfaceCreatedNative( JNIEnv* env, jobject activity,
	jint nativeApp, jobject surface )
{
	reportHandle( env, "surface created", nativeApp );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onSurfaceChangedNative( JNIEnv* env, jobject activity,
	jint nativeApp, jobject surface, jint format, jint width, jint height )
{
	char message[96];
	snprintf( message, sizeof( message ), "surface changed: %d %d %d", format, width, height );
	report( env, message );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_DwarfActivity_onSurfaceDestroyedNative( JNIEnv* env, jobject activity, jint nativeApp )
{
	reportHandle( env, "surface destroyed", nativeApp );
}

JNIEXPORT void JNICALL Java_com_syvolor_dwarf_ui_DwarfInputDialogBuilder_onDialogDismiss( JNIEnv* env, jobject builder,
	jint nNativePtr, jstring strText, jstring strButton )
{
	const char* text = (*env)->GetStringUTFChars( env, strText, NULL );
	const char* button = (*env)->GetStringUTFChars( env, strButton, NULL );
	char message[1024];
	snprintf( message, sizeof( message ), "dialog: %d [%s] %s", nNativePtr, text, button );
	(*env)->ReleaseStringUTFChars( env, strButton, button );
	(*env)->ReleaseStringUTFChars( env, strText, text );
	report( env, message );
}
