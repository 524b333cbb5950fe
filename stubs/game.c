/* Stand-in for the native library "game" (the engine's and game's compiled code): it is empty,
 * so that PetBoom's System.loadLibrary("game") finds a library to load. */
