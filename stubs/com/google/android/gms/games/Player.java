// Stand-in for a Play Games player (sign-in service stand-in): the local player.
package com.google.android.gms.games;

public class Player {
}
