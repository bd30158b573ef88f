/** All tests share one Robolectric sandbox with real bitmaps (thumbnails, rotation, uploads). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package ahhf.aoyuan.weather;

import org.robolectric.annotation.GraphicsMode;
