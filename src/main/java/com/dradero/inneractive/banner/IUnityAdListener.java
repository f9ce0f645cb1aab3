package com.dradero.inneractive.banner;

import com.dradero.inneractive.IBaseUnityAdListener;

/**
 * Banner events for the game: the common ones plus expand, collapse and resize.
 */
public interface IUnityAdListener extends IBaseUnityAdListener {
    /**
     * Sent in addition to the common events of IBaseUnityAdListener.
     */
    void expanded();
    void collapsed();
    void resized();
}
