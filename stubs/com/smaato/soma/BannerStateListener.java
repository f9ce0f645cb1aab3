// Stand-in for the Smaato ad SDK's banner state listener, which the game implements; this project calls
// none of its callbacks.
package com.smaato.soma;

public interface BannerStateListener {
}
