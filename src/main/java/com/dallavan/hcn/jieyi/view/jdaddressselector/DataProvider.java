package com.dallavan.hcn.jieyi.view.jdaddressselector;

import java.util.List;

/**
 * Supplies the choices of one level of the address picker, usually from a server request.
 */
public interface DataProvider {

    /**
     * Asked for level currentDeep (0 is the top level), below the choice with id preId ("" for
     * the top level). The answer goes to receiver, at once or later; an empty list ends the
     * picking at this level, and no answer leaves the level waiting.
     */
    void provideData(int currentDeep, String preId, DataReceiver receiver);

    interface DataReceiver {
        void send(List<ISelectAble> data);
    }
}
