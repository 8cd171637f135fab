/*
 * Stand-in for the AR engine's native library IISDK (camera and image tracking), which can't be
 * had here. IIFragment only loads it with System.loadLibrary("IISDK"); the engine's work is done
 * by the Kotlin stand-in VuforiaWrapper, so this library holds nothing.
 */
