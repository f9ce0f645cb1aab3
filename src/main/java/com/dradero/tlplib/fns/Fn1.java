package com.dradero.tlplib.fns;

/**
 * A function of no arguments that gives an A; banners use it as the factory of their SDK view.
 */
public interface Fn1<A> {
    /**
     * For banners, called once on the UI thread by the BannerBase constructor.
     */
    A run();
}
