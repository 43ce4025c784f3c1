// Stand-in for the Lime (Haxe) engine's activity, which is not rebuilt here: a plain Activity,
// so that MainActivity builds and runs under Robolectric. The engine's own work is not done.
package org.haxe.lime;

import android.app.Activity;

public class GameActivity extends Activity
{
}
