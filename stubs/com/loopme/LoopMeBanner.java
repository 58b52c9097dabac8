// Stand-in for the LoopMe banner ad type (com.loopme.LoopMeBanner); the ad stand-in serves none.
package com.loopme;

public class LoopMeBanner {
}
