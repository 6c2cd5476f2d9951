/*
 * Stand-in for the native common core library ("micommon") that NativeLibraryLoader loads with
 * System.loadLibrary. The replacement's work is done in Java (stubs/lib/java, package ...micommon);
 * this empty shared library only lets the first commit's loading gate pass.
 */
