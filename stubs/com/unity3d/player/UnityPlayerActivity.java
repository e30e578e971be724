// Stand-in for the Unity engine's player activity: a plain activity in the game's place.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
