/*
 * Stand-in for the native part of an unserved photo filter library. The editor loads it with
 * System.loadLibrary("NativeImageProcessor"); the Java stand-in in f/g/a/e does the pixel work,
 * so this library holds nothing. The build compiles it with gcc into
 * target/native/libNativeImageProcessor.so.
 */
