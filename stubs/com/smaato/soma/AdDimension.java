// Stand-in for the Smaato ad SDK's banner sizes: 320x50, 300x250, 728x90 and 120x50, in that order.
package com.smaato.soma;

public enum AdDimension { DEFAULT, MEDIUMRECTANGLE, LEADERBOARD, SMALL }
