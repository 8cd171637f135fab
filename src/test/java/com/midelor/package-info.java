/**
 * One graphics mode (real bitmaps) for every test and the start, so that all run in one
 * Robolectric sandbox: its class loader is the only one that loads the native library IISDK.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.midelor;

import org.robolectric.annotation.GraphicsMode;
